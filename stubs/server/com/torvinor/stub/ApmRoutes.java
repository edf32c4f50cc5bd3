// Stand-in server routes of the performance monitor's log-upload hosts (settings log_upload, log_upload_dev,
// log_upload_os): the startup report, crash records and game logs, each posted as a JSON array of events.
package com.torvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class ApmRoutes {

    private ApmRoutes() {
    }

    static void register() {
        // Answers how many events it took, their names and how many carried a dump (a crash record); setting
        // apm.status (an HTTP status other than 200) makes it refuse them.
        StubServer.route("/apm/upload", request -> {
            JSONArray events = new JSONArray(request.body.isEmpty() ? "[]" : request.body);
            int status = Integer.parseInt(StubServer.setting("apm.status", "200"));
            if (status != 200) {
                return StubServer.Response.json(status, new JSONObject().put("retcode", -1)
                        .put("message", "apm upload refused " + events.length() + " events"));
            }
            JSONArray names = new JSONArray();
            int dumps = 0;
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                names.put(event.optString("eventName"));
                if (event.has("dump")) dumps++;
            }
            return StubServer.ok(new JSONObject().put("count", events.length()).put("events", names).put("dumps", dumps));
        });
    }
}
