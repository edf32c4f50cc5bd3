/*
 * Holds one process-wide WebView volume percentage, 100 by default. The setter clamps it into
 * 0–100, so 150 becomes 100 and -5 becomes 0.
 */
package com.torvinor.support.basewebview;

public class WebViewVolume {

    private static int sWebViewVolume = 100;

    public static int getWebViewVolume() {
        return sWebViewVolume;
    }

    public static void setWebViewVolume(int volume) {

        sWebViewVolume = volume;

        if (sWebViewVolume > 100) {
            sWebViewVolume = 100;
        }

        if (sWebViewVolume < 0) {
            sWebViewVolume = 0;
        }
    }
}
