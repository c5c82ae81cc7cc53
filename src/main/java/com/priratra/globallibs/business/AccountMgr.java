/*
 * Helpers around the account state held in MainMgr: a version string for display and two login
 * flows, Wx and phone. Both flows store the calling activity in currentLoginActivity and reject
 * users MainMgr already reports as registered. They then bind the new credential to the current
 * login or start a fresh login, depending on MainMgr.isLogin().
 */
package com.priratra.globallibs.business;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.globallibs.AppInfo;
import com.priratra.globallibs.AppUtil;
import com.priratra.globallibs.R;
import com.priratra.globallibs.listener.IGetDataListener;
import com.priratra.globallibs.listener.IPayLoginListener;

public class AccountMgr {
    private static AccountMgr _instance = null;

    public static AccountMgr getInstance() {
        if (_instance == null) {
            _instance = new AccountMgr();
        }
        return _instance;
    }

    public AppCompatActivity currentLoginActivity;

    /**
     * Format is name.version.channel. followed by "_" when logged out, by the uid for a regular
     * user, or by the uid plus ".visitor" for a visitor; for example, visitor uid 42 gives
     * "name.version.channel.42.visitor".
     */
    public String getBottomVersion() {
        String version = AppInfo.appName + "." + AppInfo.appVersion + "." + AppInfo.appChannel + ".";
        if (!MainMgr.getInstance().isLogin()) {
            return version + "_";
        }

        if (MainMgr.getInstance().getUserinfo().isVisitor()) {
            return version + MainMgr.getInstance().getUserinfo().uid + ".visitor";
        } else {
            return version + MainMgr.getInstance().getUserinfo().uid;
        }
    }

    /**
     * True only for a logged-in user who is not a visitor.
     */
    public boolean isRegistered() {
        if (!MainMgr.getInstance().isLogin()) {
            return false;
        }
        return !MainMgr.getInstance().getUserinfo().isVisitor();
    }

    /**
     * Failures are reported as string resource ids, apart from the SDK's own failure reason, which
     * is passed through. A successful Wx auth returns a code string, which goes to wxBindLogin
     * when someone is logged in and to wxLogin otherwise.
     */
    public void WXLoginV2(AppCompatActivity activity, IGetDataListener<Boolean> listener) {
        currentLoginActivity = activity;
        if (MainMgr.getInstance().isRegistered()) {
            listener.onFailure(R.string.user_already_registered);
            return;
        }
        if (!AppUtil.CNSDK.hasWx()) {
            listener.onFailure(R.string.wechat_not_installed);
            return;
        }

        AppUtil.CNSDK.wxlogin(new IPayLoginListener() {
            @Override
            public void onSuccess(Object dataObj) {
                String code = (String) dataObj;
                //登录
                if (MainMgr.getInstance().isLogin())
                    MainMgr.getInstance().wxBindLogin(code, listener);
                else
                    MainMgr.getInstance().wxLogin(code, listener);
            }

            @Override
            public void onCancel(Object dataObj) {
                listener.onFailure(R.string.wechat_login_user_cancel);
            }

            @Override
            public void onFailure(Object reasonObj) {
                listener.onFailure(reasonObj);
            }
        });
    }


    /**
     * Uses the same registered-user check and bind-or-login choice as WXLoginV2, with the phone
     * number and verification code.
     */
    public void PhoneLoginV2(AppCompatActivity activity, String phone, String vCode, IGetDataListener<Boolean> listener) {
        currentLoginActivity = activity;
        if (MainMgr.getInstance().isRegistered()) {
            listener.onFailure(R.string.user_already_registered);
            return;
        }
        if (MainMgr.getInstance().isLogin())
            MainMgr.getInstance().phoneBindLogin(phone, vCode, listener);
        else
            MainMgr.getInstance().phoneLogin(phone, vCode, listener);
    }
}
