package com.welrerio.wifi.WebService.NewHttp;

/** A cloud call that failed: the reply's code and message, or a failed connection. */
public class RequestErrorException extends RuntimeException {
    private final int code;

    public RequestErrorException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
