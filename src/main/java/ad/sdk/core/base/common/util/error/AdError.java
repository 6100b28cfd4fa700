/*
 * Error passed to AdLoadCallback.onFailure. It is either built empty, with code 0 and a null
 * message, or copied from an AdErrorCode. getErrorCode and getErrorMessage return the same fields
 * as getCode and getMessage.
 */
package ad.sdk.core.base.common.util.error;

public class AdError {
    public int code;
    public String message;

    public AdError() {
    }

    public AdError(AdErrorCode errorCode) {
        code = errorCode.code;
        message = errorCode.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() { return code; }
    public String getMessage() { return message; }
    public int getErrorCode() { return code; }
    public String getErrorMessage() { return message; }
}
