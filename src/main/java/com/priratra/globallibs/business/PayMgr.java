/*
 * Wraps the server payment, SKU, consumption and order calls of MainService behind one shared
 * instance, relaying each result to the caller's IGetDataListener. The bind-to-pay flows first
 * make sure the user is logged in, then ask the server for an order, hand it to the client payment
 * SDK in AppUtil.CNSDK, and finish by refreshing user info through MainMgr.requestUserInfo.
 * initSku caches the price list in skuList, and getSkuList and getSkuInfo read only that cache, so
 * initSku must succeed before either is called. Google order sync also ends with a user-info
 * refresh before reporting success.
 */
package com.priratra.globallibs.business;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.constant.AppConstants;
import com.priratra.globallibs.entity.GoogleOrderInfoEntity;
import com.priratra.globallibs.entity.SkuInfoEntity;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.listener.IPayLoginListener;
import com.priratra.globallibs.service.MainService;
import com.priratra.globallibs.ui.dialog.PhoneBindDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayMgr {
    private static PayMgr _instance;

    /**
     * Creates the single instance lazily on first call and returns the same object afterwards.
     */
    public static PayMgr getInstance() {
        if (_instance == null) {
            _instance = new PayMgr();
        }
        return _instance;
    }

    public void wxPay(String price, String skuid, IGetDataListener listener) {
        MainService.getInstance().wxPay(price, skuid, listener);
    }

    public void aliPay(String price, String skuid, IGetDataListener listener) {
        MainService.getInstance().aliPay(price, skuid, listener);
    }

    public void aliPayZB(String price, String skuid, IGetDataListener listener) {
        MainService.getInstance().aliPayZB(price, skuid, listener);
    }

    /**
     * Picks the Alipay channel from the AppConstants codes: only ALIPAY_GAMA (2) goes to aliPay,
     * and every other value, including ALIPAY_ZHANGBEI (1), goes to aliPayZB.
     */
    public void aliPay(int paytype, String price, String skuid, IGetDataListener listener) {
        if (paytype == AppConstants.ALIPAY_GAMA) {
            MainService.getInstance().aliPay(price, skuid, listener);
        } else {
            MainService.getInstance().aliPayZB(price, skuid, listener);
        }
    }

    //微信绑定到支付账户
    public void wxBind2Pay(AppCompatActivity activity, String price, String skuid, IGetDataListener listener) {
        // A registered account pays at once; otherwise a WeChat login runs first, and its failure
        // reason is passed straight to the caller with no payment started.
        if (AccountMgr.getInstance().isRegistered()) {
            __wxBind2Pay(price,skuid,listener);
        } else {
            AccountMgr.getInstance().WXLoginV2(activity, new IGetDataListener<Boolean>() {
                @Override
                public void onSuccess(Boolean dataObj) {
                    __wxBind2Pay(price,skuid,listener);
                }

                @Override
                public void onFailure(Object reasonObj) {
                    listener.onFailure(reasonObj);
                }
            });
        }
    }

    /**
     * Two steps in a row: the server creates a WeChat order, and its whole JSON response is handed
     * to the client SDK. The caller's success comes from requestUserInfo, so it fires only after
     * user info is reloaded.
     */
    private void __wxBind2Pay(String price, String skuid, IGetDataListener listener) {
        MainService.getInstance().wxPay(price, skuid, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                AppUtil.CNSDK.wxpay(dataObj, new IPayLoginListener() {
                    @Override
                    public void onSuccess(Object dataObj) {
                        MainMgr.getInstance().requestUserInfo(listener);
                    }

                    @Override
                    public void onCancel(Object dataObj) {
                        listener.onFailure(dataObj);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        listener.onFailure(reasonObj);
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    //支付宝绑定账户
    public void aliPay2Bind(Activity activity, int paytype, String price, String skuid, IGetDataListener listener) {
        if (AccountMgr.getInstance().isRegistered()) {
            __aliPay2Bind(activity, paytype, price, skuid, listener);
        } else {
            // For an unregistered account the login state is checked first; if not logged in, the
            // caller gets a failure message and no order is created.
            MainMgr.getInstance().checkLogin(isLogin -> {
                if (!isLogin) {
                    listener.onFailure("请先登录");
                    return;
                }
                __aliPay2Bind(activity, paytype, price, skuid, listener);
            });
        }
    }

    /**
     * Requests an order on the channel chosen by paytype, then passes the "data" string of the
     * server response to the client Alipay SDK together with the activity.
     */
    private void __aliPay2Bind(Activity activity, int paytype, String price, String skuid, IGetDataListener listener) {
        aliPay(paytype, price, skuid, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject params) {
                String s = params.optString("data");

                AppUtil.CNSDK.alipay(activity, s, new IPayLoginListener() {
                    @Override
                    public void onSuccess(Object dataObj) {
                        // Registration is checked again after payment: a registered account just
                        // refreshes user info, while an unregistered one is shown the phone-bind
                        // dialog first.
                        if (AccountMgr.getInstance().isRegistered()) {
                            MainMgr.getInstance().requestUserInfo(listener);
                        } else {
                            PhoneBindDialog.getInstance().showDialog(activity, new IDialogListener() {
                                @Override
                                public void onCancel() {
                                    MainMgr.getInstance().requestUserInfo(listener);
                                }

                                @Override
                                public void onOK() {
                                    MainMgr.getInstance().requestUserInfo(listener);
                                }

                                @Override
                                public void onFailed(Object err) {
                                    listener.onFailure(err);
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancel(Object dataObj) {
                        listener.onFailure(dataObj);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        listener.onFailure(reasonObj);
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /**
     * Price list cache, null until the first successful initSku and replaced as a whole on each
     * fetch.
     */
    List<SkuInfoEntity> skuList;

    //获取价格列表
    public void initSku(int[] skuidList, IGetDataListener<Boolean> listener) {
        // A non-empty cache answers true at once without reading skuidList, so a later call with
        // different ids still gets the old list.
        if (skuList != null && skuList.size() > 0) {
            listener.onSuccess(true);
            return;
        }
        MainService.getInstance().getSkuList(skuidList, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                JSONArray array = dataObj.optJSONArray("data");
                // A fresh list is built for each response, so a server reply with an empty "data"
                // array leaves an empty cache and the next call fetches again.
                skuList = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    SkuInfoEntity entity = new SkuInfoEntity(array.optJSONObject(i));
                    skuList.add(entity);
                }

                listener.onSuccess(true);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /**
     * Returns a new list of the cached entries whose type equals the argument, empty when none
     * match; the cache itself is never changed.
     */
    public List<SkuInfoEntity> getSkuList(int type) {
        List<SkuInfoEntity> list = new ArrayList<>();
        for (int i = 0; i < skuList.size(); i++) {
            SkuInfoEntity entity = skuList.get(i);
            if (entity.type == type) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Linear search of the cache that returns the first entry with a matching id, or null when no
     * entry matches.
     */
    public SkuInfoEntity getSkuInfo(int skuid) {
        for (int i = 0; i < skuList.size(); i++) {
            SkuInfoEntity entity = skuList.get(i);
            if (entity.id == skuid) {
                return entity;
            }
        }
        return null;
    }


    /**
     * The consume and order methods below only relay the MainService result or failure unchanged.
     */
    public void GetConsumeStat(IGetDataListener<JSONObject> listener) {
        MainService.getInstance().getConsumeStat(new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void consumeSku(String consume_num, IGetDataListener<JSONObject> listener) {
        MainService.getInstance().ConsumeSku(consume_num, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void consumeRefund(String consume_num, String skuid, IGetDataListener<JSONObject> listener) {
        MainService.getInstance().ConsumeRefund(consume_num, skuid, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    //获取订单列表
    public void getCListOrder(IGetDataListener listener) {
        MainService.getInstance().getListOrder(new IGetDataListener() {
            @Override
            public void onSuccess(Object dataObj) {
                listener.onSuccess(dataObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    //同步单个谷歌订单
    public void syncGoogleOrder(GoogleOrderInfoEntity order, IGetDataListener<Boolean> listener) {
        // A null order is answered with onSuccess(null) and no server call; otherwise it is
        // wrapped in a one-element list for the list version.
        if (order == null) {
            listener.onSuccess(null);
            return;
        }
        List<GoogleOrderInfoEntity> list = new ArrayList<>();
        list.add(order);
        syncGoogleOrder(list, listener);
    }

    //同步谷歌订单到服务器
    public void syncGoogleOrder(List<GoogleOrderInfoEntity> orderlist, IGetDataListener<Boolean> listener) {
        // An empty list also returns null, not true, so true always means orders were sent and
        // user info was reloaded.
        if (orderlist.size() <= 0) {
            listener.onSuccess(null);
            return;
        }

        MainService.getInstance().googleOrderSync(orderlist, new IGetDataListener() {
            @Override
            public void onSuccess(Object dataObj) {
                // 刷新用户信息
                MainMgr.getInstance().requestUserInfo(new IGetDataListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean dataObj) {
                        listener.onSuccess(true);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        listener.onFailure(reasonObj);
                    }
                });
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

}
