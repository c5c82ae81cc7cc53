package com.priratra.globallibs.service;

/**
 * Reply codes. OK is the server's success code; the negative ones are raised on the client.
 * Any other value is an error code sent by the server.
 */
public enum ServiceCode {
    OK(0),
    NETWORK_ERR(-1),
    IO_ERR(-2),
    JSON_ERR(-3);

    private final int code;

    ServiceCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
