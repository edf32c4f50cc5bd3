// Stand-in server routes of the report module: ReportWorker's signed batch upload.
package com.torvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class ReportRoutes {

    private ReportRoutes() {
    }

    /**
     * POST sdk/report/upload: a JSON array of report events. CONTENT-MD5 must be the MD5 of the body and
     * Authorization the hex HMAC-SHA1, keyed with setting report.secret_key, of
     * "POST\n{CONTENT-MD5}\n{CONTENT-TYPE}\n{DATE}\n{cms-signature}" as received. Signed: {"code":0,"count":n};
     * otherwise status 401 with code -1.
     */
    static void register() {
        StubServer.route("/sdk/report/upload", request -> {
            String md5 = request.header("CONTENT-MD5");
            String text = "POST\n" + md5 + "\n" + request.header("CONTENT-TYPE") + "\n" + request.header("DATE")
                    + "\n" + request.header("cms-signature");
            String key = StubServer.setting("report.secret_key", "REPORT_SIGN_KEY_PLACEHOLDER");
            boolean signed = "hmac-sha1".equals(request.header("cms-signature"))
                    && hex(MessageDigest.getInstance("MD5").digest(request.body.getBytes(StandardCharsets.UTF_8)), 32)
                    .equals(md5)
                    && hmacSha1(key, text).equals(request.header("Authorization"));
            if (!signed) {
                return StubServer.Response.json(401, new JSONObject().put("code", -1).put("message", "bad signature"));
            }
            JSONArray events = new JSONArray(request.body.isEmpty() ? "[]" : request.body);
            return StubServer.Response.json(200, new JSONObject().put("code", 0).put("count", events.length()));
        });
    }

    private static String hmacSha1(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), 40);
    }

    /** Lower-case hex, left-padded with zeros to digits. */
    private static String hex(byte[] bytes, int digits) {
        return String.format("%0" + digits + "x", new BigInteger(1, bytes));
    }
}
