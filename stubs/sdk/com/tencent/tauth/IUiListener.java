package com.tencent.tauth;

/** Stand-in for the QQ SDK (see Tencent): gets the answer of a QQ sign-in. */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
