/*
 * Robolectric tests that drive the account flows of the MainMgr and AccountMgr singletons against
 * the AppServer test server. The flows covered are SMS phone login, guest sign-in, WeChat login
 * through a simulated WeChat app, email and Google login, binding, credential checks, logout,
 * feedback and share links. @Before logs out and builds a fresh activity, so each test starts with
 * no user. The managers and the server keep their state between tests, so each test creates a new
 * phone number or random identity and does not run into accounts left by earlier tests. The
 * helpers wrap each asynchronous call in a Wait.Answer and assert ok() before the caller reads the
 * user info.
 */
package com.priratra.globallibs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.priratra.globallibs.R;
import com.priratra.globallibs.entity.ServiceErr;
import com.priratra.globallibs.service.MainService;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velritec.scanner.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import stubs.server.AppServer;
import testutil.Wait;
import testutil.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final AppServer server = AppServer.get();
    private final MainMgr mgr = MainMgr.getInstance();
    private AppCompatActivity activity;

    @Before
    public void signedOut() {
        // Logging out first clears any user and credential left by an earlier test. The activity
        // is rebuilt because the V2 login calls take it as their host, and the WeChat switch
        // dialog is looked up in its fragment manager.
        mgr.logout();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String newPhone() {
        // Builds an 11-digit number starting with 13 from the clock. For example, a nanoTime
        // ending in 123456789 gives 13000000000 + 123456789 = 13123456789, so repeated calls
        // rarely reuse a number already registered on the shared server.
        return String.valueOf(13_000_000_000L + System.nanoTime() % 1_000_000_000L);
    }

    /** Asks the server for an SMS code and reads it on the phone. */
    private String smsCode(String phone) {
        Wait.Answer<String> sent = new Wait.Answer<>();
        mgr.requestSMSCode(phone, sent);
        assertTrue(sent.ok());
        // The code is read back from the server rather than from an SMS. requestSMSCode must
        // succeed first, or lastCode has nothing recorded for this phone.
        return server.lastCode(phone);
    }

    private Wait.Answer<Boolean> phoneLogin(String phone, String code) {
        Wait.Answer<Boolean> answer = new Wait.Answer<>();
        // Uses AccountMgr's V2 entry, which takes the activity, rather than the MainMgr-level
        // login calls used elsewhere.
        AccountMgr.getInstance().PhoneLoginV2(activity, phone, code, answer);
        return answer;
    }

    private int signInByPhone(String phone) {
        // Requests a code and signs in with it, then returns the uid the manager now holds so
        // callers can compare accounts.
        assertTrue(phoneLogin(phone, smsCode(phone)).ok());
        return mgr.getUserinfo().uid;
    }

    private void signInAsGuest() {
        // needAutoLogin is switched on only around checkLogin, so the check signs in a guest; the
        // test then sees a logged-in but unregistered user. It is switched back off so later calls
        // in the test do not sign in automatically as well.
        mgr.needAutoLogin = true;
        CompletableFuture<Boolean> guest = new CompletableFuture<>();
        mgr.checkLogin(guest::complete);
        // checkLogin reports through a callback, so a CompletableFuture captures the result and
        // Wait.until polls it before the flag is reset.
        Wait.until(guest::isDone);
        mgr.needAutoLogin = false;
        assertTrue(guest.join());
    }

    private int wechatLogin(String identity) {
        Wait.Answer<Boolean> answer = new Wait.Answer<>();
        // server.wechatCode issues an authorization code for the given identity string. Logging in
        // twice with one identity reaches the same account, which the switch and binding tests
        // rely on.
        mgr.wxLogin(server.wechatCode(identity), answer);
        assertTrue(answer.ok());
        return mgr.getUserinfo().uid;
    }

    /** WeChat's app is on the phone; the app asks it to sign in. */
    private Wait.Answer<Boolean> startWeChatLogin() {
        // Installing the simulated WeChat app lets WXLoginV2 send its sign-in request. The
        // returned answer is settled later, when wechatAnswers replies.
        WeChatApp.install(activity);
        Wait.Answer<Boolean> answer = new Wait.Answer<>();
        AccountMgr.getInstance().WXLoginV2(activity, answer);
        return answer;
    }

    /** WeChat's app answers the sign-in request. */
    private static void wechatAnswers(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // The response arrives the way the WeChat app delivers one, through WXEntryActivity.
        // ERR_OK with a server-issued code signs in; any other errCode becomes the listener's
        // failure value.
        WeChatApp.answers(resp, WXEntryActivity.class);
    }

    @Test
    public void phoneLoginSignsInANewUser() {
        String phone = newPhone();
        Wait.Answer<Boolean> answer = phoneLogin(phone, smsCode(phone));
        assertTrue(answer.ok());
        // The value is true on this first login of a new number; compare the Google test, where a
        // repeat login answers false.
        assertEquals(true, answer.value());
        assertTrue(mgr.isRegistered());
        // A freshly created account counts as registered but is not VIP.
        assertFalse(mgr.isVIP());
    }

    @Test
    public void phoneLoginBindsThePhoneToTheSignedInGuest() {
        signInAsGuest();
        assertTrue(mgr.isLogin());
        assertFalse(mgr.isRegistered());
        int guest = mgr.getUserinfo().uid;

        // A phone login while a guest is signed in keeps the guest's uid and binds the phone to
        // it, which turns the guest into a registered user.
        assertEquals(guest, signInByPhone(newPhone()));
        assertTrue(mgr.isRegistered());
    }

    @Test
    public void phoneLoginRefusesARegisteredUser() {
        signInByPhone(newPhone());
        String phone = newPhone();
        Wait.Answer<Boolean> answer = phoneLogin(phone, smsCode(phone));
        // A second phone login while a registered user is signed in fails. Its value is the string
        // resource id user_already_registered, not a ServiceErr.
        assertFalse(answer.ok());
        assertEquals(R.string.user_already_registered, (int) answer.value());
    }

    @Test
    public void wrongCodeIsRefused() {
        String phone = newPhone();
        // Appending a digit makes the code wrong. The failure carries the server's ServiceErr with
        // WRONG_CODE, and no one is left signed in.
        Wait.Answer<Boolean> answer = phoneLogin(phone, smsCode(phone) + "1");
        assertFalse(answer.ok());
        assertEquals(AppServer.WRONG_CODE, ((ServiceErr) answer.value()).code);
        assertFalse(mgr.isLogin());
    }

    @Test
    public void wechatLoginSignsInThroughWeChatsAnswer() {
        Wait.Answer<Boolean> answer = startWeChatLogin();
        // A random identity gives a WeChat account the server has not seen, so the login creates
        // and registers a new user.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, server.wechatCode(UUID.randomUUID().toString()));
        assertTrue(answer.ok());
        assertTrue(mgr.isRegistered());
    }

    @Test
    public void wechatErrorReachesTheLoginListener() {
        Wait.Answer<Boolean> answer = startWeChatLogin();
        // A cancel carries no code. Its errCode itself becomes the listener's value, and no
        // session is created.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertFalse(answer.ok());
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, (int) answer.value());
        assertFalse(mgr.isLogin());
    }

    @Test
    public void wechatOfAnotherAccountAsksThenSwitchesToIt() {
        String identity = UUID.randomUUID().toString();
        // The identity first gets its own account (owner). It is then logged out and a guest is
        // signed in, so the later WeChat login finds the identity tied to a different account than
        // the current one.
        int owner = wechatLogin(identity);
        mgr.logout();
        signInAsGuest();

        Wait.Answer<Boolean> answer = startWeChatLogin();
        wechatAnswers(BaseResp.ErrCode.ERR_OK, server.wechatCode(identity));
        // The dialog is added asynchronously. The test waits for both the fragment and its
        // inflated view, because findViewById needs the view to exist.
        Wait.until(() -> {
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("BaseFragmentDialog");
            return dialog != null && dialog.getView() != null;
        });
        // Pressing agree switches the session to the owner's account, as the uid check below
        // shows, rather than keeping the guest.
        activity.getSupportFragmentManager().findFragmentByTag("BaseFragmentDialog").getView().findViewById(R.id.agree).performClick();
        assertTrue(answer.ok());
        assertEquals(owner, mgr.getUserinfo().uid);
    }

    @Test
    public void emailLoginSignsIn() {
        String email = UUID.randomUUID() + "@mail.example";
        // sendCode makes the server issue a code for the address directly; the client never
        // requests it here.
        server.sendCode(email);
        Wait.Answer<Boolean> answer = new Wait.Answer<>();
        mgr.emailLogin(email, server.lastCode(email), answer);
        assertTrue(answer.ok());
        assertTrue(mgr.isRegistered());
    }

    @Test
    public void googleLoginSignsInTheSameAccountAgain() throws Exception {
        String sub = UUID.randomUUID().toString();
        // others carries extra profile data sent along with the Google subject id. The same sub
        // and data are used for both logins.
        JSONObject others = new JSONObject().put("user", new JSONObject().put("name", "Li"));
        Wait.Answer<Boolean> first = new Wait.Answer<>();
        mgr.googleLogin(sub, others, first);
        assertTrue(first.ok());
        int uid = mgr.getUserinfo().uid;
        mgr.logout();

        Wait.Answer<Boolean> again = new Wait.Answer<>();
        mgr.googleLogin(sub, others, again);
        assertTrue(again.ok());
        // The second login answers false and lands on the same uid, so the sub alone identifies
        // the account.
        assertEquals(false, again.value());
        assertEquals(uid, mgr.getUserinfo().uid);
    }

    @Test
    public void boundWeChatAndPhoneSignInTheSameAccount() {
        int uid = signInByPhone(newPhone());
        String identity = UUID.randomUUID().toString();
        Wait.Answer<Boolean> wechat = new Wait.Answer<>();
        // Binds a new WeChat identity to the phone account that is signed in.
        mgr.bindWeixin(server.wechatCode(identity), wechat);
        assertTrue(wechat.ok());
        String phone = newPhone();
        Wait.Answer<Boolean> bound = new Wait.Answer<>();
        // A second, different phone number is bound with its own SMS code; the account already
        // holds the first number from sign-in.
        mgr.bindPhone(phone, smsCode(phone), bound);
        assertTrue(bound.ok());

        mgr.logout();
        // Each bound credential, the WeChat identity and the second phone, signs back in to the
        // original uid.
        assertEquals(uid, wechatLogin(identity));
        mgr.logout();
        assertEquals(uid, signInByPhone(phone));
    }

    @Test
    public void badSignatureIsRefused() {
        int uid = signInByPhone(newPhone());
        // Replacing the stored credential with a made-up value makes the next authenticated
        // request fail with NOT_SIGNED_IN.
        MainService.getInstance().updateCredential(uid, "forged");
        Wait.Answer<Boolean> info = new Wait.Answer<>();
        mgr.requestUserInfo(info);
        assertFalse(info.ok());
        assertEquals(AppServer.NOT_SIGNED_IN, ((ServiceErr) info.value()).code);
    }

    @Test
    public void logoutClearsTheCredentialAndVip() {
        signInByPhone(newPhone());
        // logout must clear the stored credential as well as the in-memory login and VIP flags, so
        // requestUserInfo afterwards has nothing to authenticate with.
        mgr.logout();
        assertFalse(MainService.getInstance().hasCredential());
        assertFalse(mgr.isLogin());
        assertFalse(mgr.isVIP());
        Wait.Answer<Boolean> info = new Wait.Answer<>();
        mgr.requestUserInfo(info);
        assertFalse(info.ok());
    }

    @Test
    public void feedbackAndAccountCancelReachTheServer() {
        int uid = signInByPhone(newPhone());
        Wait.Answer<Boolean> sent = new Wait.Answer<>();
        // Sends feedback text with a contact address. cancelAccount is then recorded on the server
        // as one more feedback entry, with a fixed marker text as its content and the caller's
        // uid.
        mgr.sendFeedback("扫描很慢", "me@mail.example", sent);
        assertTrue(sent.ok());
        Wait.Answer<Boolean> cancel = new Wait.Answer<>();
        mgr.cancelAccount(cancel);
        assertTrue(cancel.ok());

        List<JSONObject> feedback = server.feedback();
        // The last two server entries come from this test, in call order: the feedback first, then
        // the cancel request.
        JSONObject last = feedback.get(feedback.size() - 1);
        assertEquals("扫描很慢", feedback.get(feedback.size() - 2).optString("content"));
        assertEquals("###请求注销账号###", last.optString("content"));
        assertEquals(uid, last.optInt("uid"));
    }

    @Test
    public void shareLinkServesTheSharedContent() throws Exception {
        Wait.Answer<String> share = new Wait.Answer<>();
        mgr.generateShareInfo("识别结果：你好", share);
        assertTrue(share.ok());
        // generateShareInfo answers with a URL. Opening it returns exactly the shared text, read
        // as UTF-8 bytes.
        try (InputStream in = new URL(share.value()).openStream()) {
            assertEquals("识别结果：你好", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
