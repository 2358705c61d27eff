package com.welrerio.wifi.WebService.Models;

/** The cloud's reply envelope: {"code":0,"msg":"","data":...}; code 0 is success. */
public class BaseResponse<T> {
    public T data;
    public int code;
    public String msg;

    public boolean isSuccess() {
        return code == 0;
    }
}
