package com.torvinor.module.ua.view;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import com.torvinor.module.ua.WebActivity;
import com.torvinor.module.ua.constants.Icon;
import com.torvinor.module.ua.constants.S;
import com.torvinor.module.ua.utils.UPTools;
import com.torvinor.support.base.Text;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.view.LoadingProgressbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Listens to its own navigation buttons; onClick tells them apart by the view ids ID_NEXT, ID_BACK
 * and ID_REFRESH.
 */
public class ExWebView extends LinearLayout implements View.OnClickListener {

    /**
     * Kept because the views themselves are built on the application context; the back and close
     * listeners check this field against WebActivity, and it is set to null on detach.
     */
    private Context context;
    private LoadingProgressbar mProgressBar;
    /**
     * Full-size error cover over the WebView; onReceivedError shows it and either refresh action
     * hides it.
     */
    private RelativeLayout mRlCover;
    private ImageView mIvNext;
    private ImageView mIvBack;
    /**
     * Comes from WebViewHolder rather than being created here; every method below assumes
     * createContentLayout has already set it.
     */
    private WebView mWebView;
    private String titleName;
    /**
     * The simple header; shouldOverrideUrlLoading writes page titles into it.
     */
    private SimpleHeaderView headerView;
    private RelativeLayout mHeadView;

    private static final int EXT_AREA = 15;
    /**
     * Ids for the three navigation containers. onClick switches on them, and the RelativeLayout
     * LEFT_OF rules use them to chain the buttons leftward: refresh at the right edge, next to its
     * left, back to the left of next.
     */
    private static final int ID_REFRESH = 1;
    private static final int ID_NEXT = 2;
    private static final int ID_BACK = 3;

    // set once the close button finishes the activity; back navigation is then ignored
    private boolean interrupt = false;


    /**
     * Builds the whole view tree at once through init, so getWebView returns a ready WebView right
     * after construction.
     */
    public ExWebView(Context context, String titleName) {
        // The LinearLayout and each child view are built on the application context; the given
        // context is kept separately for the WebActivity calls.
        super(context.getApplicationContext());
        this.context = context;
        this.titleName = titleName;
        init();
    }


    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Marks back as selected when the WebView has history behind it and next when it has history
     * ahead; it runs after each finished page. The icons are created only by the navigation header
     * builders, so with the simple header that init builds both stay null and the checks skip
     * them.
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
     * Returns true when it consumed the press by stepping back in the page history. It returns
     * false when the caller should handle the press itself: after the close button set interrupt,
     * or when there is no history, as on the first loaded page.
     */
    public boolean onBackPressed() {
        if (interrupt) return false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Order matters: createContentLayout must run before initSetting and before the chrome client
     * is set, since both use mWebView, and the chrome client also needs mProgressBar, which that
     * same call creates.
     */
    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        // Children stack top to bottom: the header, the divider, then the content frame filling
        // the rest.
        addView(mHeadView = createHeadViewTypeSimple());

        addView(createLine());
        addView(createContentLayout());

        initSetting();
        // Load progress arrives as 0 to 100, which matches the progress bar's max of 100, so
        // values pass through unscaled.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setSchedule(newProgress);
            }
        });
    }

    /**
     * Alternative header, 102 design px tall, with close at the left and the back, next and
     * refresh chain at the right; it is what fills mIvBack and mIvNext.
     */
    private RelativeLayout createHeadViewTypeNaviGation() {
        RelativeLayout rlHead = new RelativeLayout(getContext().getApplicationContext());
        rlHead.setPadding(getTitlePaddingX(), getTitlePaddingY(), getTitlePaddingX(), getTitlePaddingY());
        rlHead.setBackgroundColor(0xFFF4F4F4);
        rlHead.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(102)));
        rlHead.addView(createNavCloseView());
        rlHead.addView(createNavRefreshView());
        rlHead.addView(createNavNextView());
        rlHead.addView(createNavBackView());
        return rlHead;
    }

    private RelativeLayout createHeadViewTypeSimple() {
        headerView = new SimpleHeaderView(getContext().getApplicationContext(), titleName);
        headerView.setBackListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The page history gets the first chance; only when onBackPressed declines does
                // the activity handle the press. After detach the context is null, instanceof is
                // false, and nothing happens.
                if (!onBackPressed() && context instanceof WebActivity) {
                    ((WebActivity) context).onBackPressed();
                }
                return null;
            }
        });
        headerView.setCloseListener(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // Close skips the page history and finishes the activity directly, and unlike the
                // navigation close button it does not set interrupt.
                if (context instanceof WebActivity) {
                    ((WebActivity) context).finish();
                }
                return null;
            }
        });
        // 88 design px tall, against 102 for the navigation header.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(88));
        headerView.setLayoutParams(lp);
        headerView.setBackgroundColor(Color.WHITE);
        return headerView;
    }

    /**
     * Left-most button: it has no horizontal rule, so RelativeLayout places it at the left edge,
     * vertically centered.
     */
    private RelativeLayout createNavCloseView() {
        RelativeLayout rlClose = new RelativeLayout(getContext().getApplicationContext());
        rlClose.setBackgroundColor(0xFFf4f4f4);
        RelativeLayout.LayoutParams lpClose = new RelativeLayout.LayoutParams(getPx(69), getPx(68));
        lpClose.addRule(RelativeLayout.CENTER_VERTICAL);
        rlClose.setLayoutParams(lpClose);

        ImageView ivClose = new ImageView(getContext().getApplicationContext());
        ivClose.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.path(""), getPx(39), getPx(38)));
        RelativeLayout.LayoutParams lpCloseCross = new RelativeLayout.LayoutParams(getPx(39), getPx(38));
        lpCloseCross.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivClose.setLayoutParams(lpCloseCross);
        ivClose.setScaleType(ImageView.ScaleType.CENTER);
        rlClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof WebActivity) {
                    interrupt = true;
                    ((WebActivity) context).finish();
                }
            }
        });
        rlClose.addView(ivClose);
        return rlClose;
    }

    /**
     * Right-most button and the anchor of the chain; clicks reach onClick under ID_REFRESH.
     */
    private RelativeLayout createNavRefreshView() {

        RelativeLayout refreshIcon = new RelativeLayout(getContext().getApplicationContext());
        refreshIcon.setBackgroundColor(0xFFf4f4f4);
        RelativeLayout.LayoutParams lpRefreshIcon = new RelativeLayout.LayoutParams(getPx(72), getPx(70));
        lpRefreshIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpRefreshIcon.addRule(RelativeLayout.CENTER_VERTICAL);
        refreshIcon.setLayoutParams(lpRefreshIcon);
        refreshIcon.setId(ID_REFRESH);
        refreshIcon.setOnClickListener(this);

        ImageView ivRefreshIcon = new ImageView(getContext().getApplicationContext());
        ivRefreshIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.path(""), getPx(42), getPx(40)));
        RelativeLayout.LayoutParams lp4RefreshIcon = new RelativeLayout.LayoutParams(getPx(42), getPx(40));
        lp4RefreshIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivRefreshIcon.setLayoutParams(lp4RefreshIcon);
        ivRefreshIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        refreshIcon.addView(ivRefreshIcon);
        return refreshIcon;
    }


    private RelativeLayout createNavNextView() {
        RelativeLayout rlNext = new RelativeLayout(getContext().getApplicationContext());
        rlNext.setBackgroundColor(0xFFf4f4f4);
        RelativeLayout.LayoutParams lpNext = new RelativeLayout.LayoutParams(getPx(85), getPx(72));
        // The gap between next and refresh comes from getIntervalMargin: 100 design px, or 90 when
        // portrait is requested.
        lpNext.rightMargin = getIntervalMargin();
        lpNext.addRule(RelativeLayout.LEFT_OF, ID_REFRESH);
        lpNext.addRule(RelativeLayout.CENTER_VERTICAL);
        rlNext.setLayoutParams(lpNext);
        rlNext.setId(ID_NEXT);
        rlNext.setOnClickListener(this);

        mIvNext = new ImageView(getContext().getApplicationContext());
        // A two-state drawable; updateLoadState flips setSelected to choose which state shows.
        mIvNext.setImageDrawable(DrawableUtils.newSelectedDrawable(DrawableUtils.getDrawable(getContext(), Icon.path(""), getPx(25), getPx(42)),
                DrawableUtils.getDrawable(getContext(), Icon.path(""), getPx(25), getPx(42))));
        RelativeLayout.LayoutParams lp4Next = new RelativeLayout.LayoutParams(getPx(25), getPx(42));
        lp4Next.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvNext.setLayoutParams(lp4Next);
        mIvNext.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rlNext.addView(mIvNext);
        return rlNext;
    }

    private RelativeLayout createNavBackView() {
        RelativeLayout rlBack = new RelativeLayout(getContext().getApplicationContext());
        rlBack.setBackgroundColor(0xFFf4f4f4);
        RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(getPx(84), getPx(72));
        lpBack.rightMargin = getIntervalMargin();
        // Placed left of next with the same interval gap, completing the right-to-left chain of
        // refresh, next and back.
        lpBack.addRule(RelativeLayout.LEFT_OF, ID_NEXT);
        lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
        rlBack.setLayoutParams(lpBack);
        rlBack.setId(ID_BACK);
        rlBack.setOnClickListener(this);

        mIvBack = new ImageView(getContext().getApplicationContext());
        mIvBack.setImageDrawable(DrawableUtils.newSelectedDrawable(DrawableUtils.getDrawable(getContext(), Icon.path(""), getPx(24), getPx(42)),
                DrawableUtils.getDrawable(getContext(), Icon.path(""), getPx(24), getPx(42))));
        RelativeLayout.LayoutParams lp4Back = new RelativeLayout.LayoutParams(getPx(24), getPx(42));
        lp4Back.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIvBack.setLayoutParams(lp4Back);
        mIvBack.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        rlBack.addView(mIvBack);
        return rlBack;
    }

    /**
     * A TextView used only as a 2-design-px divider under the header.
     */
    private TextView createLine() {
        TextView line = new TextView(getContext().getApplicationContext());
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(2));
        line.setBackgroundColor(0xFFF1F1F1);
        line.setLayoutParams(lpLine);
        return line;
    }

    /**
     * A horizontal bar that fills from the left through a clipped blue color drawable, 4 design px
     * tall, with a range of 0 to 100 so onProgressChanged values map straight onto it.
     */
    private LoadingProgressbar createPb() {
        LoadingProgressbar progressBar = new LoadingProgressbar(getContext().getApplicationContext());
        progressBar.setProgressDrawable(new ClipDrawable(new ColorDrawable(0xFF00C3FF), Gravity.LEFT, ClipDrawable.HORIZONTAL));
        progressBar.setMax(100);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(4));
        progressBar.setLayoutParams(lp);
        return progressBar;
    }

    /**
     * Child order sets drawing order in the FrameLayout: the WebView at the bottom, the cover
     * above it so it hides a failed page, and the progress bar last so it stays visible over both.
     */
    private FrameLayout createContentLayout() {
        FrameLayout flContent = new FrameLayout(getContext().getApplicationContext());
        flContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The WebView is shared through WebViewHolder, so it is handed back in
        // onDetachedFromWindow rather than destroyed here.
        mWebView = WebViewHolder.Companion.getInstance().getWebView(context.getApplicationContext());

        LayoutParams lpWebView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(lpWebView);
        flContent.addView(mWebView);

        mRlCover = createCoverLayout();
        flContent.addView(mRlCover);

        mProgressBar = createPb();
        flContent.addView(mProgressBar);

        return flContent;
    }

    /**
     * White full-size cover with a centered column holding an error image, time-out text, a
     * check-network hint and a refresh button; it starts GONE and only onReceivedError shows it.
     */
    private RelativeLayout createCoverLayout() {
        RelativeLayout coverLayout = new RelativeLayout(getContext().getApplicationContext());
        coverLayout.setBackgroundColor(0xFFFFFFFF);
        coverLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(getContext().getApplicationContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        linearLayout.setLayoutParams(params);

        ImageView ivNetworkError = new ImageView(getContext().getApplicationContext());
        ivNetworkError.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.path("h5_network_error.png"), getPx(186), getPx(132)));
        LinearLayout.LayoutParams lpIvError = new LinearLayout.LayoutParams(getPx(186), getPx(132));
        lpIvError.gravity = Gravity.CENTER_HORIZONTAL;
        ivNetworkError.setLayoutParams(lpIvError);
        linearLayout.addView(ivNetworkError);

        TextView tvErrorTips = new TextView(getContext().getApplicationContext());
        tvErrorTips.setText(UPTools.INSTANCE.getString(S.NETWORK_TIME_OUT));
        // getPx already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled a
        // second time.
        tvErrorTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_30()));
        tvErrorTips.setTextColor(0xFF333333);
        LinearLayout.LayoutParams lpTvErrorTips = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvErrorTips.topMargin = getPx(40);
        lpTvErrorTips.gravity = Gravity.CENTER_HORIZONTAL;
        tvErrorTips.setLayoutParams(lpTvErrorTips);
        linearLayout.addView(tvErrorTips);

        TextView tvCheckNet = new TextView(getContext().getApplicationContext());
        tvCheckNet.setText(UPTools.INSTANCE.getString(S.CHECK_NETWORK));
        tvCheckNet.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        tvCheckNet.setTextColor(0xFF999999);
        LinearLayout.LayoutParams lpTvCheck = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTvCheck.topMargin = getPx(32);
        lpTvCheck.gravity = Gravity.CENTER_HORIZONTAL;
        tvCheckNet.setLayoutParams(lpTvCheck);
        linearLayout.addView(tvCheckNet);

        TextView tvRefresh = new TextView(getContext().getApplicationContext());
        tvRefresh.setBackground(new RoundCorner(getPx(4), 1, 0xFF333333));
        tvRefresh.setText(UPTools.INSTANCE.getString(S.REFRESH));
        tvRefresh.setTextColor(0xFF333333);
        LinearLayout.LayoutParams lpRefresh = new LinearLayout.LayoutParams(getPx(180), getPx(78));
        lpRefresh.topMargin = getPx(80);
        lpRefresh.gravity = Gravity.CENTER_HORIZONTAL;
        tvRefresh.setGravity(Gravity.CENTER);
        tvRefresh.setLayoutParams(lpRefresh);
        linearLayout.addView(tvRefresh);
        tvRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the cover before reloading; if the reload fails again, onReceivedError
                // shows it again. Unlike the ID_REFRESH button it does not reset the progress bar.
                mRlCover.setVisibility(View.GONE);
                mWebView.reload();
            }
        });
        coverLayout.addView(linearLayout);

        coverLayout.setVisibility(GONE);
        return coverLayout;
    }


    /**
     * Installs the WebViewClient; it must run after createContentLayout because it touches
     * mWebView, and its callbacks read mRlCover and headerView.
     */
    private void initSetting() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The back and next states are read from the history only once a page has finished
                // loading.
                updateLoadState();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (mRlCover != null && request.isForMainFrame()) {
                    // A load error of the page itself covers the whole page; one of an image or
                    // script does not. The cover stays up until refresh hides it.
                    mRlCover.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("shouldOverrideUrlLoading url :" + url);

                // uniwebview://title?title=... updates the header text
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
                        return true;
                    }
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

        });

    }

    /**
     * Horizontal padding of the navigation header: 65 design px, or 45 when the activity requested
     * portrait.
     */
    private int getTitlePaddingX() {
        int px = getPx(65);
        if (getContext() instanceof WebActivity) {
            int orientation = ((WebActivity) getContext()).getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                px = getPx(45);
            }
        }
        return px;
    }

    /**
     * No vertical padding; the fixed header height alone sizes the bar.
     */
    private int getTitlePaddingY() {
        return 0;
    }

    private int getIntervalMargin() {
        int px = getPx(100);
        if (getContext() instanceof WebActivity) {
            int orientation = ((WebActivity) getContext()).getRequestedOrientation();
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                px = getPx(90);
            }
        }
        return px;
    }

    /**
     * Every size in this class is written in design px and converted to screen pixels here.
     */
    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }

    @Override
    public void onClick(View v) {
        // Next and back check the history first, so a click with nothing to move to does nothing.
        // Refresh clears the progress bar, reloads the page and hides the error cover.
        switch (v.getId()) {
            case ID_NEXT:
                if (mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case ID_BACK:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case ID_REFRESH:
                if (mProgressBar != null) {
                    mProgressBar.reset();
                }
                mWebView.reload();
                mRlCover.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Hands the WebView back to WebViewHolder and drops the context, so the back and close
     * listeners do nothing if they fire afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WebViewHolder.Companion.getInstance().onDestroy(mWebView);
        context = null;
    }
}
