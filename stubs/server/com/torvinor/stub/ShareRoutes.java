// Stand-in for the hosts of the pictures a game shares by URL (the game passes the URLs in share_share's "images"):
// GET .../share/picture.png?w=W&h=H&rgb=RRGGBB answers a W x H PNG (default 64 x 64, at most 4096 a side) of that
// colour (default grey); a bad size or colour gets 400. Setting share.picture_status (e.g. 404) makes every
// picture answer that status instead, as a dead link would.
package com.torvinor.stub;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

public final class ShareRoutes {

    private ShareRoutes() {
    }

    static void register() {
        StubServer.route("/share/picture.png", request -> {
            int status = Integer.parseInt(StubServer.setting("share.picture_status", "200"));
            if (status != 200) {
                return new StubServer.Response(status, "text/plain", "picture answers " + status);
            }
            int width;
            int height;
            int rgb;
            try {
                width = Integer.parseInt(request.param("w", "64"));
                height = Integer.parseInt(request.param("h", "64"));
                rgb = Integer.parseInt(request.param("rgb", "808080"), 16);
            } catch (NumberFormatException e) {
                return new StubServer.Response(400, "text/plain", "bad size or colour");
            }
            if (width < 1 || height < 1 || width > 4096 || height > 4096) {
                return new StubServer.Response(400, "text/plain", "bad size " + width + "x" + height);
            }
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new StubServer.Response(200, "image/png", out.toByteArray());
        });
    }
}
