package com.priratra.globallibs.entity;

/**
 * Signed-in account for AppClient; uid 0 means none.
 */
public class LocalCredential {
    public int uid;
    public String token;

    public LocalCredential(int uid, String token) {
        this.uid = uid;
        this.token = token;
    }
}
