package com.tencent.tauth;

/** Stand-in for the QQ SDK (see Tencent): why a QQ sign-in failed. */
public class UiError {
    public final int errorCode;
    public final String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
