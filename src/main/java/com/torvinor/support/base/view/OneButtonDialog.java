/*
 * Shows a OneButtonDialogView with a message and one button. The view is built in the constructor,
 * and onCreate then reshapes the window and installs that view as its content. A button click
 * reaches the caller's listener together with this dialog; the dialog does not dismiss itself, so
 * the listener has to.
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
 * 带底部一个按钮
 */
public class OneButtonDialog extends AlertDialog {

    private OneButtonDialogView mLayout;

    public interface OnClickListener {
        void onClick(OneButtonDialog dialog);
    }

    public OneButtonDialog(Context context, final OnClickListener listener, String content, String btnText) {
        super(context);
        init(context, listener, content, btnText);
    }

    private void init(Context context, final OnClickListener listener, String content, String btnText) {
        mLayout = new OneButtonDialogView(context, new OneButtonDialogView.OnClickListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onClick(OneButtonDialog.this);
                }
            }
        }, content, btnText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        dialogWindow.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A transparent window background lets the view's own nine-patch or rounded background act
        // as the dialog frame, and WRAP_CONTENT sizes the window to that view.
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setWindowAnimations(android.R.style.Animation_Dialog);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Replaces the layout AlertDialog installed in super.onCreate, so it must come after that
        // call.
        setContentView(mLayout);
        StatusBarUtils.setTransparent(dialogWindow);
    }

    private int getPx(int ui) {
        return ScreenUtils.getDesignPx(getContext(), ui);
    }
}
