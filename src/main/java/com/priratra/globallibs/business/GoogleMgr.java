/*
 * Coordinates Google sign-in and Play billing through the IGoogleLogin and IGooglePay
 * implementations passed to init. If at least one SKU array is given, init stores them and waits
 * for the SYS_INITED app event. Billing then starts right away, or, when needLogin is set and
 * nobody is logged in, after the next SYS_LOGIN event. initBillling observes the VIP LiveData and
 * new orders, syncs them through MainMgr and PayMgr, and then syncs existing subscriptions. Login
 * runs Google sign-in and passes the returned id and nickname to MainMgr.googleLogin, reporting
 * through loginListener.
 */
package com.priratra.globallibs.business;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.base.IGoogleLogin;
import com.priratra.globallibs.base.IGooglePay;
import com.priratra.globallibs.constant.Sys_Event;
import com.priratra.globallibs.entity.GoogleOrderInfoEntity;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.event.AppEventCallback;
import com.priratra.globallibs.event.EventMessage;
import com.priratra.globallibs.listener.IGetDataListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMgr {
    private static GoogleMgr _instance = null;

    /**
     * Set by init; when true, billing waits until a user is logged in.
     */
    private boolean needLogin=false;
    private String[] inappSKUs;
    private String[] subscriptionSKUs;

    /**
     * Last value seen from googlePay.getVIP(). Reset to null by init and updated by the observer
     * installed in initBillling.
     */
    private String googleVip;

    public static GoogleMgr getInstance() {
        if (_instance == null) {
            _instance = new GoogleMgr();
        }
        return _instance;
    }

    public String getGoogleVIP() {
        return googleVip;
    }

    private IGoogleLogin googleLogin;
    private IGooglePay googlePay;

    /**
     * Removes itself first, so it handles only one SYS_INITED event per registration.
     */
    AppEventCallback appInitedCallback = new AppEventCallback() {
        @Override
        public void handleMessage(EventMessage eventMessage) {
            AppEvent.getInstance().removeListener(Sys_Event.SYS_INITED, appInitedCallback);
            AppUtil.d("appInitedCallback...");
            if (!needLogin) {
                initBillling(inappSKUs,subscriptionSKUs);
            } else {
                if (MainMgr.getInstance().isLogin()) {
                    initBillling(inappSKUs,subscriptionSKUs);
                } else {
                    //监听一次 用户登录状态
                    AppEvent.getInstance().addListener(Sys_Event.SYS_LOGIN, userLoginCallback);
                }
            }
        }
    };

    /**
     * Also one-shot: it unregisters itself, then starts billing with the SKU arrays saved by init.
     */
    AppEventCallback userLoginCallback = new AppEventCallback() {
        @Override
        public void handleMessage(EventMessage eventMessage) {
            AppEvent.getInstance().removeListener(Sys_Event.SYS_LOGIN, userLoginCallback);
            AppUtil.d("userLoginCallback...");
            initBillling(inappSKUs,subscriptionSKUs);
        }
    };

    /**
     * With both SKU arrays null, it returns before storing them or registering a listener, so
     * billing never starts and googleVip stays null. If only one array is null, that null is
     * passed on to googlePay.init.
     */
    public void init(IGoogleLogin googleLogin, IGooglePay googlePay, boolean needLogin, String[] SKUS, String[] SUBS) {
        this.googleLogin = googleLogin;
        this.googlePay = googlePay;
        this.needLogin = needLogin;
        googleVip = null;
        //没有商品 就跳过 永远是非会员 不启动内购
        if (SKUS == null && SUBS == null)
            return;
        inappSKUs = SKUS;
        subscriptionSKUs = SUBS;

        //监听一次 App每次启动事件
        AppEvent.getInstance().addListener(Sys_Event.SYS_INITED, appInitedCallback);
    }


    /**
     * googlePay.init receives SKUS twice, as its third and fourth arguments. Observers are added
     * with observeForever and nothing here removes them, so each call adds another observer to the
     * LiveData returned by googlePay.
     */
    public void initBillling(String[] SKUS, String[] SUBS) {
        googlePay.init(AppInfo.application, SKUS, SUBS, SKUS);

        //登录状态与内购状态 初始化完毕，监听VIP变化，去同步VIP信息
        LiveData<String> vipData = googlePay.getVIP();
        if (vipData != null) {
            // Each VIP change is cached in googleVip first, and then MainMgr.syncGoogleVip is
            // triggered.
            vipData.observeForever(googleVip -> {
                AppUtil.d("vip :" + googleVip);
                this.googleVip = googleVip;
                MainMgr.getInstance().syncGoogleVip();
            });
        }

        //同步新的订单
        LiveData<GoogleOrderInfoEntity> purchases = newOrders();
        if (purchases != null) purchases.observeForever(order -> {
            AppUtil.d(order.toString());
            // Every new order is sent to PayMgr one at a time; both result callbacks are empty, so
            // the outcome is ignored.
            PayMgr.getInstance().syncGoogleOrder(order, new IGetDataListener<Boolean>() {
                @Override
                public void onSuccess(Boolean dataObj) {

                }

                @Override
                public void onFailure(Object reasonObj) {

                }
            });
        });
        syncSubs();
    }

    /**
     * Sends the whole subscription list to PayMgr in one call; a failure at either step is
     * ignored.
     */
    void syncSubs() {
        getSubsList(new IGetDataListener<List<GoogleOrderInfoEntity>>() {
            @Override
            public void onSuccess(List<GoogleOrderInfoEntity> orders) {
                PayMgr.getInstance().syncGoogleOrder(orders, new IGetDataListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean dataObj) {

                    }

                    @Override
                    public void onFailure(Object reasonObj) {

                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        });
    }

    /**
     * Holds the listener of the latest Login call. If a second Login starts before the first
     * finishes, the first result is reported to the newer listener.
     */
    private IGetDataListener loginListener;

    /**
     * Passes AppUtil.getGGID() to the login implementation. A sign-in failure is reported with a
     * null reason, and the error code is not passed on.
     */
    public void Login(Activity context, IGetDataListener listener) {
        loginListener = listener;
        googleLogin.Login(context, AppUtil.getGGID(), new IGoogleLogin.ILoginListener() {
            @Override
            public void onSuccess(String googleid, String nickname) {
                accountLogin(googleid, nickname);
            }

            @Override
            public void onFailure(int errcode) {
                listener.onFailure(null);
            }
        });
    }

    /**
     * Passes activity result data unchanged to the login implementation.
     */
    public void handleLoginResult(int requestCode, int resultCode, Intent data) {
        googleLogin.handleLoginResult(requestCode, resultCode, data);
    }

    /**
     * A null googleid ends in failure. Otherwise the nickname is wrapped as
     * {"user":{"name":nickname}} and sent with the id to MainMgr.googleLogin. Every failure path
     * reports null to loginListener.
     */
    private void accountLogin(String googleid, String nickname) {
        if (googleid == null) {
            loginListener.onFailure(null);
            return;
        }
        JSONObject others = new JSONObject();
        try {
            JSONObject user = new JSONObject();
            user.put("name", nickname);
            others.put("user", user);
        } catch (JSONException e) {
            AppUtil.e(e);
            loginListener.onFailure(null);
            return;
        }
        MainMgr.getInstance().googleLogin(googleid, others, new IGetDataListener<Boolean>() {
            @Override
            public void onSuccess(Boolean dataObj) {
                loginListener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                loginListener.onFailure(null);
            }
        });
    }

    /**
     * Passes the list through unchanged; any failure reason is replaced with null.
     */
    public void getSubsList(IGetDataListener<List<GoogleOrderInfoEntity>> listener) {
        googlePay.getSubs(new IGetDataListener<List<GoogleOrderInfoEntity>>() {
            @Override
            public void onSuccess(List<GoogleOrderInfoEntity> OrderList) {
                listener.onSuccess(OrderList);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(null);
            }
        });
    }


    public void buySku(Activity activity, String sku) {
        buySku(activity, sku, null);
    }

    /**
     * skuOld is passed straight to googlePay.buySku; the two-argument overload passes null.
     */
    public void buySku(Activity activity, String sku, String skuOld) {
        googlePay.buySku(activity, sku, skuOld);
    }


    public LiveData<String> getSkuPrice(String sku) {
        return googlePay.getSkuPrice(sku);
    }


    public LiveData<List<String>> newPurchases() {
        return googlePay.newPurchases();
    }

    public LiveData<GoogleOrderInfoEntity> newOrders() {
        return googlePay.newOrders();
    }

    public LiveData<String> getVIP() {
        return googlePay.getVIP();
    }


    /**
     * Returns googlePay's billing-flow-in-process LiveData under a buy-result name.
     */
    public LiveData<Boolean> getBuyResult() {
        return googlePay.getBillingFlowInProcess();
    }
}
