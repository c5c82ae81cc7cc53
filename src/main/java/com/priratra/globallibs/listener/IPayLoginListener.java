package com.priratra.globallibs.listener;

public interface IPayLoginListener {
    /**
     * Result of an ICNSDK login or payment: onSuccess gets the login code or payment result,
     * onFailure the SDK error code.
     */
    void onSuccess(Object dataObj);

    void onCancel(Object dataObj);

    void onFailure(Object reasonObj);
}
