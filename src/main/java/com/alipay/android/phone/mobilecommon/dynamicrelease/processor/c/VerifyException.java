package com.alipay.android.phone.mobilecommon.dynamicrelease.processor.c;

/**
 * A fetched file failed its check, or the retry cap was reached.
 */
public final class VerifyException extends Exception {

    /**
     * Carries only a message and no cause.
     */
    public VerifyException(String message) {
        super(message);
    }
}
