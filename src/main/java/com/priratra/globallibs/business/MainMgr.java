/*
 * Holds the app-wide session state (loaded config, current user info, init, privacy and SDK flags)
 * and drives startup, login and account flows on top of the MainService singleton. appInit loads
 * config, passes its OSS settings to AliOSS, fetches user info when a credential exists, and
 * broadcasts SYS_INITED; if the config load fails it retries after 300 ms. Every login path ends
 * in requestUserInfo, whose result goes through setUserinfo, which updates VIP storage and sends
 * SYS_UINFO_UPDATE before SYS_LOGIN is sent. getCfg and getVerInfo read the config object, which
 * is null until a config load succeeds. Third-party SDK setup runs only once privacy agreement is
 * recorded or not required.
 */
package com.priratra.globallibs.business;

import android.app.Activity;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppStorage;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.constant.AppConstants;
import com.priratra.globallibs.constant.Sys_Event;
import com.priratra.globallibs.entity.AppCfgEntity;
import com.priratra.globallibs.entity.UserInfoEntity;
import com.priratra.globallibs.entity.VersionInfoEntity;
import com.priratra.globallibs.event.AppEvent;
import com.priratra.globallibs.listener.IDialogListener;
import com.priratra.globallibs.listener.IExecListener;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.service.MainService;
import com.priratra.globallibs.ui.dialog.LoginWarnDialog;
import com.priratra.globallibs.updater.GlobalUpdater;
import com.priratra.globallibs.upload.AliOSS;

import org.json.JSONObject;

public class MainMgr {
    /**
     * Lets tryInitSDK skip SDK setup once it has run; privacyAgreed sets it but does not check it.
     */
    private boolean sdkInited = false;
    /**
     * When false, hasAgreePrivacy always reports true, so tryInitSDK starts the SDK without any
     * stored agreement.
     */
    public boolean needAgreePrivacy = true;
    /**
     * When true, checkLogin performs a visitor (UUID) login if no user is loaded instead of just
     * reporting the current state.
     */
    public boolean needAutoLogin = false;

    private AppCfgEntity appcfg;
    /**
     * Null means logged out: isLogin, isRegistered and isVIP all derive from this field.
     */
    private UserInfoEntity userinfo;

    private static MainMgr _instance = null;

    public static MainMgr getInstance() {
        if (_instance == null) {
            _instance = new MainMgr();
        }
        return _instance;
    }

    public void setUserinfo(UserInfoEntity userinfo) {
        // Google builds take VIP status from GoogleMgr; other builds store the SKU title through
        // storeVIP only when skuInfo is present, and a null user clears the stored value. The
        // update event is sent in every case, including logout.
        this.userinfo = userinfo;
        if (userinfo != null) {
            if (AppUtil.isGoogle()) {
                this.userinfo.setGoogleVIP(GoogleMgr.getInstance().getGoogleVIP());
            } else if (userinfo.skuInfo != null) {
                UserInfoEntity.storeVIP(userinfo.skuInfo.title);
            }
        } else {
            UserInfoEntity.storeVIP(null);
        }
        AppEvent.getInstance().send(Sys_Event.SYS_UINFO_UPDATE);
    }

    public void syncGoogleVip() {
        // Does nothing when logged out, so no update event is sent then.
        if (userinfo == null) {
            return;
        }

        userinfo.setGoogleVIP(GoogleMgr.getInstance().getGoogleVIP());
        AppEvent.getInstance().send(Sys_Event.SYS_UINFO_UPDATE);
    }

    /**
     * Set only by appInitSuccess and never reset, so after startup execOnInited runs callbacks
     * immediately.
     */
    private boolean appInited = false;

    public boolean isAppInited() {
        return appInited;
    }

    public void appInit() {
        // Clears the stored VIP first, so nothing from a previous session counts until fresh user
        // info arrives; this repeats on each retry.
        UserInfoEntity.storeVIP(null);

        MainService.getInstance().loadCfg(new IGetDataListener<AppCfgEntity>() {
            @Override
            public void onSuccess(AppCfgEntity configObj) {
                appcfg = configObj;
                AliOSS.setOSSCfg(appcfg.osscfg);

                if (MainService.getInstance().hasCredential()) {
                    // Startup counts as done whether or not user info loads; a failed fetch only
                    // leaves userinfo null.
                    requestUserInfo(new IGetDataListener<Boolean>() {
                        @Override
                        public void onSuccess(Boolean dataObj) {
                            appInitSuccess();
                        }

                        @Override
                        public void onFailure(Object reasonObj) {
                            appInitSuccess();
                        }
                    });
                } else {
                    appInitSuccess();
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                appInitFailed();
            }
        });
        // Runs right after the config request is issued, without waiting for it; on retries it is
        // called again, but sdkInited keeps setup from repeating.
        tryInitSDK();
    }

    private void appInitSuccess() {
        appInited = true;
        AppEvent.getInstance().send(Sys_Event.SYS_INITED);
    }

    private void appInitFailed() {
        // Reruns the whole of appInit after 300 ms each time the config load fails, re-clearing
        // VIP and re-checking the SDK.
        AppUtil.runDelay(300, () -> appInit());
    }

    public void execOnInited(IExecListener listener) {
        // If startup is done the callback runs synchronously with null; otherwise it is registered
        // for SYS_INITED and runs when that event is sent.
        if (isAppInited()) {
            listener.onSuccess(null);
        } else {
            AppEvent.getInstance().addListener(Sys_Event.SYS_INITED, message ->
                    listener.onSuccess(null)
            );
        }
    }

    /// 请求验证码
    public void requestSMSCode(String phone, IGetDataListener<String> listener) {
        MainService.getInstance().getSmsCode(phone, listener);
    }

    /// 谷歌登录
    public void googleLogin(String sub, JSONObject others, IGetDataListener<Boolean> listener) {
        MainService.getInstance().googleLogin(sub, others, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userLoginSuccess(result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void wxLogin(String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().wechatLogin(code, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userLoginSuccess(result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void wxBindLogin(String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().wechatBindLogin(code, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userBindLoginSuccess(AppConstants.LOING_WECHAT, result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void phoneLogin(String phone, String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().phoneLogin(phone, code, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userLoginSuccess(result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void phoneBindLogin(String phone, String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().phoneBindLogin(phone, code, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userBindLoginSuccess(AppConstants.LOING_PHONE, result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void emailLogin(String email, String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().emailLogin(email, code, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userLoginSuccess(result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /// UUID游客登录
    private void uuidLogin(IGetDataListener<Boolean> listener) {
        // Gives onFailure(null) when a user is already loaded, so a visitor login never replaces
        // an existing session.
        if (isLogin()) {
            listener.onFailure(null);
            return;
        }
        MainService.getInstance().uuidLogin(new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                userLoginSuccess(result, listener);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /// 登录处理成功
    private void userLoginSuccess(JSONObject result, IGetDataListener<Boolean> loginListener) {
        // Writes the new uid and token before user info is requested; missing fields become 0 and
        // "" via optInt and optString.
        MainService.getInstance().updateCredential(result.optInt("uid"), result.optString("token"));
        // The caller receives the response's "islogin" flag on success, false when the key is
        // absent.
        Boolean isfirst = result.optBoolean("islogin");

        requestUserInfo(new IGetDataListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // SYS_LOGIN comes after the SYS_UINFO_UPDATE that setUserinfo already sent, so its
                // listeners can read the new user.
                AppEvent.getInstance().send(Sys_Event.SYS_LOGIN);
                loginListener.onSuccess(isfirst);
            }

            @Override
            public void onFailure(Object reasonObj) {
                loginListener.onFailure(reasonObj);
            }
        });
    }

    /// 绑定登录处理成功
    private void userBindLoginSuccess(int loginfrom, JSONObject result, IGetDataListener<Boolean> listener) {
        if (result.optString("token").isEmpty()) { /// 未有token认为是绑定成功
            __userBindLoginSuccess(result, listener);
            return;
        }

        // A token in the response means a different account: the user confirms in a dialog on the
        // activity AccountMgr holds as currentLoginActivity, and cancelling fails the call with a
        // localized message.
        new LoginWarnDialog(loginfrom).pop(AccountMgr.getInstance().currentLoginActivity, new IDialogListener() {
            @Override
            public void onCancel() {
                listener.onFailure(AppInfo.appContext.getString(R.string.tip_login_canceled));
            }

            @Override
            public void onOK() {
                // logout clears the local user and sends SYS_LOGOUT before the other account's
                // credential is written, so the switch starts from a logged-out state.
                logout();
                /// 重新构建凭据
                MainService.getInstance().updateCredential(result.optInt("uid"), result.optString("token"));
                __userBindLoginSuccess(result, listener);
            }
        });
    }

    /**
     * Same ending as userLoginSuccess but writes no credential, so on the tokenless path the
     * existing credential stays in place.
     */
    private void __userBindLoginSuccess(JSONObject result, IGetDataListener<Boolean> loginListener) {
        Boolean isfirst = result.optBoolean("islogin");

        requestUserInfo(new IGetDataListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                AppEvent.getInstance().send(Sys_Event.SYS_LOGIN);
                loginListener.onSuccess(isfirst);
            }

            @Override
            public void onFailure(Object reasonObj) {
                loginListener.onFailure(reasonObj);
            }
        });
    }

    /// 请求用户基本信息
    public void requestUserInfo(IGetDataListener<Boolean> listener) {
        // The fetched user goes through setUserinfo before the listener runs; the listener may be
        // null for refreshes nobody waits on, as in bindWeixin.
        MainService.getInstance().getUInfo(new IGetDataListener<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity result) {
                setUserinfo(result);

                if (listener == null) return;
                listener.onSuccess(true);
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (listener == null) return;
                listener.onFailure(reasonObj);
            }
        });
    }

    public void bindWeixin(String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().bindWechat(code, new IGetDataListener() {
            @Override
            public void onSuccess(Object dataObj) {
                AppEvent.getInstance().send(Sys_Event.SYS_WX_BINDED);
                AppEvent.getInstance().send(Sys_Event.SYS_UINFO_UPDATE);

                // The refresh is not awaited: the caller hears of success at once, and userinfo
                // changes later, sending another SYS_UINFO_UPDATE.
                requestUserInfo(null);
                listener.onSuccess(true);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    public void bindPhone(String phone, String code, IGetDataListener<Boolean> listener) {
        MainService.getInstance().bindPhone(phone, code, new IGetDataListener() {
            @Override
            public void onSuccess(Object dataObj) {
                // Unlike bindWeixin, success is reported only after the user info refresh
                // succeeds.
                requestUserInfo(new IGetDataListener<Boolean>() {
                    @Override
                    public void onSuccess(Boolean data) {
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

    public void sendFeedback(String content, String email, IGetDataListener<Boolean> listener) {
        MainService.getInstance().feedBack(content, email, new IGetDataListener() {
            @Override
            public void onSuccess(Object dataObj) {
                listener.onSuccess(true);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }

    /// 注销账号
    public void cancelAccount(IGetDataListener<Boolean> listener) {
        // Sent as a feedback message with fixed content and email text, so it succeeds or fails
        // exactly as sendFeedback does.
        sendFeedback("###请求注销账号###", "无", listener);
    }

    public UserInfoEntity getUserinfo() {
        return userinfo;
    }

    public Boolean isLogin() {
        return userinfo != null;
    }

    public boolean isRegistered() {
        // A loaded user whose isVisitor() is true counts as logged in but not registered.
        return isLogin() && !userinfo.isVisitor();
    }

    /**
     * @param listener 回调参数: 是否已登录
     */
    public void checkLogin(IExecListener<Boolean> listener) {
        if (!needAutoLogin) { /// 无需自动登录
            // Reports the current state only; no login is attempted.
            listener.onSuccess(userinfo != null);
        } else {
            if (isLogin()) {
                listener.onSuccess(true);
                return;
            }

            // uuidLogin refuses when a user is loaded, which the check above has already ruled out
            // here.
            uuidLogin(new IGetDataListener<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    AppUtil.d("uuid login success");

                    AppUtil.run(() -> {
                        // Delivers isLogin() rather than the login result, and both outcomes are
                        // passed through AppUtil.run.
                        listener.onSuccess(isLogin());
                    });

                }

                @Override
                public void onFailure(Object reasonObj) {
                    AppUtil.d("uuid login failed");

                    AppUtil.run(() -> {
                        listener.onFailure(reasonObj);
                    });
                }
            });
        }
    }

    public Boolean isVIP() {
        if (userinfo == null) {
            return false;
        }
        return userinfo.isVIP();
    }

    public void logout() {
        MainService.getInstance().logout();
        AppEvent.getInstance().send(Sys_Event.SYS_LOGOUT);
        setUserinfo(null);
    }

    /// 是不是第一次进入
    @Deprecated()
    public boolean isFirstin() {
        // Reads the same key as the privacy check, so this turns false once setAgreePrivacy has
        // run.
        return !AppStorage.contains(AppConstants.KV_FIRST_IN);
    }

    /// 是否已同意隐私协议
    public boolean hasAgreePrivacy() {
        if (!needAgreePrivacy) {
            return true;
        } else {
            return AppStorage.contains(AppConstants.KV_FIRST_IN);
        }
    }

    public void setAgreePrivacy() {
        // The presence of KV_FIRST_IN is the agreement record; the stored value itself is never
        // read here.
        AppStorage.putBoolean(AppConstants.KV_FIRST_IN, true);
        AppEvent.getInstance().send(Sys_Event.SYS_PRIVACY_AGREED);
    }


    public void checkUpdate(Activity activity) {
        VersionInfoEntity info = getVerInfo();
        if (info == null) {
            return;
        }

        // Offers the update only when the config's build number is higher, e.g. newver 120 against
        // build 118 opens the updater, while 118 or lower returns.
        if (info.newver <= AppInfo.appBuildNumber) {
            return;
        }

        GlobalUpdater.getInstance().goUpdate(activity, info.title, info.content, AppInfo.appChannel);
    }

    public VersionInfoEntity getVerInfo() {
        try {
            // appcfg is null until config loads; the resulting exception is logged and null
            // returned, which checkUpdate treats as no update.
            return appcfg.version;
        } catch (Exception e) {
            AppUtil.e(e);
        }

        return null;
    }

    public JSONObject getCfg(String key) {
        // Needs config to be loaded, since appcfg is null before that and nothing here guards it.
        return appcfg.getData(key);
    }

    private void initSDK() {
        AppUtil.initSDK();
        ADMgr.getInstance().init();
    }

    public void privacyAgreed() {
        // Starts the SDK without consulting sdkInited; the flag is set afterwards so later
        // tryInitSDK calls skip setup.
        setAgreePrivacy();
        initSDK();
        sdkInited = true;
    }

    public void tryInitSDK() {
        if (sdkInited) return;

        if (hasAgreePrivacy()) {
            initSDK();
            sdkInited = true;
            AppUtil.d("sdk inited");
        }
    }

    public void generateShareInfo(String content, IGetDataListener<String> listener) {
        MainService.getInstance().generateShareInfo(content, new IGetDataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject dataObj) {
                // A missing or empty "shareurl" is reported as onFailure(null) even though the
                // request itself succeeded.
                if (!dataObj.optString("shareurl").isEmpty()) {
                    listener.onSuccess(dataObj.optString("shareurl"));
                } else {
                    listener.onFailure(null);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }
}
