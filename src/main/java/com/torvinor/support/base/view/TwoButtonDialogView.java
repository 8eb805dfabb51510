/*
 * Builds the two-button dialog body in code: a centred ScrollView holding a vertical card with a
 * message and a row of two fixed-width MainStyleButtons at its left and right edges. Backgrounds
 * and text colours can be changed through the game resource map from BaseInfo, and a custom font
 * is applied when a font path is set. Clicks go to a listener stored by setOnClickListener, which
 * is read only when a button is pressed.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.Map;

public class TwoButtonDialogView extends RelativeLayout {

    interface OnClickListener {
        void onLeftButtonClick();
        void onRightButtonClick();
    }

    /**
     * Null until setOnClickListener is called; clicks before then do nothing.
     */
    private OnClickListener listener;

    public TwoButtonDialogView(Context context, String title, String content, String leftBtnText, String rightBtnText) {
        super(context);
        init(context, title, content, leftBtnText, rightBtnText);
    }

    private void init(Context context, String title, String content, String leftBtnText, String rightBtnText) {

        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // The card is 580 units wide; with 40 units of padding on each side the inner width is
        // 500, and the two 230-unit buttons leave a 40-unit gap between them.
        LayoutParams scrollLayoutParams = new LayoutParams(getPx(580), LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.addRule(CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollLayoutParams);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Bottom padding is 52 units against 40 elsewhere, leaving extra space under the buttons.
        layout.setPadding(getPx(40), getPx(40), getPx(40), getPx(52));
        LayoutParams layoutLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutLayoutParams.addRule(CENTER_IN_PARENT);
        layout.setLayoutParams(layoutLayoutParams);

        Drawable drawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg.9.png");
        if (drawable == null) {
            layout.setBackgroundDrawable(new RoundCorner(Color.WHITE, getPx(4)));
        } else {
            layout.setBackgroundDrawable(drawable);
        }

        layout.addView(createTip(context, content));
        layout.addView(createBottomView(context, leftBtnText, rightBtnText));

        scrollView.addView(layout);

        addView(scrollView);

        // Runs after the tree is complete, so the font reaches the message and both buttons; a
        // load failure is only logged.
        String fontsPath = BaseInfo.Companion.getInstance().getFontsPath(context);
        if(!TextUtils.isEmpty(fontsPath)){
            try {
                Tools.applyFont(this,fontsPath,Tools.createTypeface(getContext(),fontsPath));
            }catch (Exception ex){
                LogUtils.d(ex.getMessage());
            }
        }
    }

    // 提示
    private TextView createTip(Context context, String content) {
        TextView tips = new TextView(context);
        tips.setText(content);
        tips.setTextColor(0xff333333);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        if (gameResource.containsKey("all_noticeColor")) {
            tips.setTextColor(((int) StringUtils.str2Hex(gameResource.get("all_noticeColor"))));
        }
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        // Wraps its width and is centred, so a short message sits in the middle of the card.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = getPx(35);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tips.setLayoutParams(layoutParams);
        return tips;
    }

    // 底部按钮
    private RelativeLayout createBottomView(Context context, String leftBtnText, String rightBtnText) {
        RelativeLayout buttonLayout = new RelativeLayout(context);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        // The row is 80 units tall with 40 units above it; both buttons use MATCH_PARENT height,
        // so they are 80 units as well.
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80));
        buttonLayoutParam.topMargin = getPx(40);
        buttonLayout.setLayoutParams(buttonLayoutParam);
        Button leftButton = new MainStyleButton(context);
        LayoutParams layoutParams = new LayoutParams(getPx(230), LayoutParams.MATCH_PARENT);
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        leftButton.setLayoutParams(layoutParams);
        leftButton.setText(leftBtnText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftButtonClick();
                }
            }
        });
        buttonLayout.addView(leftButton);
        // The pressed frame is probed first: if it is missing, the left button gets only the plain
        // frame and shows no pressed state, otherwise it gets a normal and pressed selector.
        // Setting the background directly bypasses MainStyleButton.setClickable, so a later plain
        // setClickable call would put back the filled style.
        Drawable normal = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png");
        if (normal == null) {
            leftButton.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"));
        } else {
            leftButton.setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame.9.png"),
                    DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_frame_pressed.9.png")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leftButton.setStateListAnimator(null);
        }
        Button rightButton = new MainStyleButton(context);
        LayoutParams rightLayoutParams = new LayoutParams(getPx(230), LayoutParams.MATCH_PARENT);
        rightLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        // Both keys must be non-empty; they are resolved to asset paths through Icon.getIcon, and
        // otherwise the right button keeps MainStyleButton's default background.
        String rightBg = gameResource.get("two_button_dialog_right_button_bg");
        String rightBgPressed = gameResource.get("two_button_dialog_right_button_bg_pressed");
        if(!TextUtils.isEmpty(rightBg) && !TextUtils.isEmpty(rightBgPressed)){
            rightButton.setBackgroundDrawable(DrawableUtils.newSelector(
                    DrawableUtils.getNineDrawable(getContext(), Icon.INSTANCE.getIcon(rightBg)),
                    DrawableUtils.getNineDrawable(getContext(), Icon.INSTANCE.getIcon(rightBgPressed))
            ));
        }
        rightButton.setLayoutParams(rightLayoutParams);
        rightButton.setText(rightBtnText);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onRightButtonClick();
                }
            }
        });
        buttonLayout.addView(rightButton);

        // Colours are applied last, after MainStyleButton's mainStyleBtnColor, so cancel_color and
        // ensure_color take precedence for the left and right buttons.
        if (!TextUtils.isEmpty(gameResource.get("cancel_color"))) {
            leftButton.setTextColor(((int) StringUtils.str2Hex(gameResource.get("cancel_color"))));
        }
        if(!TextUtils.isEmpty(gameResource.get("ensure_color"))){
            rightButton.setTextColor(((int) StringUtils.str2Hex(gameResource.get("ensure_color"))));
        }
        return buttonLayout;
    }

    private int getPx(int ui){
        return ScreenUtils.getDesignPx(getContext(), ui);
    }

    /**
     * Overloads rather than overrides View.setOnClickListener: passing a View.OnClickListener
     * still reaches the View method and leaves this field unchanged.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }
}
