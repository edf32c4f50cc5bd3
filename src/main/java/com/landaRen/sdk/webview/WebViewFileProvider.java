/*
 * Empty FileProvider subclass; all of its behavior is inherited from FileProvider.
 */
package com.landaRen.sdk.webview;

import android.support.v4.content.FileProvider;

public class WebViewFileProvider extends FileProvider {
}
