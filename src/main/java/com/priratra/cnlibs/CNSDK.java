/*
 * Implements ICNSDK by adapting WxSDK and AliSDK callbacks to one IPayLoginListener: success codes
 * go to onSuccess and error codes go to onFailure. init must run before hasWx, wxlogin or wxpay,
 * because those use the WxSDK API object that init creates. Alipay success passes along the empty
 * string that AliSDK reports.
 */
package com.priratra.cnlibs;

import android.app.Activity;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.base.ICNSDK;
import com.priratra.globallibs.listener.IPayLoginListener;

import org.json.JSONObject;

public class CNSDK implements ICNSDK {
    @Override
    public void init() {
        WxSDK.init(AppUtil.getWXID(), AppInfo.appContext);
    }

    @Override
    public boolean hasWx() {
        return WxSDK.isWXInstalled();
    }

    @Override
    public void wxlogin(IPayLoginListener listener) {
        WxSDK.login(new ILoginListener() {
            @Override
            public void loginSuccess(String code) {
                listener.onSuccess(code);
            }

            @Override
            public void loginFailed(int errCode) {
                listener.onFailure(errCode);
            }
        });
    }

    @Override
    public void wxpay(JSONObject params, IPayLoginListener listener) {
        WxSDK.pay(params, new IPayListener() {
            @Override
            public void success(String code) {
                listener.onSuccess(code);
            }

            @Override
            public void failed(int errCode) {
                listener.onFailure(errCode);
            }
        });
    }

    @Override
    public void alipay(Activity context, String orderStr, IPayLoginListener listener) {
        // Starts AliSDK.pay from the main looper, so AliSDK's static Handler is bound there if
        // this call loads the class first. The payment itself still runs on AliSDK's worker
        // thread.
        AppUtil.run(() -> AliSDK.pay(context, orderStr, new IPayListener() {
            @Override
            public void success(String code) {
                listener.onSuccess(code);
            }

            @Override
            public void failed(int errCode) {
                listener.onFailure(errCode);
            }
        }));
    }
}
