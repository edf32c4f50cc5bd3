/*
 * Asset paths for the webview's images, each built by putting the shared BASE directory in front
 * of a file name, so moving the folder only means changing BASE. The back, forward and reload
 * icons come with _selected and _unclicked variants, and close with a _selected one, alongside
 * backgrounds, loading images and the camera and photo chooser icons.
 */
package com.landaRen.sdk.webview;

public interface Icon {

    String BASE = "sdk/webview/";

    String LOADING = BASE + "loading.png";
    String BACK = BASE + "back.png";
    String BACK_SELECTED = BASE + "back_selected.png";
    String BACK_UNCLICKED = BASE + "back_unclicked.png";
    String CLOSE = BASE + "close.png";
    String CLOSE_SELECTED = BASE + "close_selected.png";
    String FORWARD = BASE + "forward.png";
    String FORWARD_SELECTED = BASE + "forward_selected.png";
    String FORWARD_UNCLICKED = BASE + "forward_unclicked.png";
    String RELOAD = BASE + "reload.png";
    String RELOAD_SELECTED = BASE + "reload_selected.png";
    String RELOAD_UNCLICKED = BASE + "reload_unclicked.png";
    String BG = BASE + "bg.png";
    String NAVIGATION_BG = BASE + "navigation_bg.png";
    String HEXAGONAL = BASE + "hexagonal.png";
    String WEB_LOADING = BASE + "web_loading.png";
    String CAMERA_CHOOSER = BASE + "camera_chooser.png";
    String PHOTOS_CHOOSER = BASE + "photos_chooser.png";

}
