package com.priratra.globallibs.base;

import android.app.Activity;
import android.content.Intent;

/**
 * token is the web client id (meta-data GOOGLE_LOGIN). The sign-in result comes back through the
 * activity, which must hand it to handleLoginResult.
 */
public interface IGoogleLogin {
    interface ILoginListener {
        void onSuccess(String googleid, String nickname);

        void onFailure(int errcode);
    }

    void Login(Activity context, String token, ILoginListener login_listener);

    void handleLoginResult(int requestCode, int resultCode, Intent data);
}
