/*
 * Named response codes that HttpManger compares against ResultBean codes.
 */
package com.torrevan.baselib.https.status;

public class HttpStatus {
    /**
     * 请求成功
     */
    public static final int SUCCESS = 200;
    /**
     * 请求频繁
     */
    public static final int TOO_MANY_REQUESTS = 429;
}
