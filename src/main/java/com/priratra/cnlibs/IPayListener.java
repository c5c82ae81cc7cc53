package com.priratra.cnlibs;

/**
 * Callback for WxSDK.pay and AliSDK.pay; each SDK keeps one listener, and each pay call replaces it.
 */
public interface IPayListener {
    void success(String code);
    void failed(int errCode);
}
