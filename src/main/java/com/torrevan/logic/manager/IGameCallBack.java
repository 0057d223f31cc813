package com.torrevan.logic.manager;

/**
 * The game's callback for an SDK call: one answer, onSuccess with the result or onFailure with a code
 * and a message.
 */
public interface IGameCallBack<T> {
    void onSuccess(T data);

    void onFailure(int code, String msg);
}
