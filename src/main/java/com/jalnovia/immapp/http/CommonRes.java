package com.jalnovia.immapp.http;

/**
 * 服务器通用返回
 */
public class CommonRes {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
