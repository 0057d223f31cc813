package com.torrevan.baselib.https.bean;

/** The gateway's answer envelope {code, msg, data}; code 200 is success. */
public class ResultBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
