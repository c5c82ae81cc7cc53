/*
 * Callback for WeChat login results: an auth code or an error code.
 */
package com.priratra.cnlibs;

public interface ILoginListener {
    void loginSuccess(String code);
    void loginFailed(int errCode);
}
