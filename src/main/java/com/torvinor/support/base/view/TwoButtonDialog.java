/*
 * Shows a message and two buttons side by side, built from a TwoButtonDialogView. The constructor
 * creates the view and attaches an adapter that forwards left and right clicks to the caller's
 * listener. onCreate then sizes the window to its content, makes its background transparent and
 * installs the view. Neither button dismisses the dialog, so the listener must call dismiss.
 */
package com.torvinor.support.base.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StatusBarUtils;

/**
 * 带底部两个按钮
 */
public class TwoButtonDialog extends AlertDialog {

    private TwoButtonDialogView mLayout;

    public interface OnClickListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    public TwoButtonDialog(Context context, final OnClickListener listener, String title, String content, String leftBtnText, String rightBtnText) {
        super(context);
        init(context, listener, title, content, leftBtnText, rightBtnText);
    }

    private void init(Context context, final OnClickListener listener, String title, String content, String leftBtnText, String rightBtnText ) {
        mLayout = new TwoButtonDialogView(context, title, content, leftBtnText, rightBtnText);
        // The view reads its listener at click time, so installing it after construction still
        // catches every click; the null checks let a null caller listener simply ignore clicks.
        mLayout.setOnClickListener(new TwoButtonDialogView.OnClickListener() {

            @Override
            public void onLeftButtonClick() {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }

            @Override
            public void onRightButtonClick() {
                if(listener != null){
                    listener.onRightButtonClick();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Must follow super.onCreate, which installs AlertDialog's own layout that this call
        // replaces.
        setContentView(mLayout);
        StatusBarUtils.setTransparent(dialogWindow);
    }

    private int getPx(int ui){
        return ScreenUtils.getDesignPx(getContext(), ui);
    }

}
