package com.mobile.auth.gatewayauth;

/** Stand-in (see PhoneNumberAuthHelper): receives the JSON answer of a token request. */
public interface TokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
