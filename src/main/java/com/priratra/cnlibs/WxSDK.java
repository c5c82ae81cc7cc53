/*
 * Wraps the WeChat open SDK in static state. init creates the IWXAPI, registers the app id, and
 * registers it again whenever the WeChat refresh broadcast arrives. login and pay store their
 * listener in public static fields and then send the request; this class never invokes those
 * listeners. Every other method needs init to have run first, because wxApi stays null until then.
 */
package com.priratra.cnlibs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WxSDK {


    public static IWXAPI wxApi;
    private static String AppID;
    public static ILoginListener loginListener = null;
    public static IPayListener payListener = null;


    public static void init(String appid, Context context) {
        AppID = appid;
        wxApi = WXAPIFactory.createWXAPI(context, appid, false);
        registerApp();
        // The receiver is registered on the context passed in and is never unregistered here. Each
        // call to init adds another receiver.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                registerApp();
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static void registerApp() {
        wxApi.registerApp(AppID);
    }

    public static void login(ILoginListener listener) {
        loginListener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_priratra";
        wxApi.sendReq(req);
    }

    public static void pay(JSONObject params, IPayListener listener) {
        payListener = listener;
        PayReq request = new PayReq();
        // The keys are the lowercase field names of the order JSON. optString turns a missing key
        // into an empty string instead of throwing.
        request.appId = params.optString("appid");
        request.partnerId = params.optString("partnerid");
        request.prepayId = params.optString("prepayid");
        request.packageValue = params.optString("package");
        request.nonceStr = params.optString("noncestr");
        request.timeStamp = params.optString("timestamp");
        request.sign = params.optString("sign");
        wxApi.sendReq(request);
    }

    public static boolean isWXInstalled() {
        return wxApi.isWXAppInstalled();
    }
}
