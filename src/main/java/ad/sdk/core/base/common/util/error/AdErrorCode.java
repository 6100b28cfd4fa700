/*
 * Fixed SDK error codes with their messages; AdError(AdErrorCode) copies both, and each constant's
 * number is the one in its name.
 */
package ad.sdk.core.base.common.util.error;

public enum AdErrorCode {
    ERROR_2001(2001, "no ad for the slot"),
    ERROR_3000(3000, "resource download failed"),
    ERROR_3001(3001, "ad view could not be rendered"),
    ERROR_3008(3008, "template url is empty"),
    ERROR_9000(9000, "context is null");

    public final int code;
    public final String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
