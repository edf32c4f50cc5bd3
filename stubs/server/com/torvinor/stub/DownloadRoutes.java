// Stand-in for the hosts that serve a game's download files (the game passes their URLs in its download tasks):
// GET .../download/file?name=N&size=S answers S bytes of a pattern computed from N (see bytes); a "Range: bytes=F-"
// header gets the bytes from F on (206), F past the end gets 416, a missing or bad size 400. Setting
// download.delay_ms holds each answer that long, so a session or test can act while a download runs.
package com.torvinor.stub;

import org.json.JSONObject;

public final class DownloadRoutes {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";

    private DownloadRoutes() {
    }

    static void register() {
        StubServer.route("/download/file", request -> {
            Thread.sleep(Long.parseLong(StubServer.setting("download.delay_ms", "0")));
            int size;
            try {
                size = Integer.parseInt(request.param("size", ""));
            } catch (NumberFormatException e) {
                size = -1;
            }
            if (size < 0) {
                return StubServer.Response.json(400, new JSONObject().put("retcode", -1).put("message", "size missing"));
            }
            String content = bytes(request.param("name", ""), size);
            String range = request.header("Range");
            if (range == null || !range.startsWith("bytes=")) {
                return new StubServer.Response(200, "application/octet-stream", content);
            }
            int from = Integer.parseInt(range.substring("bytes=".length()).split("-")[0]);
            if (from >= size) {
                return StubServer.Response.json(416, new JSONObject().put("retcode", -1).put("message", "range past " + size));
            }
            return new StubServer.Response(206, "application/octet-stream", content.substring(from));
        });
    }

    /** The file named name, size bytes long: letters and digits running from a start the name picks. */
    public static String bytes(String name, int size) {
        int start = Math.floorMod(name.hashCode(), ALPHABET.length());
        StringBuilder out = new StringBuilder(size);
        for (int i = 0; i < size; i++) out.append(ALPHABET.charAt((start + i * 7) % ALPHABET.length()));
        return out.toString();
    }
}
