/*
 * A lazily created singleton that implements IGoogleLogin. Login and handleLoginResult have empty
 * bodies, so calling them has no effect and login_listener is never called.
 */
package com.priratra.enlibs;

import android.app.Activity;
import android.content.Intent;

import com.priratra.globallibs.base.IGoogleLogin;

public class GoogleLogin implements IGoogleLogin {

    private static GoogleLogin _instance;

    public static GoogleLogin getInstance() {
        if (_instance == null) {
            _instance = new GoogleLogin();
        }
        return _instance;
    }

    @Override
    public void Login(Activity context, String token, ILoginListener login_listener) {
    }

    @Override
    public void handleLoginResult(int requestCode, int resultCode, Intent data) {

    }
}
