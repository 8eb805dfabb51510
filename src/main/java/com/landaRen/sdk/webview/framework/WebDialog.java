/*
 * Shows a content web view in a transparent, full-screen dialog over an activity, keeps the system
 * bars hidden, and passes touches outside the web view to the activity. setContentView must run
 * first. It prepares the window, creates the main-thread handler and registers the keyboard
 * listeners on both the activity and the web view. setFrame then moves and resizes the web view
 * inside a window that always spans the whole display. Showing, keyboard changes and system UI
 * changes all reapply immersive mode, and onStop unregisters the activity listener and destroys
 * the web view.
 */
package com.landaRen.sdk.webview.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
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

import com.landaRen.sdk.webview.common.utils.LogUtils;
import com.landaRen.sdk.webview.common.view.ContentWebView;
import com.landaRen.sdk.webview.entity.GameFrame;

import java.util.List;

public class WebDialog extends Dialog {

    /**
     * Host activity: its cutout mode is copied, its decor view gets the keyboard listener, and
     * touches outside the web view are dispatched to it.
     */
    private Activity activity;
    private ContentWebView contentView;
    /**
     * Created only in setContentView, so setFrame must not be called before it.
     */
    private Handler mainHandler;
    /**
     * When false, back presses are ignored entirely; when true, web history is tried before
     * dismissing.
     */
    private boolean backEnabled;
    /**
     * Kept so onStop can remove this same instance from the activity's view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    public WebDialog(Activity activity, boolean backEnabled) {
        super(activity, android.R.style.Theme_Holo_NoActionBar);
        this.activity = activity;
        this.backEnabled = backEnabled;
    }

    public void setContentView(ContentWebView webview) {
        this.contentView = webview;
        mainHandler = new Handler(activity.getMainLooper());
        // Window flags and cutout mode are applied before the content view is attached.
        this.prepareWindow();
        super.setContentView(webview);
        Window window = getWindow();
        keyboardListener = webview.getGlobalLayoutListener(activity);
        activity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);

        if (window != null && webview != null) {
            // The dialog's decor view becomes the parent the web view uses for showing video.
            webview.setVideoShowParentView((ViewGroup) window.getDecorView());
            webview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                //最小键盘高度，这里估算最小 100dips
                private final int defaultKeyboardHeightDP= 100;
                //估算高度，加上 NavigationBar 的高度
                private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= 21  ? 48 : 0);

                private final Rect rect = new Rect();

                private boolean alreadyOpen;

                @Override
                public void onGlobalLayout() {
                    // Converted on every layout, e.g. 148 dp at density 2.0 gives 296 px.
                    int estimatedKeyboardHeight = (int) TypedValue.applyDimension
                            (TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, webview.getResources().getDisplayMetrics());
                    webview.getWindowVisibleDisplayFrame(rect);
                    // Height hidden from the visible frame, e.g. a 1080 px root with a 700 px
                    // visible frame gives 380, which is at least 296, so the keyboard counts as
                    // shown.
                    int heightDiff = webview.getRootView().getHeight() - (rect.bottom - rect.top);
                    boolean isShown =  heightDiff >= estimatedKeyboardHeight;

                    // Only a change between shown and hidden re-hides the bars; repeated layouts
                    // in the same state do nothing.
                    if (isShown == alreadyOpen)
                    {
                        return;
                    }

                    alreadyOpen = isShown;
                    // 隐藏虚拟按键
                    hideSystemUI();
                }
            });

        }

        // Applied once more after the content and listeners are in place.
        hideSystemUI();
    }

    private void hideSystemUI() {
        final Window window = getWindow();
        if (window != null) {
            final View decorView = window.getDecorView();
            // The layout flags let content extend under the bars, and sticky immersive lets the
            // bars appear briefly on a swipe.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            // keep the navigation bar hidden when it pops up
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            });
        }
    }

    private void prepareWindow(){
        LogUtils.d("Preparing window layout for web view dialog.");
        final Window window = getWindow();
        // The transparent background lets the activity show around the web view, and
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach windows behind it.
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // The window is not resized for the keyboard; keyboard state is detected by the layout
        // listeners instead.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        if (Build.VERSION.SDK_INT >= 28) {
            // The activity's cutout mode is copied so the dialog lays out around the cutout the
            // same way.
            int layoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = layoutMode;
            getWindow().setAttributes(lp);

            // Cutout adaptation is installed only for short-edges mode in portrait orientation.
            if (layoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES &&
                    activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                        // A null cutout or an empty list of bounding rects leaves the web view
                        // untouched; otherwise the web view receives the cutout once for each
                        // bounding rect.
                        DisplayCutout cutout = insets.getDisplayCutout();
                        if (cutout == null) {
                            LogUtils.e("cutout==null, is not notch screen");
                        } else {
                            List<Rect> rects = cutout.getBoundingRects();
                            if (rects == null || rects.size() == 0) {
                                LogUtils.d("不支持刘海");
                            } else {
                                for (Rect rect : rects) {
                                   if (contentView != null) {
                                       contentView.adaptLiuhai(cutout);
                                   }
                                }
                            }
                        }
                        // Insets are passed on unchanged.
                        return insets;
                    }
                });
            }
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Unless a fullscreen video is playing, a touch outside the web view's bounds goes to the
        // activity and is consumed. For example, with the view at x=100 and width 400, a touch at
        // x=600 is past 500 and is forwarded; touches on the edges count as inside.
        if (contentView != null && !contentView.isFullscreenVideo() && (event.getX() < contentView.getX() || event.getX() > (contentView.getX() + contentView.getWidth())
                || event.getY() < contentView.getY() || event.getY() > (contentView.getY() + contentView.getHeight()))) {
            activity.dispatchTouchEvent(event);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    private Point displaySize() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // The real size includes the areas taken by system bars.
        display.getRealSize(size);
        return size;
    }

    @Override
    public void show() {
        Window window = getWindow();
        // The window is shown without focus so the immersive flags are set before it gains focus.
        // Clearing the flag afterwards lets the web view take input and the keyboard.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideSystemUI();
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }


    public void setFrame(GameFrame frame) {
        // A null frame is ignored; otherwise the work is posted to the main thread with the
        // handler from setContentView.
        if (frame == null) {
            return;
        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The web view's own setFrame runs before the new position and size are applied.
                contentView.setFrame();
                setPosition(frame.getX(), frame.getY());
                setSize(frame.getWidth(), frame.getHeight());
            }
        });
    }

    public void close() {
        this.dismiss();
    }


    public void setPosition(int x, int y) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window is pinned to the top-left with no offset, so the frame position comes only
        // from translating the web view inside it.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        window.setAttributes(layoutParams);
        contentView.setX(x);
        contentView.setY(y);
    }

    public void setSize(int width, int height) {
        Window window = getWindow();
        Point size = displaySize();
        // The window always covers the full real display, and only the web view takes the
        // requested width and height.
        window.setLayout(size.x, size.y);

        ViewGroup.LayoutParams layoutParams =  contentView.getLayoutParams();
        layoutParams.width =  width;
        layoutParams.height = height;
        contentView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        if (!backEnabled) {
            return;
        }

        // Web history is stepped back while possible; otherwise the dialog is dismissed.
        if (contentView != null &&  contentView.getWebView().canGoBack()) {
            contentView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Removes the listener added in setContentView, then destroys the web view.
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        if (contentView != null) {
            contentView.destroy();
        }
    }
}
