/*
 * Builds the one-button dialog body in code: a centred ScrollView of fixed design width holding a
 * vertical card with the message text above a full-width MainStyleButton. Colours and the font
 * come from BaseInfo's game resources and font path when present, otherwise from built-in
 * defaults. A click on the button calls the listener passed to the constructor, which may be null.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.Map;

public class OneButtonDialogView extends RelativeLayout {

    /**
     * Package-private callback; OneButtonDialog adapts it to its public listener.
     */
    interface OnClickListener {
        void onClick();
    }

    public OneButtonDialogView(Context context, final OnClickListener listener, String content, String btnText) {
        super(context);
        init(context, listener, content, btnText);
    }

    private void init(Context context, final OnClickListener listener, String content, String btnText) {

        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        // The card is 560 design units wide, so with 30 units of side padding the message and
        // button get 500 units.
        LayoutParams scrollLayoutParams = new LayoutParams(getPx(560), LayoutParams.WRAP_CONTENT);
        scrollLayoutParams.addRule(CENTER_IN_PARENT);
        scrollView.setLayoutParams(scrollLayoutParams);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(getPx(30), getPx(50), getPx(30), getPx(30));
        layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // When the nine-patch asset cannot be loaded and comes back null, a white RoundCorner
        // drawable is used instead.
        Drawable drawable = DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/bg.9.png");
        if (drawable == null) {
            layout.setBackgroundDrawable(new RoundCorner(Color.WHITE, getPx(4)));
        } else {
            layout.setBackgroundDrawable(drawable);
        }

        layout.addView(createTips(context, content));
        layout.addView(createBottomButton(context, listener, btnText));

        scrollView.addView(layout);
        addView(scrollView);

        // Runs after the whole tree is built, so Tools.applyFont receives it complete; a font that
        // fails to load is only logged and the default typeface stays.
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
    private TextView createTips(Context context, String content) {
        TextView tips = new TextView(context);
        tips.setText(content);
        tips.setTextColor(0xff333333);
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        // Only the key's presence is tested here, whatever its value.
        if (gameResource.containsKey("all_noticeColor")) {
            tips.setTextColor(((int) StringUtils.str2Hex(gameResource.get("all_noticeColor"))));
        }
        tips.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        tips.setLayoutParams(layoutParams);
        return tips;
    }

    // 底部按钮
    private Button createBottomButton(Context context, final OnClickListener listener, String btnText) {
        Button button = new MainStyleButton(context);
        // 80 units tall and 40 units below the message; MainStyleButton supplies the background
        // and default colour.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(80));
        layoutParams.topMargin = getPx(40);
        button.setLayoutParams(layoutParams);
        button.setText(btnText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        // Read after MainStyleButton applied mainStyleBtnColor, so this colour wins when both are
        // set.
        if (gameResource.containsKey("one_button_dialog_view_button_textColor")) {
            button.setTextColor(((int) StringUtils.str2Hex(gameResource.get("one_button_dialog_view_button_textColor"))));
        }
        return button;
    }

    /**
     * Converts a design-unit size to pixels for the current screen through ScreenUtils; every
     * dimension in this view goes through it.
     */
    private int getPx(int ui) {
        return ScreenUtils.getDesignPx(getContext(), ui);
    }
}
