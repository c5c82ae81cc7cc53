/*
 * Robolectric tests of PayMgr and the VIP state it drives in MainMgr. They cover order creation
 * for WeChat Pay and Alipay, SKU loading, the combined sign-in-and-pay flows, quota use and Google
 * Play orders. The static Billing.paying flag decides whether the test billing marks an order
 * paid. WeChatApp plays the WeChat app: it reads the app's outgoing request and posts a response
 * through the entry activities. @Before signs out and turns off both automatic login and paying,
 * so each test switches on only what it needs.
 */
package com.priratra.globallibs.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.priratra.enlibs.GoogleLogin;
import com.priratra.enlibs.GooglePay;
import com.priratra.globallibs.R;
import com.priratra.globallibs.constant.AppConstants;
import com.priratra.globallibs.entity.GoogleOrderInfoEntity;
import com.priratra.globallibs.entity.ServiceErr;
import com.priratra.globallibs.event.AppEvent;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velritec.scanner.wxapi.WXEntryActivity;
import com.velritec.scanner.wxapi.WXPayEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

import stubs.server.AppServer;
import stubs.server.Billing;
import stubs.server.Payments;
import testutil.Wait;
import testutil.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private final AppServer server = AppServer.get();
    private final MainMgr mgr = MainMgr.getInstance();
    private final PayMgr pay = PayMgr.getInstance();
    private AppCompatActivity activity;

    @Before
    public void signedOutAndUnpaid() {
        mgr.logout();
        mgr.needAutoLogin = false;
        Billing.paying = false;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static String newPhone() {
        // Same scheme as the account tests: 13000000000 plus the clock's nanoTime modulo one
        // billion.
        return String.valueOf(13_000_000_000L + System.nanoTime() % 1_000_000_000L);
    }

    private void signIn() {
        String phone = newPhone();
        server.sendCode(phone);
        Wait.Answer<Boolean> in = new Wait.Answer<>();
        // Signs in with a server-issued code through MainMgr.phoneLogin, giving a registered user
        // who has not paid.
        mgr.phoneLogin(phone, server.lastCode(phone), in);
        assertTrue(in.ok());
    }

    private JSONArray orders() {
        Wait.Answer<JSONObject> list = new Wait.Answer<>();
        pay.getCListOrder(list);
        assertTrue(list.ok());
        // The orders are under the reply's data key, in creation order, as the index checks below
        // rely on.
        return list.<JSONObject>value().optJSONArray("data");
    }

    private Wait.Answer<Boolean> aliPay2Bind(String price, String skuid) {
        Wait.Answer<Boolean> answer = new Wait.Answer<>();
        // Uses the ALIPAY_GAMA channel with the given price and SKU id.
        pay.aliPay2Bind(activity, AppConstants.ALIPAY_GAMA, price, skuid, answer);
        return answer;
    }

    /** Plays WeChat's app: an answer (ERR_OK until set) to the app's pay request. */
    private static PayResp payAnswer() {
        PayReq req = new PayReq();
        req.fromBundle(WeChatApp.request());
        PayResp resp = new PayResp();
        // Echoing the request's prepayId ties the response to the order the app created.
        resp.prepayId = req.prepayId;
        return resp;
    }

    /** Plays WeChat's app on the app's pay request: its billing service pays the order, or the user cancels. */
    private static void wechatPays() {
        PayResp resp = payAnswer();
        // Billing.pay settles the order by its prepay id and reports whether it was paid, which
        // follows Billing.paying. An unpaid order is answered as a user cancel.
        resp.errCode = Billing.pay(resp.prepayId) ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        WeChatApp.answers(resp, WXPayEntryActivity.class);
    }

    private Wait.Answer<Boolean> wxBind2Pay() {
        WeChatApp.install(activity);
        Wait.Answer<Boolean> answer = new Wait.Answer<>();
        // Fixed price 18.00 for SKU 101. The server refuses a price that does not match the SKU,
        // as the 0.01 case below shows.
        pay.wxBind2Pay(activity, "18.00", "101", answer);
        return answer;
    }

    // Orders and SKUs

    @Test
    public void ordersAreRecordedWithWhatThePayAppsRead() throws Exception {
        signIn();
        Wait.Answer<JSONObject> wx = new Wait.Answer<>();
        pay.wxPay("18.00", "101", wx);
        assertTrue(wx.ok());
        for (String key : new String[]{"appid", "partnerid", "prepayid", "package", "noncestr", "timestamp", "sign"}) {
            // Every field the WeChat pay request needs must be non-empty in the reply.
            assertFalse(key, wx.<JSONObject>value().optString(key).isEmpty());
        }
        Wait.Answer<JSONObject> ali = new Wait.Answer<>();
        pay.aliPay(AppConstants.ALIPAY_GAMA, "6.00", "201", ali);
        assertTrue(ali.ok());
        Wait.Answer<JSONObject> zb = new Wait.Answer<>();
        pay.aliPay(AppConstants.ALIPAY_ZHANGBEI, "6.00", "201", zb);
        assertTrue(zb.ok());
        Wait.Answer<JSONObject> wrongPrice = new Wait.Answer<>();
        pay.wxPay("0.01", "101", wrongPrice);
        // The refused price creates no order, so only three are listed below.
        assertFalse(wrongPrice.ok());

        JSONArray orders = orders();
        assertEquals(3, orders.length());
        // For WeChat the prepay id is the order id. The Alipay order string contains out_trade_no
        // with the order id, and the ZHANGBEI channel is recorded with paytype alipayzb.
        assertEquals(wx.<JSONObject>value().getString("prepayid"), orders.getJSONObject(0).getString("orderid"));
        assertTrue(ali.<JSONObject>value().getString("data").contains("out_trade_no=" + orders.getJSONObject(1).getString("orderid")));
        assertEquals("alipayzb", orders.getJSONObject(2).getString("paytype"));
        assertFalse(orders.getJSONObject(0).getBoolean("paid"));
    }

    @Test
    public void skusComeFromTheServer() {
        // Clearing the cached list makes initSku load from the server.
        pay.skuList = null;
        Wait.Answer<Boolean> loaded = new Wait.Answer<>();
        pay.initSku(new int[]{101, 201, 102}, loaded);
        assertTrue(loaded.ok());
        // Three SKU ids were requested, getSkuList(1) holds two of them, and an id that is not
        // loaded gives null.
        assertEquals(2, pay.getSkuList(1).size());
        assertEquals("6.00", pay.getSkuInfo(201).price);
        assertNull(pay.getSkuInfo(999));
    }

    // WeChat Pay

    @Test
    public void wxBind2PaySignsInThroughWeChatThenPays() {
        Billing.paying = true;
        // With no one signed in, wxBind2Pay first asks WeChat to sign in. The test reads that
        // request, answers it with a code for a new identity, and then answers the pay request
        // that follows.
        Wait.Answer<Boolean> answer = wxBind2Pay();
        WeChatApp.request();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.code = server.wechatCode(UUID.randomUUID().toString());
        WeChatApp.answers(auth, WXEntryActivity.class);
        wechatPays();
        assertTrue(answer.ok());
        assertTrue(mgr.isRegistered());
        assertTrue(mgr.isVIP());
        // The bought SKU is stored on the user, with its title from the server.
        assertEquals("月度会员", mgr.getUserinfo().skuInfo.title);
    }

    @Test
    public void wechatUserCancelIsAFailureAndLeavesVipOff() {
        signIn();
        Wait.Answer<Boolean> answer = wxBind2Pay();
        // Billing.paying is off, so wechatPays answers ERR_USER_CANCEL. That code becomes the
        // listener's value, and VIP stays off.
        wechatPays();
        assertFalse(answer.ok());
        assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, (int) answer.value());
        assertFalse(mgr.isVIP());
    }

    @Test
    public void wechatSuccessTheServerDidNotConfirmLeavesVipOff() {
        signIn();
        Wait.Answer<Boolean> answer = wxBind2Pay();
        // WeChat reports success, but Billing never paid the order. The answer succeeds, yet VIP
        // stays off.
        WeChatApp.answers(payAnswer(), WXPayEntryActivity.class);
        assertTrue(answer.ok());
        assertFalse(mgr.isVIP());
    }

    // Alipay

    @Test
    public void aliPay2BindPaysAndRefreshesTheUser() {
        signIn();
        Billing.paying = true;
        assertTrue(aliPay2Bind("128.00", "102").ok());
        // The user is refreshed after payment, so VIP is on and the skuInfo id is 102.
        assertTrue(mgr.isVIP());
        assertEquals(102, mgr.getUserinfo().skuInfo.id);
    }

    @Test
    public void alipayUnpaidIsAFailureAndLeavesVipOff() throws Exception {
        signIn();
        Wait.Answer<Boolean> answer = aliPay2Bind("18.00", "101");
        assertFalse(answer.ok());
        // The unpaid Alipay answer fails with 6001 as its value, and the order stays unpaid on the
        // server.
        assertEquals(6001, (int) answer.value());
        assertFalse(mgr.isVIP());
        assertFalse(orders().getJSONObject(0).getBoolean("paid"));
    }

    @Test
    public void unregisteredAlipayPayerIsOfferedPhoneBinding() {
        // needAutoLogin lets the flow sign in a guest before paying. The payer is not registered,
        // so a dialog offers phone binding.
        mgr.needAutoLogin = true;
        Billing.paying = true;
        Wait.Answer<Boolean> answer = aliPay2Bind("18.00", "101");
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(mgr.isRegistered());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String phone = newPhone();
        ((EditText) dialog.findViewById(R.id.edit_phone)).setText(phone);
        dialog.findViewById(R.id.btn_getvcode).performClick();
        // The code request from the dialog runs asynchronously, so the test waits until the server
        // has issued a code for this phone.
        Wait.until(() -> server.lastCode(phone) != null);
        ((EditText) dialog.findViewById(R.id.edit_vcode)).setText(server.lastCode(phone));
        ((CompoundButton) dialog.findViewById(R.id.rb_login_page)).setChecked(true);
        dialog.findViewById(R.id.btn_login).performClick();
        // Once the phone is bound, the payment goes through and the user is both registered and
        // VIP.
        assertTrue(answer.ok());
        assertTrue(mgr.isRegistered());
        assertTrue(mgr.isVIP());
    }

    // Quota

    @Test
    public void consumeCountsAgainstThePaidQuotaAndRefundsGiveBack() {
        signIn();
        Billing.paying = true;
        // Buying SKU 201 grants a quota of 100. Using 30 and then refunding 10 leaves 100 - 30 +
        // 10 = 80.
        assertTrue(aliPay2Bind("6.00", "201").ok());
        Wait.Answer<JSONObject> consumed = new Wait.Answer<>();
        // The amount is passed as a string.
        pay.consumeSku("30", consumed);
        assertTrue(consumed.ok());
        Wait.Answer<JSONObject> refunded = new Wait.Answer<>();
        pay.consumeRefund("10", "201", refunded);
        assertTrue(refunded.ok());
        Wait.Answer<JSONObject> stat = new Wait.Answer<>();
        pay.GetConsumeStat(stat);
        assertTrue(stat.ok());
        assertEquals(100, stat.<JSONObject>value().optInt("total"));
        assertEquals(80, stat.<JSONObject>value().optInt("left"));
    }

    @Test
    public void consumePastTheQuotaIsRefused() {
        signIn();
        Wait.Answer<JSONObject> consumed = new Wait.Answer<>();
        pay.consumeSku("1", consumed);
        assertFalse(consumed.ok());
        // With no purchase there is no quota, so even 1 is refused with Payments.OVER_QUOTA.
        assertEquals(Payments.OVER_QUOTA, ((ServiceErr) consumed.value()).code);
    }

    // Google Play (empty stand-ins in this build)

    @Test
    public void googleBillingStartsOnAppInitWithItsEmptyStandIns() {
        GoogleMgr google = GoogleMgr.getInstance();
        // init receives the login and pay clients and the product ids. Sending AppEvent 100 by
        // hand and idling the main looper runs the billing start that waits for app init.
        google.init(GoogleLogin.getInstance(), GooglePay.getInstance(), false, new String[]{"scan_pro"}, new String[]{"vip_month"});
        AppEvent.getInstance().send(100);
        shadowOf(Looper.getMainLooper()).idle();
        google.buySku(activity, "vip_month");
        // Buying does not produce a Google VIP.
        assertNull(google.getGoogleVIP());
    }

    @Test
    public void googleOrdersAreSentToTheServerUnverified() throws Exception {
        signIn();
        GoogleOrderInfoEntity order = new GoogleOrderInfoEntity();
        order.orderId = "GPA." + UUID.randomUUID();
        order.productId = "vip_month";
        order.purchaseToken = UUID.randomUUID().toString();
        order.purchaseTime = System.currentTimeMillis();
        order.isSub = true;
        Wait.Answer<Boolean> synced = new Wait.Answer<>();
        // The purchase is built locally and synced. The server stores it under the Google order id
        // but leaves it unpaid, so the user does not become VIP.
        pay.syncGoogleOrder(order, synced);
        assertTrue(synced.ok());
        assertEquals(order.orderId, orders().getJSONObject(0).getString("orderid"));
        assertFalse(orders().getJSONObject(0).getBoolean("paid"));
        assertFalse(mgr.isVIP());
    }
}
