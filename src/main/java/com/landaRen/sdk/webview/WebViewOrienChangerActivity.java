/*
 * Opens a copy of an existing named web dialog inside its own full-screen activity, so the page
 * can be locked to landscape or portrait. onCreate reads the "url" and "name" extras and finds the
 * source dialog. It registers a new dialog under a free generated name, loads the url into it, and
 * copies the source's user agent, back setting, overscroll mode and zoom support onto it. onResume
 * shows the new dialog, and onDestroy dismisses it and unregisters the generated name, so that
 * name lives only as long as this activity.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import org.jetbrains.annotations.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.landaRen.support.utils.LogUtils;

public class WebViewOrienChangerActivity extends Activity {

    String url;
    String newName;
    private Handler mainHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        if (intent != null) {
            url = intent.getStringExtra("url");
            String rawName = intent.getStringExtra("name");
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(rawName)) {
                // With no dialog registered under the given name there is nothing to copy, so the
                // activity closes at once.
                final WebDialog rawDialog = MiHoYoWebview.get(rawName);
                if (rawDialog == null) {
                    finish();
                    return;
                }
                // The source settings and user agent are captured here so the posted runnable can
                // apply them to the new dialog later.
                final WebSettings rawSettings = rawDialog.webView.getSettings();
                final String userAgent = MiHoYoWebview.getUserAgent(rawName);
                newName = lookForName();
                MiHoYoWebview.init(this, newName);
                mainHandler = new Handler(getMainLooper());
                // onCreate runs on the main thread, so this runnable runs only after onCreate
                // returns, which is after load has already been called for the new name.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MiHoYoWebview.setUserAgent(newName, userAgent);
                        WebDialog webDialog = MiHoYoWebview.get(newName);
                        webDialog.setBackEnabled(rawDialog.getBackEnabled());
                        webDialog.webView.setOverScrollMode(rawDialog.webView.getOverScrollMode());
                        webDialog.webView.getSettings().setSupportZoom(rawSettings.supportZoom());
                    }
                });
                MiHoYoWebview.load(newName, url);
                checkOrientation(url);
                hideSystemUI();
                // On API 28 and above, content is also laid out into the display cutout area along
                // the short edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility()
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    getWindow().setAttributes(lp);
                }
                // A transparent full-size view fills the window; the visible page comes from the
                // dialog shown in onResume.
                View view = new View(this);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setBackgroundColor(Color.TRANSPARENT);
                setContentView(view);
                return;
            }
        }
        // Reached when the intent or either extra is missing or empty.
        finish();
    }

    /**
     * Tries suffixes 0, 1, 2 and so on until one is unregistered; if "_0" and "_1" are taken, it
     * returns "WebViewOrienChangerActivity_2".
     */
    private String lookForName() {
        int number = 0;
        String name = "WebViewOrienChangerActivity_" + number;
        while (MiHoYoWebview.contains(name)) {
            number++;
            name = "WebViewOrienChangerActivity_" + number;
        }
        return name;
    }

    private void checkOrientation(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // A win_direction value equal to the landscape or portrait constant locks the
                // orientation; an absent or other value leaves it unchanged, and any parse
                // exception is only logged.
                String winDirection = Uri.parse(url).getQueryParameter("win_direction");
                if (TextUtils.equals(winDirection, WebViewConst.WinDirection.LANDSCAPE.get())) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (TextUtils.equals(winDirection, WebViewConst.WinDirection.PORTRAIT.get())) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Exception e) {
                LogUtils.d("checkOrientation", e);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("WebViewOrienChangerActivity onResume");
        // Skips showing while the activity is closing, for example after an early finish in
        // onCreate.
        if (!isFinishing() && !isDestroyed()) {
            MiHoYoWebview.show(newName);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // newName stays null when onCreate finished early, so there is nothing to dismiss or
        // remove.
        if (!TextUtils.isEmpty(newName)) {
            WebDialog webDialog = MiHoYoWebview.get(newName);
            if (webDialog != null) {
                webDialog.dismiss();
            }
            MiHoYoWebview.remove(newName);
        }
    }

    /**
     * 隐藏状态栏
     */
    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Besides the status bar, this also hides the navigation bar; the sticky immersive flag
        // lets a swipe bring the bars back only for a moment.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
