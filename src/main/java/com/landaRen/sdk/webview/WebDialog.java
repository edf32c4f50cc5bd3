/*
 * Hosts a full-screen WebView inside a transparent immersive dialog over an activity, with a drawn
 * navigation bar (close, back, forward, reload), a background image with a loading picture, and a
 * hidden video container for full-screen video. Page lifecycle events from the WebViewClient are
 * turned into named host messages ("OnGetWebViewPageFinish", "OnGetWebViewPageError",
 * "OnGetWebViewPageClose") keyed by this dialog's name. URL query parameters steer the chrome:
 * "win_mode"/"mode" hide the bar for full-screen pages, and "win_direction" sends the URL to a
 * separate orientation activity instead of loading it here. Keyboard visibility is watched on the
 * activity's decor view and forwarded to page script through the JS bridge. The constructor must
 * finish building the views before load() and show() are called, and onStop() releases the pooled
 * WebView.
 */
package com.landaRen.sdk.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaRen.sdk.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.sdk.utils.PixelUtil;
import com.landaRen.sdk.webview.entity.event.KeyboardDownEvent;
import com.landaRen.sdk.webview.entity.event.KeyboardUpEvent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebDialog extends Dialog {
    /**
     * Root FrameLayout returned by getContentView(): child 0 is the video container and child 1
     * holds the background, navigation bar and WebView; the chrome client depends on that child
     * order.
     */
    private FrameLayout contentView;
    VideoEnabledWebView webView;
    private ImageView mLoading;
    private ImageView mRefresh;
    private ImageView mIvBack;
    private ImageView mIvNext;
    private ImageView mClose;
    /**
     * Reset to true by onPageStarted and cleared by onReceivedError, so onPageFinished reports
     * finish or SSL error only when no general load error arrived for the page.
     */
    private boolean isSuccess;
    /**
     * Set by onReceivedSslError and reset on each page start; turns the next onPageFinished into
     * an error report instead of a finish report.
     */
    private boolean sslErrored;
    /**
     * When false, onBackPressed ignores the back key entirely, neither navigating history nor
     * closing.
     */
    private boolean backEnabled = true;
    /**
     * Package-visible flag read by hideNavigationBar; while true, every request to show or hide
     * the bar is ignored.
     */
    boolean isSetFrame;
    private String name;
    private Activity activity;
    private JsBridge jsBridge;
    private WebViewChromeClient webChromeClient;
    private String url;
    private final static int ID_REFRESH = 1;
    private final static int ID_NEXT = 2;
    private final static int ID_BACK = 3;
    private final static int ID_NAVIGATION_BAR = 4;
    /**
     * True while a full-screen URL is loading; the five-second timer in checkFullScreenOnStart
     * brings the bar back only if this is still true, so page finish, errors and progress 100 all
     * clear it.
     */
    private boolean isLoading = false;
    public boolean isShow;
    /**
     * Ensures the orientation activity is launched at most once per dialog, even if show() is
     * called again.
     */
    private boolean isOriChange = false;
    private ViewGroup mNavigationBar;
    /**
     * Kept so onStop can remove it from the activity's decor view, which outlives this dialog.
     */
    private GlobalLayoutListener keyboardListener;

    public WebDialog(Activity activity, String name) {
        // The activity must be stored before prepareWindow(), which reads its window attributes
        // and resources for the cutout setup.
        super(activity, android.R.style.Theme_Holo_NoActionBar);
        this.activity = activity;
        prepareWindow();
        this.name = name;
        // The WebView comes from a shared manager rather than being created here, and is handed
        // back to it in onStop.
        webView = WebViewManager.getInstance().getWebView(activity);
        jsBridge = new JsBridge(activity, webView);
        webView.setBackgroundColor(Color.TRANSPARENT);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isSuccess = true;
                sslErrored = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the flag is cleared here; the five-second timer still fires but then leaves
                // the bar alone.
                if (isLoading) {
                    isLoading = false;
                }
                // If onReceivedError already fired for this page, nothing is reported here because
                // onReceivedError sent its own error message.
                if (isSuccess) {
                    if (sslErrored) {
                        // Passing false shows the bar again on a full-screen page so the user can
                        // still close a page that failed on SSL.
                        checkFullScreenOnFinish(url, false);
                        // -1202 is a fixed code this class uses for SSL failures; the JSON carries
                        // the URL, that code and the text "ssl error".
                        MiHoYoWebview.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(url, -1202, "ssl error"));
                    } else {
                        checkFullScreenOnFinish(url, true);
                        MiHoYoWebview.sendUnityMessage(name, "OnGetWebViewPageFinish", url);
                        if (MiHoYoWebview.listener != null) {
                            MiHoYoWebview.listener.onPageFinish();
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                super.onReceivedSslError(view, handler, error);
                sslErrored = true;
                if (isLoading) {
                    isLoading = false;
                }
                // Cancelling refuses the connection, so the page load stops instead of continuing
                // with the bad certificate.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isSuccess = false;
                if (isLoading) {
                    isLoading = false;
                }
                // A failed full-screen page gets its bar back (isShow false), so the close button
                // is reachable.
                checkFullScreenOnFinish(failingUrl, false);
                MiHoYoWebview.sendUnityMessage(name, "OnGetWebViewPageError", getErrorJson(failingUrl, errorCode, description));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null or empty URL skips all checks and falls through to the default handling.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("uniwebview://")) {
                        jsBridge.jsCallNative(name, url);
                        return true;
                    }
                    // Every ordinary navigation re-evaluates the full-screen query parameters, so
                    // the bar follows the page being opened.
                    checkFullScreenOnStart(url);
                    // Any scheme other than http(s), such as a custom app scheme, is swallowed:
                    // returning true stops the WebView from loading it.
                    if (!(url.startsWith("http") || url.startsWith("https"))) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Builds the error payload sent to the host; putOpt skips null values, so a null URL
            // or description simply leaves that key out.
            private String getErrorJson(String url, int errorCode, String description) {
                JSONObject object = new JSONObject();
                try {
                    object.putOpt("url", url);
                    object.putOpt("code", errorCode);
                    object.putOpt("message", description);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return object.toString();
            }

        };
        webView.setWebViewClient(webViewClient);
        // Must run before the chrome client is built below, because that client takes the two
        // children of the new root view.
        contentView = getContentView();

        // Child 1 is the normal content layout and child 0 the video container that the chrome
        // client fills during full-screen video.
        webChromeClient = new WebViewChromeClient(activity,
                contentView.getChildAt(1),
                (ViewGroup) contentView.getChildAt(0), webView);
        webChromeClient.setProgressCallback(new ProgressCallback() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // The bar views exist once getContentView has run, so this guard only matters if
                // progress arrives earlier.
                if (isNavigationExist()) {
                    // A button that cannot be used is made unclickable and marked selected, which
                    // the three-state drawables from DrawableUtils display as the greyed image;
                    // usable buttons get the reverse.
                    if (WebDialog.this.webView.canGoBack()) {
                        mIvBack.setClickable(true);
                        mIvBack.setSelected(false);
                    } else {
                        mIvBack.setClickable(false);
                        mIvBack.setSelected(true);
                    }
                    if (WebDialog.this.webView.canGoForward()) {
                        mIvNext.setClickable(true);
                        mIvNext.setSelected(false);
                    } else {
                        mIvNext.setClickable(false);
                        mIvNext.setSelected(true);
                    }
                    // Reaching 100% ends the loading state, which stops the five-second timer from
                    // restoring the bar on a full-screen page.
                    if (newProgress == 100) {
                        isLoading = false;
                    }
                }

            }
        });
        Window window = getWindow();
        // The chrome client needs the decor view for full-screen video handling, so it is passed
        // only when the window exists.
        if (window != null) {
            webChromeClient.setDecorView(window.getDecorView());
        }
        webView.setWebChromeClient(webChromeClient);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            // On API 21 and later 48 dp is added, giving a 148 dp threshold; a smaller height
            // change is not treated as a keyboard.
            private final int defaultKeyboardHeightDP = 100;
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21 ? 48 : 0);
            private final Rect rect = new Rect();
            private boolean alreadyOpen;


            @Override
            public void onGlobalLayout() {
                // Example: at density 3.0 the 148 dp threshold becomes 444 px; with a 2400 px root
                // and a visible frame of 1600 px the 800 px gap counts as the keyboard being
                // shown.
                int estimatedKeyboardHeight = (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, contentView.getResources().getDisplayMetrics());
                contentView.getWindowVisibleDisplayFrame(rect);
                boolean isShown = contentView.getRootView().getHeight() - (rect.bottom - rect.top) >= estimatedKeyboardHeight;
                // Only a change in keyboard state goes on; repeated layouts with the same state
                // return early.
                if (isShown == alreadyOpen) {
                    return;
                }
                alreadyOpen = isShown;
                // Opening or closing the keyboard can bring the system bars back, so immersive
                // mode is reapplied on every change.
                hideSystemUI();
            }
        });

        // Watches the activity's decor view rather than this dialog's, and reports keyboard height
        // to page script instead of re-hiding the system bars.
        ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        keyboardListener = new GlobalLayoutListener(activity.getWindow().getDecorView(), new OnKeyboardChangedListener() {
            @Override
            public void onChange(boolean isShow, int height, int scrollTop, int windowHeight) {
                if (isShow) {
                    // The pixel height is converted to dp and rounded before it is sent; for
                    // example 900 px at density 3.0 becomes 300.
                    int keyHeight = Math.round(PixelUtil.toDIPFromPixel(height));
                    jsBridge.callMiHoYoGameJS(new KeyboardUpEvent(keyHeight));
                } else {
                    jsBridge.callMiHoYoGameJS(new KeyboardDownEvent());
                }
            }
        });
        observer.addOnGlobalLayoutListener(keyboardListener);
        // Applied once during construction; show() applies it again after the dialog is attached.
        hideSystemUI();
        this.setContentView(contentView);
    }


    /**
     * Stores the URL for show(); when the URL asks for an orientation the activity is not in,
     * nothing is loaded here and show() opens the orientation activity with the URL instead.
     */
    public void load(String url) {
        this.url = url;
        if (!isOrientationChange(url)) {
            webView.loadUrl(url);
            // The bar is only re-evaluated immediately when the dialog is already showing;
            // otherwise show() does it.
            if (isShow) {
                checkFullScreenOnStart(url);
            }
        }
        // Registered on every call, including the orientation-change case, under the name
        // "messageHandlers" that page script uses.
        webView.addJavascriptInterface(jsBridge, "messageHandlers");
    }

    /**
     * 进入沉浸式全屏，隐藏状态栏和导航栏
     */
    private void hideSystemUI() {
        // Sticky immersive mode keeps the bars hidden; swiping them in shows them only briefly.
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        // Any later change to system UI visibility immediately reapplies the same flags, so the
        // bars cannot stay visible.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        });

    }


    // 初始化 Window 的属性
    private void prepareWindow() {
        // Runs from the constructor before any content view exists, so it only sets window-level
        // attributes.
        LogUtils.d("Preparing window layout for web view dialog.");
        Window window = getWindow();
        // A transparent background lets the activity show through outside the content view after
        // setFrame shrinks it.
        window.setBackgroundDrawable(new ColorDrawable(0));
        // Not-touch-modal lets touches outside the dialog window reach the windows behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The window is not resized for the keyboard; keyboard state is reported to the page
        // through the decor-view listener instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // 刘海屏适配
        if (Build.VERSION.SDK_INT >= 28) {
            // Copies the activity's cutout mode so the dialog lays out around the notch the same
            // way the host activity does.
            int current = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = current;
            getWindow().setAttributes(lp);
            // The inset listener is only installed for short-edges cutout mode while the activity
            // is in portrait.
            if (current == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {

                    @TargetApi(Build.VERSION_CODES.P)
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        final DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                LogUtils.d("不支持刘海");
                            } else {
                                for (Rect rect : rects) {
                                    // The navigation bar may not exist yet, because prepareWindow
                                    // runs before getContentView; insets arriving before that are
                                    // skipped.
                                    if (mNavigationBar != null) {
                                        // A runnable is posted once per bounding rect, but every
                                        // run writes the same values, so the result does not
                                        // depend on how many rects there are.
                                        mNavigationBar.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Grows the bar by the top safe inset and pads its
                                                // content down by the same amount, so the 88-unit
                                                // row sits below the notch.
                                                mNavigationBar.getLayoutParams().height = getPx(88) + cutout.getSafeInsetTop();
                                                mNavigationBar.setPadding(0, cutout.getSafeInsetTop(), 0, 0);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        // Insets are returned unchanged, so normal inset dispatch carries on.
                        return insets;
                    }
                });
            }
        }

    }

    /**
     * 内容区域之外的触摸事件交给 Activity 处理
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While video is full screen every touch goes to the dialog, so the video controls always
        // receive input.
        if (!(webChromeClient.isVideoFullscreen())) {
            // Touches outside the content view's current bounds, which setPosition and setSize can
            // make smaller than the window, are handed to the activity and consumed here.
            if (event.getX() < contentView.getX() || event.getX() > contentView.getX() + contentView.getWidth() ||
                    event.getY() < contentView.getY() || event.getY() > contentView.getY() + contentView.getHeight()) {
                activity.dispatchTouchEvent(event);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);

    }

    /**
     * The real size includes areas covered by system bars, so the dialog window can span the whole
     * display.
     */
    private Point displaySize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    @Override
    public void show() {
        // show() is the point where a URL needing another orientation is diverted; in that case
        // this dialog itself is never shown.
        if (!isOrientationChange(url)) {
            checkFullScreenOnStart(url);
            Window window = getWindow();
            // The window is shown while not focusable, immersive flags are applied, and only then
            // is focus allowed, so the dialog does not take focus before the bars are hidden.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            hideSystemUI();
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            gotoActivityOrientationChanged(url);
        }
    }


    /**
     * 设置 背景图片
     */
    private void setBg(RelativeLayout layout) {
        // The background image fills the layout behind the WebView; setFrame later removes it for
        // framed dialogs.
        layout.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/bg.png"));
        mLoading = new ImageView(getContext());
        // 325x39 design units, placed 28 units above the bottom and 33 from the right edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getPx(325), getPx(39));
        lp.bottomMargin = getPx(28);
        lp.rightMargin = getPx(33);
        mLoading.setLayoutParams(lp);
        // The rules are added to the same params object already set on the view, so they still
        // take effect.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mLoading.setImageDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/loading.png"));
        layout.addView(mLoading);
    }

    /**
     * Turns the dialog into a framed view: bar, loading image and background are removed, then the
     * content is placed and sized in pixels and the chrome client is told it is framed.
     */
    public void setFrame(int x, int y, int width, int height) {
        mNavigationBar.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        contentView.setBackgroundDrawable(null);
        setPosition(x, y);
        setSize(width, height);
        webChromeClient.setFrame(true);
    }

    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is anchored at the top-left with no offset; the requested x and y move only
        // the content view inside it.
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.x = 0;
        lp.y = 0;
        window.setAttributes(lp);
        contentView.setX(x);
        contentView.setY(y);
    }

    public void setSize(int width, int height) {
        Window window = getWindow();
        Point size = displaySize();
        // The window always covers the whole real display; width and height apply only to the
        // content view, and dispatchTouchEvent passes touches outside it to the activity.
        window.setLayout(size.x, size.y);
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        contentView.setLayoutParams(lp);
    }


    public void setBouncesEnabled(boolean bouncesEnabled) {
        // Controls the over-scroll effect shown when the page is scrolled past its edges.
        if (bouncesEnabled) {
            webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        } else {
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    /**
     * Has no effect while isSetFrame is true, so framed dialogs keep whatever bar state they have.
     */
    public void hideNavigationBar(boolean hide) {
        LogUtils.d("hideNavigationBar isSetFrame :" + isSetFrame);
        if (!isSetFrame) {
            if (hide) {
                mNavigationBar.setVisibility(View.GONE);
            } else {
                mNavigationBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setBackEnabled(boolean backEnabled) {
        this.backEnabled = backEnabled;
    }


    /**
     * 设置 布局
     */

    private FrameLayout getContentView() {
        // 设置父布局
        FrameLayout root = new FrameLayout(activity);
        // Children are added in a fixed order at the end: video layout first (index 0), content
        // layout second (index 1).
        root.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 初始化视频布局

        RelativeLayout videoLayout = new RelativeLayout(activity);
        videoLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden until the chrome client shows full-screen video in it.
        videoLayout.setVisibility(View.GONE);

        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // 设置背景 和 加载条
        setBg(layout);
        // 添加导航栏
        mNavigationBar = createNavigationBar();
        layout.addView(mNavigationBar);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // The WebView fills the layout below the bar; the BELOW rule uses the bar's id, which
        // createNavigationBar sets.
        webView.setLayoutParams(lp);
        lp.addRule(RelativeLayout.BELOW, ID_NAVIGATION_BAR);
        layout.addView(webView);
        root.addView(videoLayout);
        root.addView(layout);
        return root;
    }

    /**
     * 创建导航栏
     */
    private ViewGroup createNavigationBar() {
        // The bar is 88 design units tall with 4 units of top and bottom padding and 33 units of
        // right padding.
        RelativeLayout navigationBar = new RelativeLayout(getContext().getApplicationContext());
        navigationBar.setPadding(0, getPx(4), getPx(33), getPx(4));
        navigationBar.setBackgroundDrawable(DrawableUtils.getDrawable(getContext(), "sdk/webview/navigation_bg.png"));
        LinearLayout.LayoutParams radioParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getPx(88));
        navigationBar.setLayoutParams(radioParam);

        // The close button is aligned to the bottom-left; refresh is at the right edge, forward
        // left of refresh and back left of forward, so refresh must be created before forward and
        // forward before back.
        RelativeLayout closeRadio = createNavCloseView();
        navigationBar.addView(closeRadio);

        RelativeLayout refresh = createNavRefreshView();
        navigationBar.addView(refresh);

        RelativeLayout next = createNavNextView();
        navigationBar.addView(next);

        RelativeLayout back = createNavBackView();
        navigationBar.addView(back);


        // There is no history yet, so back and forward start greyed and unclickable; the progress
        // callback updates them as pages load.
        mIvBack.setSelected(true);
        mIvNext.setSelected(true);
        mRefresh.setSelected(false);
        mIvBack.setClickable(false);
        mIvNext.setClickable(false);
        mRefresh.setClickable(true);
        // This id is what the WebView's BELOW rule refers to.
        navigationBar.setId(ID_NAVIGATION_BAR);
        return navigationBar;
    }

    private RelativeLayout createNavCloseView() {
        RelativeLayout closeRadio = new RelativeLayout(getContext().getApplicationContext());
        // Sized 109x52 design units, and the image inside is also 109x52 with its drawable
        // centred.
        RelativeLayout.LayoutParams closeRadioParam = new RelativeLayout.LayoutParams(getPx(109), getPx(52));
        closeRadioParam.topMargin = getPx(1);
        closeRadioParam.bottomMargin = getPx(15);
        closeRadioParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeRadio.setLayoutParams(closeRadioParam);

        mClose = new ImageView(getContext().getApplicationContext());
        mClose.setClickable(true);
        mClose.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/close.png", getPx(109), getPx(52)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/close_selected.png", getPx(109), getPx(52))));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getPx(109), getPx(52));
        param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mClose.setLayoutParams(param);
        mClose.setScaleType(ImageView.ScaleType.CENTER);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first and then finishing the orientation activity, if that is the
                // host, matches close() and the back key.
                dismiss();
                checkOrienChangeActivity();
            }
        });
        closeRadio.addView(mClose);

        return closeRadio;
    }

    private RelativeLayout createNavRefreshView() {
        RelativeLayout reFreshRadio = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams reFreshRadioParam = new RelativeLayout.LayoutParams(getPx(80), getPx(56));
        reFreshRadioParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        reFreshRadioParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        reFreshRadioParam.bottomMargin = getPx(12);
        reFreshRadio.setLayoutParams(reFreshRadioParam);
        // The forward button positions itself with LEFT_OF against this id.
        reFreshRadio.setId(ID_REFRESH);

        mRefresh = new ImageView(getContext().getApplicationContext());
        mRefresh.setClickable(true);
        mRefresh.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload.png", getPx(80), getPx(56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_selected.png", getPx(80), getPx(56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/reload_unclicked.png", getPx(80), getPx(56))));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getPx(80), getPx(56));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mRefresh.setLayoutParams(param);
        mRefresh.setScaleType(ImageView.ScaleType.CENTER);
        mRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload works in every state; the button is never greyed.
                webView.reload();

            }
        });
        reFreshRadio.addView(mRefresh);
        return reFreshRadio;
    }

    private RelativeLayout createNavNextView() {
        RelativeLayout nextRadio = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams radioParam = new RelativeLayout.LayoutParams(getPx(80), getPx(56));
        radioParam.rightMargin = getPx(20);
        radioParam.addRule(RelativeLayout.LEFT_OF, ID_REFRESH);
        radioParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        radioParam.bottomMargin = getPx(12);
        nextRadio.setLayoutParams(radioParam);
        // The back button positions itself with LEFT_OF against this id.
        nextRadio.setId(ID_NEXT);

        mIvNext = new ImageView(getContext().getApplicationContext());
        mIvNext.setClickable(true);
        mIvNext.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward.png", getPx(80), getPx(56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_selected.png", getPx(80), getPx(56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/forward_unclicked.png", getPx(80), getPx(56))));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getPx(80), getPx(56));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvNext.setLayoutParams(param);
        mIvNext.setScaleType(ImageView.ScaleType.CENTER);
        mIvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again here because the button's clickable state is only refreshed when
                // page progress changes.
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        nextRadio.addView(mIvNext);

        return nextRadio;
    }

    private RelativeLayout createNavBackView() {
        RelativeLayout backRadio = new RelativeLayout(getContext().getApplicationContext());
        RelativeLayout.LayoutParams backRadioParam = new RelativeLayout.LayoutParams(getPx(80), getPx(56));
        backRadioParam.rightMargin = getPx(20);
        backRadioParam.addRule(RelativeLayout.LEFT_OF, ID_NEXT);
        backRadioParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backRadioParam.bottomMargin = getPx(12);
        backRadio.setLayoutParams(backRadioParam);
        backRadio.setId(ID_BACK);

        mIvBack = new ImageView(getContext().getApplicationContext());
        mIvBack.setClickable(true);
        mIvBack.setImageDrawable(DrawableUtils.newClickedDrawable(
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back.png", getPx(80), getPx(56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back_selected.png", getPx(80), getPx(56)),
                DrawableUtils.getDrawable(getContext(), "sdk/webview/back_unclicked.png", getPx(80), getPx(56))));
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(getPx(80), getPx(56));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvBack.setLayoutParams(param);
        mIvBack.setScaleType(ImageView.ScaleType.CENTER);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }

            }
        });
        backRadio.addView(mIvBack);
        return backRadio;
    }

    @Override
    public void onBackPressed() {
        // With back disabled the key is swallowed, so neither history navigation nor closing
        // happens.
        if (!backEnabled) {
            return;
        }

        // Web history goes first; only when there is none left does back close the dialog.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            checkOrienChangeActivity();
        }

    }

    /** Closes as the bar's close button does. */
    void close() {
        dismiss();
        checkOrienChangeActivity();
    }

    private void checkOrienChangeActivity() {
        // When the host is the orientation activity, closing the dialog also finishes that
        // activity; any other host is left open.
        if (activity instanceof WebViewOrienChangerActivity) {
            activity.finish();
        }
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void onStop() {
        super.onStop();
        // Must be removed from the activity's decor view, which stays alive after the dialog
        // closes.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        // Hands the WebView back to the manager and removes this dialog's name from the registry
        // before the close message is sent under that name.
        WebViewManager.getInstance().onDestroy(webView);
        MiHoYoWebview.remove(name);
        MiHoYoWebview.sendUnityMessage(name, "OnGetWebViewPageClose", "close");
        jsBridge.onWebDialogStop();
    }

    /**
     * Scales design units against a 720-wide reference using the screen's shorter side: on a
     * 1080x1920 screen getPx(88) = 88 / 720 * 1080 = 132 px, truncated to an int.
     */
    private int getPx(int i) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) ((i / 720f * Math.min(metrics.widthPixels, metrics.heightPixels)));
    }

    private boolean isNavigationExist() {
        // Returns false until the bar buttons have been created.
        if (mClose == null || mIvNext == null || mIvBack == null || mIvBack == null) {
            return false;
        }
        return true;
    }

    boolean getBackEnabled() {
        return backEnabled;
    }

    private void checkFullScreenOnStart(String url) {
        // Empty or null URLs leave the bar and loading state untouched.
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                // "mode" is read as a second spelling of "win_mode"; either one matching the
                // full-screen value is enough.
                String compatWinMode = uri.getQueryParameter("mode");
                if (TextUtils.equals(winMode, WebViewConst.WindowMode.FULLSCREEN.get())
                        || TextUtils.equals(compatWinMode, WebViewConst.WindowMode.FULLSCREEN.get())) {
                    // Full-screen pages start with the bar hidden, and if loading has not ended
                    // after 5000 ms the bar comes back so the user can still close a stuck page.
                    isLoading = true;
                    hideNavigationBar(true);
                    // The timer runs on the activity's main looper because it touches views.
                    Handler handler = new Handler(activity.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isLoading) {
                                hideNavigationBar(false);
                            }
                        }
                    }, 5000);
                } else {
                    // Any other URL shows the bar and ends the loading state, which also cancels
                    // the effect of an earlier pending timer.
                    hideNavigationBar(false);
                    isLoading = false;
                }
            } catch (Exception e) {
                LogUtils.d("checkFullScreenOnStart", e);
            }

        }
    }

    /**
     * For full-screen URLs, a successful finish (true) hides the bar and an error (false) shows
     * it; the bar is not touched for other URLs.
     */
    private void checkFullScreenOnFinish(String url, boolean isShow) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winMode = uri.getQueryParameter("win_mode");
                String compatWinMode = uri.getQueryParameter("mode");
                if (TextUtils.equals(winMode, WebViewConst.WindowMode.FULLSCREEN.get())
                        || TextUtils.equals(compatWinMode, WebViewConst.WindowMode.FULLSCREEN.get())) {
                    hideNavigationBar(isShow);
                }
            } catch (Exception e) {
                LogUtils.d("checkFullScreenFinish", e);
            }
        }

    }


    /**
     * True when the URL's "win_direction" asks for landscape but the activity's requested
     * orientation is none of the four landscape values, or asks for portrait and it is none of the
     * four portrait values; for example, landscape requested while the activity reports
     * SCREEN_ORIENTATION_UNSPECIFIED returns true.
     */
    private boolean isOrientationChange(String url) {
        boolean isChangeLandscape = false;
        boolean isChangePortrait = false;
        if (!TextUtils.isEmpty(url)) {
            try {
                Uri uri = Uri.parse(url);
                String winDirection = uri.getQueryParameter("win_direction");
                int orientation = activity.getRequestedOrientation();
                if (TextUtils.equals(winDirection, WebViewConst.WinDirection.LANDSCAPE.get())
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE) {
                    isChangeLandscape = true;
                }
                if (TextUtils.equals(winDirection, WebViewConst.WinDirection.PORTRAIT.get())
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                        && orientation != ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT) {
                    isChangePortrait = true;
                }
                if (isChangeLandscape || isChangePortrait) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.d("isOrientationChange", e);
            }

        }
        return false;
    }

    /**
     * Starts the orientation activity with the URL and this dialog's name as extras, at most once
     * per dialog; an empty URL starts nothing.
     */
    private void gotoActivityOrientationChanged(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!isOriChange) {
                Intent intent = new Intent(activity, WebViewOrienChangerActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("name", name);
                activity.startActivity(intent);
                isOriChange = true;
            }
        }
    }

}
