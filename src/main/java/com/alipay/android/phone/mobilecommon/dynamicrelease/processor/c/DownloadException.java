/*
 * Checked exception for a failed resource download, built from a message or wrapping the
 * underlying cause.
 */
package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.c;

/**
 * A resource could not be downloaded.
 */
public final class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(Throwable cause) {
        super(cause);
    }
}
