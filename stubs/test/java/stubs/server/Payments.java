/*
 * Keeps payment state in memory for the single shared instance, loaded once with the SKU list from
 * skus.json. Each paying call records an unpaid order and returns parameters signed with an MD5
 * over the sorted, URL-encoded fields and the merchant key. Orders become paid only through
 * confirm, which adds the SKU's units to the payer's quota and extends the payer's membership by
 * the SKU's days. The consume calls draw units from that per-uid quota and give them back.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * The stand-in server's payments: SKUs from skus.json, orders (paid only once the billing service confirms them),
 * the membership and consume quota a paid order gives. AppServer answers /pay/* and /consume/* through it.
 */
public final class Payments {
    public static final int OVER_QUOTA = 402;
    /** The app's WeChat id (its manifest's WX_APPID), the merchant's ids and its signing key. */
    private static final String WX_APPID = "wx0000000000000000";
    private static final String WX_PARTNER = "1900000109";
    private static final String ALI_APPID = "2021000000000000";
    private static final String MERCHANT_KEY = "stand-in-merchant-key";
    private static final long DAY = 86_400_000L;
    private static final Payments INSTANCE = new Payments();

    static Payments get() {
        return INSTANCE;
    }

    private static class Order {
        final AppServer.User user;
        /** Null for a Google Play order: its productId is Google's. */
        final JSONObject sku;
        /** The order as /pay/orderlist lists it. */
        final JSONObject info;

        Order(AppServer.User user, JSONObject sku, JSONObject info) {
            this.user = user;
            this.sku = sku;
            this.info = info;
        }
    }

    private final JSONArray skus;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** Per uid: {units granted, units used}. */
    private final Map<Integer, int[]> quotas = new HashMap<>();

    private Payments() {
        try (InputStream in = Payments.class.getResourceAsStream("skus.json")) {
            skus = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** /pay/skulist: the SKUs of the comma list ids, in its order. */
    JSONArray skuList(String ids) {
        JSONArray list = new JSONArray();
        for (String id : ids.split(",")) {
            JSONObject sku = sku(id);
            if (sku != null) {
                list.put(sku);
            }
        }
        return list;
    }

    /** The signed-in user's calls. */
    Object call(String path, AppServer.User me, Map<String, String> p) throws AppServer.Refused, JSONException {
        int[] quota = quotas.computeIfAbsent(me.uid, uid -> new int[2]);
        switch (path) {
            case "/pay/wxpay": {
                Order order = order(me, p, "wxpay");
                Map<String, String> req = new TreeMap<>();
                req.put("appid", WX_APPID);
                req.put("partnerid", WX_PARTNER);
                // The new order's own id is sent as prepayid, whereas WeChat Pay issues a prepay
                // id from its unified order call, which this stub never makes.
                req.put("prepayid", order.info.getString("orderid"));
                req.put("package", "Sign=WXPay");
                req.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                req.put("timestamp", Long.toString(order.info.getLong("ctime")));
                JSONObject params = new JSONObject(req);
                return params.put("sign", sign(joined(req)));
            }
            case "/pay/alipay":
            case "/pay/alipayzb": {
                Order order = order(me, p, path.substring("/pay/".length()));
                Map<String, String> req = new TreeMap<>();
                req.put("app_id", ALI_APPID);
                req.put("method", "alipay.trade.app.pay");
                req.put("out_trade_no", order.info.getString("orderid"));
                req.put("total_amount", order.sku.getString("price"));
                req.put("subject", order.sku.getString("title"));
                String content = joined(req);
                return content + "&sign=" + sign(content);
            }
            case "/pay/orderlist": {
                JSONArray list = new JSONArray();
                for (Order order : orders.values()) {
                    if (order.user == me) {
                        list.put(order.info);
                    }
                }
                return list;
            }
            case "/pay/googlesync": {
                // Google Play can't be asked here to verify them: they are recorded, unpaid.
                JSONArray sync = new JSONArray(p.get("orders"));
                for (int i = 0; i < sync.length(); i++) {
                    JSONObject o = sync.getJSONObject(i);
                    orders.putIfAbsent(o.getString("orderId"), new Order(me, null, AppServer.json("orderid", o.getString("orderId"),
                            "skuid", o.getString("productId"), "paytype", "google", "paid", false, "ctime", o.getLong("purchaseTime") / 1000)));
                }
                return null;
            }
            case "/consume/stat":
                return stat(quota);
            case "/consume/sku": {
                int num = Integer.parseInt(p.get("consume_num"));
                if (num <= 0) {
                    throw new AppServer.Refused(AppServer.WRONG_CODE);
                }
                if (quota[1] + num > quota[0]) {
                    throw new AppServer.Refused(OVER_QUOTA);
                }
                quota[1] += num;
                return stat(quota);
            }
            case "/consume/refund": {
                // The units go back to the quota bought with the SKU skuid.
                int num = Integer.parseInt(p.get("consume_num"));
                if (num <= 0 || num > quota[1] || !paidFor(me, p.get("skuid"))) {
                    throw new AppServer.Refused(AppServer.WRONG_CODE);
                }
                quota[1] -= num;
                return stat(quota);
            }
            default:
                throw new AppServer.Refused(AppServer.NO_SUCH_CALL);
        }
    }

    /** The billing service's confirmation that an order is paid: its payer gets the SKU's quota and membership days. */
    boolean confirm(String orderId) throws JSONException {
        Order order = orders.get(orderId);
        if (order == null || order.sku == null || order.info.getBoolean("paid")) {
            return false;
        }
        order.info.put("paid", true);
        quotas.computeIfAbsent(order.user.uid, uid -> new int[2])[0] += order.sku.getInt("quota");
        int days = order.sku.getInt("days");
        if (days > 0) {
            order.user.sku = order.sku;
            order.user.skuUntil = Math.max(order.user.skuUntil, System.currentTimeMillis()) + days * DAY;
        }
        return true;
    }

    /** Records an unpaid order for the SKU skuid at its price. */
    private Order order(AppServer.User me, Map<String, String> p, String paytype) throws AppServer.Refused {
        JSONObject sku = sku(p.get("skuid"));
        if (sku == null || !sku.optString("price").equals(p.get("price"))) {
            throw new AppServer.Refused(AppServer.WRONG_CODE);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        Order order = new Order(me, sku, AppServer.json("orderid", id, "skuid", sku.optInt("id"), "title", sku.optString("title"),
                "price", sku.optString("price"), "paytype", paytype, "paid", false, "ctime", System.currentTimeMillis() / 1000));
        orders.put(id, order);
        return order;
    }

    private boolean paidFor(AppServer.User me, String skuid) {
        for (Order order : orders.values()) {
            if (order.user == me && order.sku != null && order.info.optBoolean("paid") && skuid.equals(order.sku.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    private JSONObject sku(String id) {
        for (int i = 0; i < skus.length(); i++) {
            if (skus.optJSONObject(i).optString("id").equals(id)) {
                return skus.optJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject stat(int[] quota) {
        return AppServer.json("total", quota[0], "used", quota[1], "left", quota[0] - quota[1]);
    }

    /** k=v&... in key order, values URL-encoded, as the payment services take them. */
    private static String joined(Map<String, String> sorted) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            s.append(s.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return s.toString();
    }

    private static String sign(String content) {
        return AppServer.md5(content + "&key=" + MERCHANT_KEY).toUpperCase(Locale.US);
    }
}
