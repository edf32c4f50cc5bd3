/*
 * Shared color constants stored as packed int values: one for toast backgrounds and one named
 * TRANSPARENT.
 */
package com.landaRen.sdk.webview;

public interface Color {
    int TOAST_BACKGROUND = 0xb3000000;
    int TRANSPARENT = 0xffffff;
}
