package com.tencent.tauth;

/** Stand-in for the QQ SDK (see Tencent): why a QQ sign-in failed. */
public class UiError {
    public final String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
