// Stand-in server routes of the push module: binding a device's push token to an alias (the game role) and
// removing that binding.
package com.torvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class PushRoutes {

    /** Per app_id and device_token, the alias bound to it. */
    private static final Map<String, String> aliases = new HashMap<>();

    private PushRoutes() {
    }

    /**
     * POST combo/postman/device/setAlias and delAlias, a JSON body {app_id, channel_id, device_token, ts, alias,
     * region, device_id, sign}. sign must be the lowercase hex HMAC-SHA256 of the other fields sorted by key as
     * "k=v&..." (nulls left out), keyed with the app_key of the app_id's environment in the settings asset
     * (setting push.config, default src/main/assets/combo_config.json); otherwise retcode -3 "sign error".
     * device_token, alias and region are required (-1). Setting push.retcode, when not 0, refuses every request
     * with that code. delAlias of an alias not bound to the device answers -2.
     */
    static void register() {
        StubServer.route("/combo/postman/device/setAlias", request -> {
            JSONObject body = request.json();
            StubServer.Response refused = refusal(body);
            if (refused != null) return refused;
            synchronized (aliases) {
                aliases.put(body.get("app_id") + "/" + body.getString("device_token"), body.getString("alias"));
            }
            return StubServer.ok(new JSONObject().put("alias", body.getString("alias")));
        });
        StubServer.route("/combo/postman/device/delAlias", request -> {
            JSONObject body = request.json();
            StubServer.Response refused = refusal(body);
            if (refused != null) return refused;
            String device = body.get("app_id") + "/" + body.getString("device_token");
            synchronized (aliases) {
                if (!body.getString("alias").equals(aliases.get(device))) {
                    return StubServer.result(-2, "alias not bound to this device", null);
                }
                aliases.remove(device);
            }
            return StubServer.ok(new JSONObject().put("alias", body.getString("alias")));
        });
    }

    /** The answer refusing the request, or null when it is taken. */
    private static StubServer.Response refusal(JSONObject body) throws Exception {
        int retcode = Integer.parseInt(StubServer.setting("push.retcode", "0"));
        if (retcode != 0) return StubServer.result(retcode, "alias service refused", null);
        for (String name : new String[]{"device_token", "alias", "region"}) {
            if (body.optString(name).isEmpty()) return StubServer.result(-1, "missing " + name, null);
        }
        TreeMap<String, Object> sorted = new TreeMap<>();
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("sign") && !body.isNull(key)) sorted.put(key, body.get(key));
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : sorted.entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        String key = appKey(body.opt("app_id"));
        if (key == null || !hmacSha256(key, text.toString()).equals(body.optString("sign"))) {
            return StubServer.result(-3, "sign error", null);
        }
        return null;
    }

    /** The app_key of the first environment with this app_id in the settings asset, or null. */
    private static String appKey(Object appId) throws Exception {
        String path = StubServer.setting("push.config", "src/main/assets/combo_config.json");
        JSONArray environments = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8))
                .getJSONArray("environments");
        for (int i = 0; i < environments.length(); i++) {
            JSONObject env = environments.getJSONObject(i);
            if (String.valueOf(env.opt("app_id")).equals(String.valueOf(appId))) return env.optString("app_key", null);
        }
        return null;
    }

    private static String hmacSha256(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }
}
