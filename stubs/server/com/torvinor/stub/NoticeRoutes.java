// Stand-in server routes of the notice module: the pop-up pictures of a role (listed, consumed, and the pictures
// themselves as small PNGs made here), the pop-notice check and the notice board page.
package com.torvinor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class NoticeRoutes {

    /** Per role ("uid@region"), the ids of the pictures it consumed. */
    private static final Map<String, Set<String>> consumed = new HashMap<>();
    /** Per role ("uid@region"), the notice it last read on the board. */
    private static final Map<String, String> read = new HashMap<>();

    private NoticeRoutes() {
    }

    /**
     * Settings: notice.images, the pop-up pictures, comma-separated "id|list|mode|min_level|region|link" (list nux,
     * sticker or help; mode 1 once per role, consumed; mode 2 once a day on the device; region "*" for all);
     * notice.retcode makes the picture list fail with that code, notice.missing_images (ids, comma-separated) are
     * pictures listed whose image is not there; notice.pop_id, the notice that pops up once for
     * each role until it has read it on the board ("" none), from level notice.pop_level; notice.board, the board's
     * notices ("title;title").
     */
    static void register() {
        // GET notice/api/checkPopImages?game&game_biz&region&platform&bundle_id&lang&uid&level: the pictures of the
        // role's level and region that it has not consumed, by list.
        StubServer.route("/notice/api/checkPopImages", request -> {
            int retcode = Integer.parseInt(StubServer.setting("notice.retcode", "0"));
            if (retcode != 0) return StubServer.result(retcode, "pictures refused", null);
            String region = request.param("region", "");
            int level = intOf(request.param("level", ""));
            Set<String> gone = consumedBy(role(request));
            JSONObject lists = new JSONObject().put("nux_pop_image_list", new JSONArray())
                    .put("sticker_pop_image_list", new JSONArray()).put("help_pop_image_list", new JSONArray());
            for (String[] image : images()) {
                if (level < intOf(image[3]) || !(image[4].equals("*") || image[4].equals(region))
                        || gone.contains(image[0]) || !lists.has(image[1] + "_pop_image_list")) {
                    continue;
                }
                lists.getJSONArray(image[1] + "_pop_image_list").put(new JSONObject()
                        .put("id", intOf(image[0])).put("mode", intOf(image[2]))
                        .put("img", "http://" + request.header("Host") + "/notice/image.png?id=" + image[0])
                        .put("uniwebview", image[5]));
            }
            return StubServer.ok(new JSONObject().put("pop_image_list", lists));
        });
        // GET notice/api/consumePopImage?...&pic_id: the role has seen this picture; it is not listed again.
        StubServer.route("/notice/api/consumePopImage", request -> {
            String id = request.param("pic_id", "");
            if (request.param("uid", "").isEmpty() || images().stream().noneMatch(image -> image[0].equals(id))) {
                return StubServer.result(-1, "uid and a known pic_id required", null);
            }
            synchronized (consumed) {
                consumed.computeIfAbsent(role(request), k -> new HashSet<>()).add(id);
            }
            return StubServer.ok(new JSONObject().put("pic_id", intOf(id)).put("consumed", true));
        });
        // A picture: a small PNG in a colour of its own (404 for an id not in notice.images or a missing one).
        StubServer.route("/notice/image.png", request -> {
            String id = request.param("id", "");
            if (images().stream().noneMatch(image -> image[0].equals(id))
                    || Arrays.asList(StubServer.setting("notice.missing_images", "").split(",")).contains(id)) {
                return new StubServer.Response(404, "text/plain", "no picture " + id);
            }
            int hash = id.hashCode() * 0x9E3779B1;
            return new StubServer.Response(200, "image/png", png(120, 56, 0x404040 | (hash & 0xBFBFBF)));
        });
        // GET notice/api/checkPopNotice?game&game_biz&region&uid&level&lang&platform: whether the board pops up for
        // the role (notice.pop_id not yet read by it) and the role's auth key for the board.
        StubServer.route("/notice/api/checkPopNotice", request -> {
            String uid = request.param("uid", "");
            if (uid.isEmpty()) return StubServer.result(-1, "uid required", null);
            String pop = StubServer.setting("notice.pop_id", "1");
            boolean alert;
            synchronized (read) {
                alert = !pop.isEmpty() && !pop.equals(read.get(role(request)))
                        && intOf(request.param("level", "")) >= intOf(StubServer.setting("notice.pop_level", "1"));
            }
            return StubServer.ok(new JSONObject().put("alert", alert).put("notice_id", pop)
                    .put("authkey", authKey(request)));
        });
        // The board (the announce URL): the notices; with the role's auth key it is the role's board, and reading it
        // marks the pop-up notice read.
        StubServer.route("/notice/board", request -> {
            boolean signed = !request.param("uid", "").isEmpty() && authKey(request).equals(request.param("authkey", ""));
            if (signed) {
                synchronized (read) {
                    read.put(role(request), StubServer.setting("notice.pop_id", "1"));
                }
            }
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><title>Notices</title></head><body><h1>")
                    .append(signed ? "Notices for " + escape(request.param("uid", "")) : "Notices").append("</h1><ul>");
            for (String title : StubServer.setting("notice.board", "Welcome;Maintenance").split(";")) {
                page.append("<li>").append(escape(title)).append("</li>");
            }
            return new StubServer.Response(200, "text/html; charset=utf-8",
                    page.append("</ul><a href=\"uniwebview://close\">Close</a></body></html>").toString());
        });
    }

    private static java.util.List<String[]> images() {
        java.util.List<String[]> list = new java.util.ArrayList<>();
        String setting = StubServer.setting("notice.images",
                "1|nux|1|1|*|uniwebview://gamegoto?page=welcome,2|sticker|2|1|*|uniwebview://event?id=2");
        for (String entry : setting.split(",")) {
            String[] image = entry.trim().split("\\|", 6);
            if (image.length == 6) list.add(image);
        }
        return list;
    }

    private static Set<String> consumedBy(String role) {
        synchronized (consumed) {
            return new HashSet<>(consumed.getOrDefault(role, new HashSet<>()));
        }
    }

    private static String role(StubServer.Request request) {
        return request.param("uid", "") + "@" + request.param("region", "");
    }

    /** The role's key: it names uid, region and level, so a level-up makes it stale. */
    private static String authKey(StubServer.Request request) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((role(request) + "#" + request.param("level", "")
                + "#" + request.param("game_biz", "")).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < 8; i++) hex.append(String.format("%02x", digest[i]));
        return hex.toString();
    }

    private static int intOf(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A width x height PNG of one RGB colour. */
    private static byte[] png(int width, int height, int rgb) throws Exception {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) data.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", data.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(typeBytes);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
