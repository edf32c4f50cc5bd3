// Stand-in server routes of the login module: the combo sign-in (verify), the client settings, red dots, price
// tiers, orders and the anti-addiction ping. Requests are signed with the environment's app key
// (src/main/assets/combo_config.json, found by app_id): lower-case hex HMAC-SHA256 of the key-sorted "k=v&..." pairs.
package com.torvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class LoginRoutes {

    private static final AtomicLong orders = new AtomicLong();

    private LoginRoutes() {
    }

    /**
     * Settings: login.retcode / login.message make the sign-in fail with that code (-108 is a refusal the client
     * shows); login.account_type (1), login.heartbeat (false: no anti-addiction ping); login.fatigue.durations
     * (minutes, comma-separated; none: no fatigue reminder), login.fatigue.reset_point (seconds after midnight,
     * 14400); login.protocol (true), login.qr_enabled (false), login.log_level (INFO), login.announce_url (""),
     * login.push_alias_type (1), login.announce_pic (false); login.red_dot ("content_id:type:min_level,...");
     * login.tiers ("tier_id:price in cents of CNY,...") and login.rate.CUR (cents of CUR per 100 cents of CNY;
     * CNY 100, USD 14, JPY 2100); login.order.retcode (a refused order); login.ping.limit (seconds of play after
     * which the ping answers banned; 0 never), login.ping.interval (seconds, 300).
     */
    static void register() {
        // POST combo/granter/login/v2/login {app_id, channel_id, device, data:"{uid, token|session, guest,
        // is_new_register}", sign}: the combo account of the channel's uid.
        StubServer.route("/combo/granter/login/v2/login", request -> {
            JSONObject body = request.json();
            String key = appKey(body.optLong("app_id"));
            if (key == null) return StubServer.result(-1, "unknown app_id " + body.opt("app_id"), null);
            if (!sign(body, key).equals(body.optString("sign"))) return StubServer.result(-1, "sign error", null);
            int retcode = Integer.parseInt(StubServer.setting("login.retcode", "0"));
            if (retcode != 0) {
                return StubServer.result(retcode, StubServer.setting("login.message", "login refused"), null);
            }
            JSONObject account = new JSONObject(body.optString("data", "{}"));
            String uid = account.optString("uid");
            String token = account.optString("token", account.optString("session"));
            if (uid.isEmpty() || token.isEmpty()) return StubServer.result(-101, "uid and token required", null);
            JSONObject data = new JSONObject()
                    .put("open_id", uid)
                    .put("combo_token", comboToken(key, uid))
                    .put("account_type", Integer.parseInt(StubServer.setting("login.account_type", "1")))
                    .put("heartbeat", Boolean.parseBoolean(StubServer.setting("login.heartbeat", "false")))
                    .put("data", new JSONObject().put("guest", account.optBoolean("guest"))
                            .put("is_new_register", account.optBoolean("is_new_register")).toString());
            String durations = StubServer.setting("login.fatigue.durations", "");
            if (!durations.isEmpty()) {
                JSONArray minutes = new JSONArray();
                for (String minute : durations.split(",")) minutes.put(Long.parseLong(minute.trim()));
                data.put("fatigue_remind", new JSONObject().put("durations", minutes).put("nickname", "player" + uid)
                        .put("reset_point", Long.parseLong(StubServer.setting("login.fatigue.reset_point", "14400"))));
            }
            return StubServer.ok(data);
        });
        // GET combo/granter/api/getConfig?app_id&channel_id&client_type: the client settings of a known app.
        StubServer.route("/combo/granter/api/getConfig", request -> {
            if (appKey(Long.parseLong(request.param("app_id", "0"))) == null) {
                return StubServer.result(-1, "unknown app_id " + request.param("app_id", ""), null);
            }
            return StubServer.ok(new JSONObject()
                    .put("protocol", Boolean.parseBoolean(StubServer.setting("login.protocol", "true")))
                    .put("qr_enabled", Boolean.parseBoolean(StubServer.setting("login.qr_enabled", "false")))
                    .put("log_level", StubServer.setting("login.log_level", "INFO"))
                    .put("announce_url", StubServer.setting("login.announce_url", ""))
                    .put("push_alias_type", Integer.parseInt(StubServer.setting("login.push_alias_type", "1")))
                    .put("disable_ysdk_guard", true)
                    .put("enable_announce_pic_popup", Boolean.parseBoolean(StubServer.setting("login.announce_pic", "false"))));
        });
        // POST combo/red_dot/list {game_biz, player_level, region, uid}: each red dot, displayed once the role has
        // its level.
        StubServer.route("/combo/red_dot/list", request -> {
            JSONObject body = request.json();
            if (body.optString("game_biz").isEmpty() || body.optLong("uid") <= 0) {
                return StubServer.result(-1, "game_biz and uid required", null);
            }
            JSONArray infos = new JSONArray();
            for (String dot : StubServer.setting("login.red_dot", "1:1:1,2:2:20").split(",")) {
                String[] f = dot.trim().split(":");
                infos.put(new JSONObject().put("content_id", Integer.parseInt(f[0]))
                        .put("red_point_type", Integer.parseInt(f[1]))
                        .put("display", body.optInt("player_level") >= Integer.parseInt(f[2])));
            }
            return StubServer.ok(new JSONObject().put("infos", infos));
        });
        // POST mdk/shopwindow/shopwindow/listPriceTier {currency}: the tiers priced in that currency.
        StubServer.route("/mdk/shopwindow/shopwindow/listPriceTier", request -> {
            String currency = request.json().optString("currency");
            if (rate(currency) <= 0) return StubServer.result(-1, "unsupported currency " + currency, null);
            JSONArray tiers = new JSONArray();
            for (String tier : StubServer.setting("login.tiers", "Tier_1:600,Tier_2:3000,Tier_3:9800").split(",")) {
                String[] f = tier.trim().split(":");
                JSONObject price = new JSONObject().put("enable", 1).put("country", country(currency))
                        .put("currency", currency).put("price", String.valueOf(price(Long.parseLong(f[1]), currency)))
                        .put("symbol", symbol(currency));
                tiers.put(new JSONObject().put("tier_id", f[0]).put("t_price", new JSONArray().put(price)));
            }
            return StubServer.ok(new JSONObject().put("suggest_currency", currency).put("tiers", tiers));
        });
        // POST combo/cashier/cashier/createOrder {who{channel_id, account, token}, order{...}, special_info?, sign}:
        // an order of the signed-in account (sign over the order); the amount is the tier's price when one is named.
        StubServer.route("/combo/cashier/cashier/createOrder", request -> {
            JSONObject body = request.json();
            JSONObject who = body.optJSONObject("who");
            JSONObject order = body.optJSONObject("order");
            if (who == null || order == null) return StubServer.result(-1, "who and order required", null);
            String key = appKey(order.optLong("app_id"));
            if (key == null) return StubServer.result(-1, "unknown app_id " + order.opt("app_id"), null);
            if (!sign(order, key).equals(body.optString("sign"))) return StubServer.result(-1, "sign error", null);
            if (!comboToken(key, who.optString("account")).equals(who.optString("token"))) {
                return StubServer.result(-100, "combo token invalid", null);
            }
            int retcode = Integer.parseInt(StubServer.setting("login.order.retcode", "0"));
            if (retcode != 0) return StubServer.result(retcode, "order refused", null);
            long amount = order.optLong("amount");
            String tier = order.optString("price_tier");
            for (String t : StubServer.setting("login.tiers", "Tier_1:600,Tier_2:3000,Tier_3:9800").split(",")) {
                String[] f = t.trim().split(":");
                if (f[0].equals(tier)) amount = price(Long.parseLong(f[1]), order.optString("currency"));
            }
            if (amount <= 0) return StubServer.result(-1, "amount must be positive", null);
            String orderNo = order.optLong("app_id") + "" + (1000000 + orders.incrementAndGet());
            String encoded = Base64.getEncoder().encodeToString(("order_no=" + orderNo + "&goods_id="
                    + order.optString("goods_id") + "&amount=" + amount).getBytes(StandardCharsets.UTF_8));
            return StubServer.ok(new JSONObject().put("order_no", orderNo).put("amount", String.valueOf(amount))
                    .put("currency", order.optString("currency")).put("account", order.optString("account"))
                    .put("foreign_serial", tier.isEmpty() ? orderNo : tier).put("encode_order", encoded));
        });
        // POST combo/guard/api/ping2 {app_id, channel_id, client_type, combo_token, open_id, device_id, role, time}:
        // the next ping's interval, and banned once the session's play time reaches the limit.
        StubServer.route("/combo/guard/api/ping2", request -> {
            JSONObject body = request.json();
            String key = appKey(body.optLong("app_id"));
            if (key == null || !comboToken(key, body.optString("open_id")).equals(body.optString("combo_token"))) {
                return StubServer.result(-100, "combo token invalid", null);
            }
            long limit = Long.parseLong(StubServer.setting("login.ping.limit", "0"));
            boolean banned = limit > 0 && body.optLong("time") >= limit;
            JSONObject data = new JSONObject()
                    .put("interval", Integer.parseInt(StubServer.setting("login.ping.interval", "300")))
                    .put("banned", banned);
            if (banned) {
                data.put("msg", new JSONObject().put("title", "play time")
                        .put("content", "played " + body.optLong("time") + " s of " + limit + " s allowed"));
            }
            return StubServer.ok(data);
        });
    }

    /** The app key of the environment with this app id in the settings asset, or null. */
    private static String appKey(long appId) throws Exception {
        File file = new File(StubServer.setting("login.config", "src/main/assets/combo_config.json"));
        JSONArray environments = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getJSONArray("environments");
        for (int i = 0; i < environments.length(); i++) {
            JSONObject env = environments.getJSONObject(i);
            if (env.optLong("app_id") == appId) return env.getString("app_key");
        }
        return null;
    }

    /** The request signature: HMAC-SHA256 of the key-sorted "k=v&..." pairs (sign and nulls left out). */
    private static String sign(JSONObject fields, String key) throws Exception {
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> it = fields.keys(); it.hasNext(); ) {
            String name = it.next();
            if (!name.equals("sign") && !fields.isNull(name)) sorted.put(name, fields.get(name));
        }
        StringBuilder text = new StringBuilder();
        for (java.util.Map.Entry<String, Object> e : sorted.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        return hmac(key, text.toString());
    }

    /** The combo token of an account: derived from its uid with the app key, so every route can check it. */
    private static String comboToken(String key, String uid) throws Exception {
        return hmac(key, "combo_token:" + uid).substring(0, 32);
    }

    private static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return String.format("%064x", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }

    /** Cents of the currency per 100 cents of CNY; 0 for a currency the shop does not sell in. */
    private static long rate(String currency) {
        String def = currency.equals("CNY") ? "100" : currency.equals("USD") ? "14" : currency.equals("JPY") ? "2100" : "0";
        return Long.parseLong(StubServer.setting("login.rate." + currency, def));
    }

    private static long price(long cny, String currency) {
        return cny * rate(currency) / 100;
    }

    private static String country(String currency) {
        return currency.length() == 3 ? currency.substring(0, 2) : "";
    }

    private static String symbol(String currency) {
        return currency.equals("USD") ? "$" : currency.equals("CNY") || currency.equals("JPY") ? "¥" : currency;
    }
}
