// The stand-in server's web pages for the SDK's web views, and the web views' precache config.
package com.torvinor.stub;

import static com.torvinor.stub.StubServer.ok;
import static com.torvinor.stub.StubServer.route;
import static com.torvinor.stub.StubServer.setting;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.Map;

final class WebRoutes {

    private WebRoutes() {
    }

    static void register() {
        // Any <name>.html page: a page titled by its query's "title" (else the name) listing the query; its query's
        // "to" makes it move on at once to that URL (a meta refresh). The names in setting web.missing
        // (comma-separated, default "missing") are pages that do not exist: 404.
        route(".html", request -> {
            String name = request.path.substring(request.path.lastIndexOf('/') + 1, request.path.length() - 5);
            if (Arrays.asList(setting("web.missing", "missing").split(",")).contains(name)) {
                return new StubServer.Response(404, "text/html; charset=utf-8",
                        "<html><body><h1>404</h1><p>" + escape(name) + ".html is not here</p></body></html>");
            }
            Map<String, String> query = request.params();
            StringBuilder page = new StringBuilder("<html><head><title>")
                    .append(escape(query.getOrDefault("title", name))).append("</title>");
            if (query.containsKey("to")) {
                page.append("<meta http-equiv=\"refresh\" content=\"0;url=").append(escape(query.get("to"))).append("\">");
            }
            page.append("</head><body><h1>").append(escape(name)).append("</h1>");
            for (Map.Entry<String, String> e : query.entrySet()) {
                page.append("<p>").append(escape(e.getKey())).append(" = ").append(escape(e.getValue())).append("</p>");
            }
            return new StubServer.Response(200, "text/html; charset=utf-8", page.append("</body></html>").toString());
        });
        // The web views' precache config of a game biz: whether to precache (setting web.precache, default true)
        // and the preload page (setting web.preload_url, default this server's web/sw.html).
        route("/combo/box/api/config/sw/precache", request -> ok(new JSONObject()
                .put("biz", request.param("biz", "")).put("client", request.param("client", ""))
                .put("vals", new JSONObject()
                        .put("enable", Boolean.parseBoolean(setting("web.precache", "true")))
                        .put("url", setting("web.preload_url", StubServer.baseUrl() + "web/sw.html")))));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
