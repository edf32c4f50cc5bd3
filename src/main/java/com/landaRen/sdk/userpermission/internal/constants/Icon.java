/*
 * Names the image files of the agreement UI and maps a name to a path. Both path methods hand only
 * the file name to the torvinor Icon lookup, so what they return, including for an unknown name,
 * is decided there.
 */
package com.landaRen.sdk.userpermission.internal.constants;

public class Icon {
    /**
     * BASE is not prepended by either path method here. Both resolve through the torvinor Icon
     * lookup by file name alone.
     */
    public static final String BASE = "sdk/image/ua/";

    /**
     * Values are bare file names, not paths; pass one to path to resolve it.
     */
    public static final String LOGO = "logo.png";
    public static final String DELETE = "delete.png";
    public static final String BG = "bg.png";
    /**
     * Names ending in .9.png follow the Android nine-patch convention, an image whose stretchable
     * regions are marked inside it; BG and BG_NINE are separate files.
     */
    public static final String BG_NINE = "bg.9.png";
    public static final String BG_TWO = "bg_two.9.png";
    public static final String NOTICE_BG = "notice_bg.png";
    public static final String NOTICE_9_BG = "notice_bg.9.png";
    public static final String CONTENT_BG = "content_bg.png";
    public static final String CONTENT_9_BG = "content_bg.9.png";
    public static final String BTN = "btn.9.png";
    public static final String BTN_TWO = "btn_two.9.png";
    public static final String BTN_PRESSED = "btn_pressed.9.png";
    public static final String BTN_TWO_PRESSED = "btn_two_pressed.9.png";
    public static final String BTN_FRAME = "btn_frame.9.png";
    public static final String BTN_ENSURE = "btn_ensure.png";
    public static final String BTN_CHECK = "btn_check.png";
    public static final String SELECTED = "selected.png";
    public static final String UNSELECTED = "unselected.png";
    public static final String BTN_REFUSE = "btn_refuse.png";
    public static final String VOICE = "voice.png";
    public static final String WEB_BACK = "web_back.png";
    public static final String WEB_BACK_DEPRECATED = "";
    public static final String WEB_BACK_PRESSED = "web_back_pressed.png";
    public static final String WEB_CLOSE_DEPRECATED = "";
    public static final String WEB_CLOSE_PRESSED = "web_close_pressed.png";
    public static final String WEB_CLOSE = "web_close.png";

    public static final String WEB_NETWORK_ERROR = "h5_network_error.png";
    public static final String WEB_REFRESH_DEPRECATED = "";
    public static final String WEB_NEXT_GRAY_DEPRECATED = "";
    public static final String WEB_NEXT_DEPRECATED = "";
    public static final String WEB_BACK_GRAY_DEPRECATED = "";

    /**
     * Returns the same string as path(fileName) for the same fileName, whatever resUri holds.
     */
    public static String path(String resUri, String fileName) {
        return com.torvinor.support.base.Icon.INSTANCE.getIcon(fileName);
    }

    /**
     * For example, path(LOGO) passes "logo.png" straight through to getIcon.
     */
    public static String path(String fileName) {
        return com.torvinor.support.base.Icon.INSTANCE.getIcon(fileName);
    }
}
