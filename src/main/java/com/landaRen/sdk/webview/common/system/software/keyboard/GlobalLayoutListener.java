package com.landaRen.sdk.webview.common.system.software.keyboard;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells the soft keyboard's changes from the window's visible frame: what the frame leaves below
 * it, past 148 dp, is the keyboard. Only a change of the state, or of the height while shown, is
 * reported.
 */
public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final int MIN_KEYBOARD_DP = 148;
    private final View decorView;
    private final OnKeyboardChangedListener listener;
    private final Rect rect = new Rect();
    private boolean visible;
    private int height;

    public GlobalLayoutListener(View decorView, OnKeyboardChangedListener listener) {
        this.decorView = decorView;
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(rect);
        int keyboardHeight = decorView.getRootView().getHeight() - rect.bottom;
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MIN_KEYBOARD_DP,
                decorView.getResources().getDisplayMetrics());
        boolean isVisible = keyboardHeight > min;
        if (isVisible == visible && (!isVisible || keyboardHeight == height)) {
            return;
        }
        visible = isVisible;
        height = isVisible ? keyboardHeight : 0;
        listener.onChange(isVisible, height, rect.top, rect.height());
    }
}
