/*
 * Receives WeChat's callback intents and hands each one to WxSDK.wxApi, which calls back onReq or
 * onResp. Every path shown ends in finish, so the activity does not stay open. Sign-in results
 * reach WxSDK.loginListener as the auth code on success or as the error code otherwise.
 */
package com.velritec.scanner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priratra.cnlibs.WxSDK;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with its answer; a sign-in answer goes to WxSDK.loginListener.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so a later getIntent returns this intent rather than the one
        // the activity was started with.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that is not WeChat's gets no callback, so the activity closes here.
        if (!WxSDK.wxApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types, and a missing listener, are ignored, but the activity still
        // finishes.
        if (resp instanceof SendAuth.Resp && WxSDK.loginListener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WxSDK.loginListener.loginSuccess(((SendAuth.Resp) resp).code);
            } else {
                WxSDK.loginListener.loginFailed(resp.errCode);
            }
        }
        finish();
    }
}
