// Stand-in server routes of the user agreement: the version check, the marketing agreements and the agreement pages.
package com.torvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class UaRoutes {

    /** Per uid, the marketing agreement answer last posted: {version, status}. */
    private static final Map<String, JSONObject> marketing = new HashMap<>();

    private UaRoutes() {
    }

    /**
     * Settings: ua.major / ua.minimum, the current agreement version (1.0; 0.0 means there is none to accept), and
     * ua.retcode, which makes the version check fail with that code;
     * ua.marketing.id / ua.marketing.version / ua.marketing.title, the current marketing agreement
     * (ua.marketing.enable "false" offers none).
     */
    static void register() {
        // GET combo/granter/api/compareProtocolVersion?app_id&language&major&minimum&channel_id: the version the
        // client holds against the current one; modified when they differ.
        StubServer.route("/combo/granter/api/compareProtocolVersion", request -> {
            int retcode = Integer.parseInt(StubServer.setting("ua.retcode", "0"));
            if (retcode != 0) return StubServer.result(retcode, "version check refused", null);
            long major = Long.parseLong(StubServer.setting("ua.major", "1"));
            long minimum = Long.parseLong(StubServer.setting("ua.minimum", "0"));
            boolean modified = Long.parseLong(request.param("major", "0")) != major
                    || Long.parseLong(request.param("minimum", "0")) != minimum;
            String page = "http://" + request.header("Host") + "/account/?type=sdk#/about/";
            JSONObject protocol = new JSONObject()
                    .put("app_id", Long.parseLong(request.param("app_id", "0")))
                    .put("id", major * 1000 + minimum)
                    .put("language", request.param("language", ""))
                    .put("major", major)
                    .put("minimum", minimum)
                    .put("priv_proto", page + "privacyInGame")
                    .put("user_proto", page + "userAgreementInGame")
                    .put("create_time", 1700000000L + major * 86400 + minimum);
            return StubServer.ok(new JSONObject().put("modified", modified).put("protocol", protocol));
        });
        // GET mdk/agreement/api/getAgreementInfos?uid&token&country_code: the marketing agreement, with what this
        // uid last answered (user_status) and why to ask (show_dialog_reason: NEW_AGREEMENT never asked,
        // AGREEMENT_UPDATE answered an older version, "" up to date).
        StubServer.route("/mdk/agreement/api/getAgreementInfos", request -> {
            String uid = request.param("uid", "");
            if (uid.isEmpty() || request.param("token", "").isEmpty()) {
                return StubServer.result(-100, "uid and token required", null);
            }
            JSONArray agreements = new JSONArray();
            if (!"false".equals(StubServer.setting("ua.marketing.enable", "true"))) {
                int id = Integer.parseInt(StubServer.setting("ua.marketing.id", "1"));
                int version = Integer.parseInt(StubServer.setting("ua.marketing.version", "1"));
                JSONObject answered;
                synchronized (marketing) {
                    answered = marketing.get(uid);
                }
                String reason = answered == null ? "NEW_AGREEMENT"
                        : answered.getInt("version") < version ? "AGREEMENT_UPDATE" : "";
                agreements.put(new JSONObject()
                        .put("agreement_id", id)
                        .put("agreement_version", version)
                        .put("title", StubServer.setting("ua.marketing.title", "Marketing Messages"))
                        .put("content_url", "http://" + request.header("Host") + "/agreement/marketing?id=" + id
                                + "&version=" + version + "&country=" + request.param("country_code", ""))
                        .put("user_status", answered == null ? "" : answered.getString("status"))
                        .put("show_dialog_reason", reason));
            }
            return StubServer.ok(new JSONObject().put("marketing_agreements", agreements));
        });
        // POST mdk/agreement/api/operateAgreement {agreement_id, agreement_version, operation ACCEPT|DENY, token,
        // uid}: records the uid's answer to the current marketing agreement.
        StubServer.route("/mdk/agreement/api/operateAgreement", request -> {
            JSONObject body = request.json();
            String uid = body.optString("uid");
            String operation = body.optString("operation");
            String status = "ACCEPT".equals(operation) ? "ACCEPTED" : "DENY".equals(operation) ? "DENIED" : null;
            if (uid.isEmpty() || body.optString("token").isEmpty() || status == null) {
                return StubServer.result(-1, "uid, token and operation ACCEPT or DENY required", null);
            }
            if (body.optInt("agreement_id") != Integer.parseInt(StubServer.setting("ua.marketing.id", "1"))) {
                return StubServer.result(-1, "no agreement " + body.optString("agreement_id"), null);
            }
            synchronized (marketing) {
                marketing.put(uid, new JSONObject().put("version", body.optInt("agreement_version")).put("status", status));
            }
            return StubServer.ok(new JSONObject().put("uid", uid).put("user_status", status));
        });
        // The agreement pages (UADomain: <user domain>?type=sdk#/about/<page>?app_id&lang&channel_id&biz). The fragment
        // never reaches the server: the page's script shows the document it names, of the current version.
        StubServer.route("/account/", request -> new StubServer.Response(200, "text/html; charset=utf-8",
                page("Agreements v" + StubServer.setting("ua.major", "1") + "." + StubServer.setting("ua.minimum", "0"),
                        "<p id=\"doc\"></p><script>document.getElementById('doc').textContent ="
                                + " location.hash.replace(/^#\\/about\\//, '').split('?')[0];</script>")));
        // A marketing agreement's page (content_url).
        StubServer.route("/agreement/marketing", request -> new StubServer.Response(200, "text/html; charset=utf-8",
                page("Marketing agreement " + request.param("id", "") + " v" + request.param("version", ""),
                        "<p>" + StubServer.setting("ua.marketing.title", "Marketing Messages") + "</p>")));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                + "</body></html>";
    }
}
