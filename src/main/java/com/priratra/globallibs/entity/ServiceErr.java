package com.priratra.globallibs.entity;

import com.priratra.globallibs.service.ServiceCode;

/**
 * Failure reason for a server call: a client-side ServiceCode or the code the server replied with.
 */
public class ServiceErr {
    public int code;

    public ServiceErr(int code) {
        this.code = code;
    }

    /**
     * E.g. "ServiceErr -1 NETWORK_ERR", or "ServiceErr 403 server error" for a server code.
     */
    @Override
    public String toString() {
        for (ServiceCode sc : ServiceCode.values()) {
            if (sc.getCode() == code) {
                return "ServiceErr " + code + " " + sc.name();
            }
        }
        return "ServiceErr " + code + " server error";
    }
}
