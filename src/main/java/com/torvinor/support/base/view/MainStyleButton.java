/*
 * Builds the standard filled button: white centred text at a design-scaled size, a normal and
 * pressed nine-patch background loaded from asset paths, and an optional text colour from the game
 * resource map. Its setClickable swaps the background to match the state, so a caller that
 * installs its own background should use the two-argument form with flag false to keep it.
 */
package com.torvinor.support.base.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.Text;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;

import java.util.Map;

public class MainStyleButton extends Button {

    public MainStyleButton(Context context) {
        super(context);
        init();
    }

    private void init() {
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_26()));
        setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Material themes give buttons a state list animator that raises elevation on press;
            // removing it keeps the button flat on its nine-patch background.
            setStateListAnimator(null);
        }
        setBackgroundDrawable(DrawableUtils.newSelector(
                DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn.9.png"),
                DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png")));

        Map<String, String> gameResource = BaseInfo.Companion.getInstance().getGameResource();
        // A non-empty mainStyleBtnColor replaces the white set above; dialogs may still set
        // another colour after construction.
        if(!TextUtils.isEmpty(gameResource.get("mainStyleBtnColor"))){
            setTextColor(((int) StringUtils.str2Hex(gameResource.get("mainStyleBtnColor"))));
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Routes the platform method through the overload with flag true, so every plain
        // setClickable call also resets the background.
        setClickable(clickable,true);
    }

    public void setClickable(boolean clickable,boolean flag) {
        if(flag){
            if (clickable) {
                setBackgroundDrawable(DrawableUtils.newSelector(
                        DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn.9.png"),
                        DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png")
                ));
            } else {
                setBackgroundDrawable(
                        DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_unclick.9.png")
                );
            }
        }
        super.setClickable(clickable);
    }
}
