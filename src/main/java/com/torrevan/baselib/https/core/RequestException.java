/*
 * Exception that carries an error category plus either a custom message or a status code with its
 * description.
 */
package com.torrevan.baselib.https.core;

public class RequestException extends Exception {
    public enum ErrorType{
        TIME_OUT,    //超时异常
        SERVICE,     //服务器异常
        IO,
        JSON,        //json解析异常
        FILE_NOT_FIND,
        MANUAL,       //人为自定义异常
        CANCELLED,
    }
    /**
     * Set by both constructors; a caller can branch on it instead of parsing text.
     */
    public ErrorType errType;
    public String message;
    public int statusCode;                            //返回码
    public String responseMessage;                    //返回码描述

    public RequestException(ErrorType type,String message){
        this.message = message;
        this.errType = type;
    }

    /**
     * The status-code form always sets the category to SERVICE and passes the description to the
     * superclass as its message.
     */
    public RequestException(int statusCode, String responseMessage) {
        super(responseMessage);
        this.statusCode = statusCode;
        this.responseMessage = responseMessage;
        this.errType = ErrorType.SERVICE;
    }
}
