package com.torvinor.module.ua.view;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.ua.utils.UPTools;
import com.torvinor.support.base.Icon;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.sdk.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.view.LoadingProgressbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ExWebView extends LinearLayout implements View.OnClickListener {

    private static final int EXT_AREA = 15;
    /**
     * These ids serve as view ids for the navigation buttons, as the cases in onClick, and as
     * anchors for the RelativeLayout LEFT_OF rules that place the buttons beside each other.
     */
    private static final int ID_REFRESH = 1;
    private static final int ID_NEXT = 2;
    private static final int ID_BACK = 3;

    /**
     * Null once the view is detached; the header and close callbacks reach the activity only
     * through instanceof Activity checks, which are false for null.
     */
    private Context context;
    private WebView mWebView;
    /**
     * The network-error cover. It starts GONE, is shown by onReceivedError for a main-frame
     * failure, and is hidden again by either refresh action.
     */
    private RelativeLayout mRlCover;
    private LoadingProgressbar mProgressBar;

    private RelativeLayout mHeadView;

    /**
     * mIvNext and mIvBack are assigned only by the navigation header builders. While the simple
     * header is in use they stay null, and updateLoadState skips them.
     */
    private ImageView mIvNext;
    private ImageView mIvBack;

    /**
     * Set only by the navigation close button just before it finishes the activity, so that a back
     * press arriving during that finish is not used to go back in the WebView.
     */
    private boolean interrupt;

    /**
     * Kept so that title links handled in shouldOverrideUrlLoading can rename the header after the
     * page has loaded.
     */
    private SimpleHeaderView headerView;

    /**
     * The header's starting title, and the fallback used when a title link has an empty title
     * parameter.
     */
    private String titleName;

    public ExWebView(Context context, String titleName) {
        // The view itself is built on the application context. The context passed in is kept in
        // its own field so the activity checks can still reach the activity.
        super(context.getApplicationContext());
        // Both fields must be set before init runs, because building the header reads titleName
        // and building the content area reads context.
        this.context = context;
        this.titleName = titleName;
        init();
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Sets each arrow's selected state from the WebView history, so its two-state drawable
     * reflects whether that direction is available. It is called after every finished page load.
     */
    public void updateLoadState() {
        if (mIvBack != null) {
            if (mWebView.canGoBack()) {
                mIvBack.setSelected(true);
            } else {
                mIvBack.setSelected(false);
            }
        }
        if (mIvNext != null) {
            if (mWebView.canGoForward()) {
                mIvNext.setSelected(true);
            } else {
                mIvNext.setSelected(false);
            }
        }
    }

    /**
     * Returns true only when the back press was used up by going back in the WebView. Once
     * interrupt is set it always returns false, so the caller handles the press itself.
     */
    public boolean onBackPressed() {
        if (interrupt) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        // 头部控件
        mHeadView = createHeadViewTypeSimple();
        // Children stack top to bottom in the order they are added: header, divider, then the
        // content area, which fills the remaining height.
        addView(mHeadView);
        // 中间线条
        addView(createLine());
        // 内容
        addView(createContentLayout());
        // 初始化配置
        initSetting();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100, which matches the setMax(100) given to the bar
                // in createPb.
                mProgressBar.setSchedule(newProgress);
            }
        });
    }

    /**
     * An alternative header with close, refresh, forward and back buttons laid out in a
     * RelativeLayout. Its click handling goes through onClick using the ID_ constants.
     */
    private RelativeLayout createHeadViewTypeNavigation() {
        RelativeLayout headView = new RelativeLayout(getContext().getApplicationContext());
        headView.setPadding(getTitlePaddingX(), getTitlePaddingY(), getTitlePaddingX(), getTitlePaddingY());
        headView.setBackgroundColor(0xfff4f4f4);
        // In design units, this header is 102 tall, while the simple header is 88.
        LayoutParams headViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(102));
        headView.setLayoutParams(headViewParams);
        headView.addView(createNavCloseView());
        headView.addView(createNavRefreshView());
        headView.addView(createNavNextView());
        headView.addView(createNavBackView());
        return headView;
    }

    private RelativeLayout createHeadViewTypeSimple() {
        headerView = new SimpleHeaderView(getContext().getApplicationContext(), titleName);

        // Tries WebView history first. Only when there is nothing left to go back to does it
        // forward the press to the activity, which normally closes the page.
        headerView.setBackListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (!onBackPressed()) {
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
                return null;
            }
        });

        // Unlike the navigation close button, this finishes the activity without setting
        // interrupt.
        headerView.setCloseListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                return null;
            }
        });
        LayoutParams headViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(88));
        headerView.setLayoutParams(headViewParams);
        headerView.setBackgroundColor(0xffffffff);
        return headerView;
    }

    private RelativeLayout createNavCloseView() {
        RelativeLayout view = new RelativeLayout(getContext().getApplicationContext());
        view.setBackgroundColor(0xfff4f4f4);
        // With no horizontal rule, the close button sits at the left edge inside the header
        // padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPx(69), getPx(68));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(params);
        ImageView closeIv = new ImageView(getContext().getApplicationContext());
        closeIv.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon(""), getPx(39), getPx(38)));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(getPx(39), getPx(38));
        closeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        closeIv.setLayoutParams(closeParams);
        closeIv.setScaleType(ImageView.ScaleType.CENTER);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    // The flag is raised before finish so onBackPressed stops walking WebView
                    // history during the close.
                    interrupt = true;
                    ((Activity) context).finish();
                }
            }
        });
        view.addView(closeIv);
        return view;
    }

    private RelativeLayout createNavRefreshView() {
        RelativeLayout view = new RelativeLayout(getContext().getApplicationContext());
        view.setBackgroundColor(0xfff4f4f4);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getPx(72), getPx(70));
        // Refresh is the right-most anchor; next and back are chained to its left through their
        // LEFT_OF rules.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(params);
        view.setId(ID_REFRESH);
        view.setOnClickListener(this);
        ImageView refreshIv = new ImageView(getContext().getApplicationContext());
        refreshIv.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon(""), getPx(42), getPx(40)));
        RelativeLayout.LayoutParams refreshParams = new RelativeLayout.LayoutParams(getPx(42), getPx(40));
        refreshParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        refreshIv.setLayoutParams(refreshParams);
        refreshIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.addView(refreshIv);
        return view;
    }

    private RelativeLayout createNavNextView() {
        RelativeLayout view = new RelativeLayout(getContext().getApplicationContext());
        view.setBackgroundColor(0xfff4f4f4);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(getPx(85), getPx(72));
        viewParams.rightMargin = getIntervalMargin();
        // Placed left of refresh with an orientation-dependent gap, so from right to left the row
        // reads refresh, next, back.
        viewParams.addRule(RelativeLayout.LEFT_OF, ID_REFRESH);
        viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(viewParams);
        view.setId(ID_NEXT);
        view.setOnClickListener(this);
        mIvNext = new ImageView(getContext().getApplicationContext());
        // A two-state drawable built from two images, switched through the selected state that
        // updateLoadState sets from canGoForward.
        mIvNext.setImageDrawable(DrawableUtils.newSelectedDrawable(DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon(""), getPx(25), getPx(42)), DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon(""), getPx(25), getPx(42))));
        RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(getPx(25), getPx(42));
        nextParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvNext.setLayoutParams(nextParams);
        mIvNext.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.addView(mIvNext);
        return view;
    }

    private RelativeLayout createNavBackView() {
        RelativeLayout view = new RelativeLayout(getContext().getApplicationContext());
        view.setBackgroundColor(0xfff4f4f4);
        RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(getPx(84), getPx(72));
        viewParams.rightMargin = getIntervalMargin();
        // Chained to the left of the next button, which in turn sits to the left of refresh.
        viewParams.addRule(RelativeLayout.LEFT_OF, ID_NEXT);
        viewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(viewParams);
        view.setId(ID_BACK);
        view.setOnClickListener(this);
        mIvBack = new ImageView(getContext().getApplicationContext());
        mIvBack.setImageDrawable(DrawableUtils.newSelectedDrawable(DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon(""), getPx(24), getPx(42)), DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon(""), getPx(24), getPx(42))));
        RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams(getPx(24), getPx(42));
        backParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvBack.setLayoutParams(backParams);
        mIvBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        view.addView(mIvBack);
        return view;
    }

    private TextView createLine() {
        TextView lineTV = new TextView(getContext().getApplicationContext());
        // The divider is 2 design units tall. It is a plain TextView used only for its background
        // colour.
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(2));
        lineTV.setBackgroundColor(0xfff1f1f1);
        lineTV.setLayoutParams(lineParams);
        return lineTV;
    }

    private LoadingProgressbar createPb() {
        LoadingProgressbar pb = new LoadingProgressbar(getContext().getApplicationContext());
        // The ClipDrawable reveals the colour from the left in proportion to the current progress,
        // so 50 out of a max of 100 fills half the width.
        Drawable drawable = new ClipDrawable(new ColorDrawable(0xff00c3ff),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        pb.setProgressDrawable(drawable);
        pb.setMax(100);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getPx(4));
        pb.setLayoutParams(params);
        return pb;
    }

    private FrameLayout createContentLayout() {
        FrameLayout contentLayout = new FrameLayout(getContext().getApplicationContext());
        LayoutParams flParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(flParams);
        // The WebView is obtained from the holder singleton on the application context rather than
        // created here. It is returned in onDetachedFromWindow.
        mWebView = WebViewHolder.Companion.getInstance().getWebView(context.getApplicationContext());
        flParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(flParams);
        contentLayout.addView(mWebView);
        // FrameLayout draws later children on top, so the cover hides the WebView when visible,
        // and the progress bar, added last, stays visible above both.
        contentLayout.addView(mRlCover = createCoverLayout());
        mProgressBar = createPb();
        contentLayout.addView(mProgressBar);
        return contentLayout;
    }

    /**
     * Builds the error page: a centred column holding an image, a timeout message, a hint line and
     * a bordered refresh button, on a white background covering the whole content area.
     */
    private RelativeLayout createCoverLayout() {
        RelativeLayout coverLayout = new RelativeLayout(getContext().getApplicationContext());
        coverLayout.setBackgroundColor(0xffffffff);
        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        coverLayout.setLayoutParams(coverParams);
        LinearLayout contentLayout = new LinearLayout(getContext().getApplicationContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(contentParams);
        ImageView emptyIv = new ImageView(getContext().getApplicationContext());
        emptyIv.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIcon("h5_network_error.png"), getPx(186), getPx(132)));
        LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(getPx(186), getPx(132));
        emptyParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyIv.setLayoutParams(emptyParams);
        contentLayout.addView(emptyIv);
        TextView emptyTv = new TextView(getContext().getApplicationContext());
        emptyTv.setText(UPTools.INSTANCE.getString("network_time_out"));
        // Text sizes go through getPx with TypedValue.COMPLEX_UNIT_PX, so they scale the same way
        // as the layout sizes.
        emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_30()));
        emptyTv.setTextColor(0xff333333);
        LinearLayout.LayoutParams emptyLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptyLayoutParams.topMargin = getPx(40);
        emptyLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptyTv.setLayoutParams(emptyLayoutParams);
        contentLayout.addView(emptyTv);
        TextView emptySubTv = new TextView(getContext().getApplicationContext());
        emptySubTv.setText(UPTools.INSTANCE.getString("check_network"));
        emptySubTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        emptySubTv.setTextColor(0xff999999);
        LinearLayout.LayoutParams emptySubLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        emptySubLayoutParams.topMargin = getPx(32);
        emptySubLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        emptySubTv.setLayoutParams(emptySubLayoutParams);
        contentLayout.addView(emptySubTv);
        TextView refreshTv = new TextView(getContext().getApplicationContext());
        refreshTv.setBackground(new RoundCorner(getPx(4), 1, 0xff333333));
        refreshTv.setText(UPTools.INSTANCE.getString("refresh"));
        refreshTv.setTextColor(0xff333333);
        LinearLayout.LayoutParams refreshLayoutParams = new LinearLayout.LayoutParams(getPx(180), getPx(78));
        refreshLayoutParams.topMargin = getPx(80);
        refreshLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        refreshTv.setGravity(Gravity.CENTER);
        refreshTv.setLayoutParams(refreshLayoutParams);
        contentLayout.addView(refreshTv);
        refreshTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlCover.setVisibility(View.GONE);
                mWebView.reload();
            }
        });
        coverLayout.addView(contentLayout);
        // Hidden until the first main-frame load error.
        coverLayout.setVisibility(View.GONE);
        return coverLayout;
    }

    private void initSetting() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Brings the arrow states up to date once the page has committed to history.
                updateLoadState();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is called for failed subresources as well as the main page; only a
                // failed main page shows the cover.
                if (mRlCover != null && request.isForMainFrame()) {
                    mRlCover.setVisibility(VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("shouldOverrideUrlLoading url :" + url);
                // Only links with this scheme are examined. Anything else, including an empty url,
                // goes to the default handling.
                if (!TextUtils.isEmpty(url) && url.startsWith("uniwebview://")) {
                    Uri uri = Uri.parse(url);
                    if (TextUtils.equals("title", uri.getAuthority())) {
                        String title = uri.getQueryParameter("title");
                        if (headerView != null) {
                            if (TextUtils.isEmpty(title)) {
                                headerView.setHeader(titleName);
                            } else {
                                headerView.setHeader(title);
                            }
                        }
                        // Returning true consumes the link, so the WebView does not try to load
                        // the custom scheme.
                        return true;
                    }
                }
                // Reached for normal urls and for uniwebview links with any authority other than
                // "title".
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    /**
     * Horizontal header padding: getPx(45) when the activity requests portrait, and getPx(65) for
     * any other requested orientation or when context is not an Activity.
     */
    private int getTitlePaddingX() {
        int padding = getPx(65);
        if (context instanceof Activity) {
            int orientation = ((Activity) context).getRequestedOrientation();
            if (orientation == SCREEN_ORIENTATION_PORTRAIT) {
                padding = getPx(45);
            }
        }
        return padding;
    }

    /**
     * There is no vertical padding; the header height alone sets the vertical space.
     */
    private int getTitlePaddingY() {
        return 0;
    }

    /**
     * Gap to the right of the next and back buttons: getPx(90) in requested portrait, otherwise
     * getPx(100).
     */
    private int getIntervalMargin() {
        int interval = getPx(100);
        if (context instanceof Activity) {
            int orientation = ((Activity) context).getRequestedOrientation();
            if (orientation == SCREEN_ORIENTATION_PORTRAIT) {
                interval = getPx(90);
            }
        }
        return interval;
    }

    /**
     * Every fixed size in this view passes through here, so layouts are written in design units
     * and converted for the current screen by ScreenUtils.
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    /**
     * Ids 1–3 belong to the navigation buttons built in createHeadViewTypeNavigation.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case ID_REFRESH:
                // The bar is reset before reloading so progress starts again from empty rather
                // than from where the last load stopped.
                if (mProgressBar != null) {
                    mProgressBar.reset();
                }
                mWebView.reload();
                mRlCover.setVisibility(View.GONE);
                break;
            case ID_NEXT:
                // Each arrow checks the history first, so a tap in a direction that is not
                // available does nothing.
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case ID_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the pooled WebView through the holder. Clearing context means later header or
        // close callbacks fail their activity checks and do nothing.
        WebViewHolder.Companion.getInstance().onDestroy(mWebView);
        context = null;
    }
}
