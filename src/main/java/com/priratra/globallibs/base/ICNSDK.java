package com.priratra.globallibs.base;

import android.app.Activity;

import com.priratra.globallibs.listener.IPayLoginListener;

import org.json.JSONObject;

/**
 * China-only login and payment SDKs (WeChat, Alipay). init must run before the other calls.
 */
public interface ICNSDK {
    void init();

    boolean hasWx();

    void wxlogin(IPayLoginListener listener);

    void wxpay(JSONObject params, IPayLoginListener listener);

    void alipay(Activity context, String orderStr, IPayLoginListener listener);
}
