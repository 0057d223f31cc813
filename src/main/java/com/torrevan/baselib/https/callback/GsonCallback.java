package com.torrevan.baselib.https.callback;

/**
 * Receives a request's parsed answer on the UI thread. HttpManger reads T from the implementing
 * class's first generic interface, so callers implement it with T spelled out.
 */
public interface GsonCallback<T> {

    void onFinish(T result);

    /** result may be null when the request failed before any answer was parsed. */
    void onFailure(T result);
}
