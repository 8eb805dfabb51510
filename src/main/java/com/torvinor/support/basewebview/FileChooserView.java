/*
 * Builds a bottom sheet in code: a translucent dark backdrop holding three rounded white buttons
 * whose labels come from the SDK's string table. Each button carries an index, 0 for camera, 1 for
 * photos and 2 for cancel, which its click handler maps to one listener method. Clicks made before
 * a listener is set do nothing. Sizes are design units that ScreenUtils.getDesignPx turns into
 * pixels for this screen.
 */
package com.torvinor.support.basewebview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.ScreenUtils;

/**
 * The file input's choice at the bottom of the screen: camera, photos, cancel.
 */
public class FileChooserView extends LinearLayout {

    public interface FileChooserClickListener {
        void onCameraClick();

        void onPhotosClick();

        void onCancelClick();
    }

    private FileChooserClickListener listener;

    public FileChooserView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // Black at alpha 0x66, about 40%, dimming the page behind the sheet.
        setBackgroundColor(0x66000000);
        // There is no top padding, and Gravity.BOTTOM keeps the buttons against the bottom edge.
        setPadding(getPx(20), 0, getPx(20), getPx(20));
        // The first button has no margin; photos sits 2 units below it, and cancel 20 units lower,
        // set apart from the two choices.
        addView(createItem("file_chooser_camera", 0), new LayoutParams(LayoutParams.MATCH_PARENT, getPx(96)));
        addView(createItem("file_chooser_photos", 1), itemParams(2));
        addView(createItem("file_chooser_cancel", 2), itemParams(20));
    }

    public void setFileChooserClickListener(FileChooserClickListener listener) {
        this.listener = listener;
    }

    private TextView createItem(String key, final int which) {
        TextView item = new TextView(getContext());
        item.setText(Tools.getString(key));
        item.setGravity(Gravity.CENTER);
        // The cancel item gets lighter grey text than the two choices.
        item.setTextColor(which == 2 ? 0xff999999 : 0xff333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        item.setBackgroundDrawable(new RoundCorner(Color.WHITE, getPx(12)));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // Any index other than 0 or 1 is treated as cancel.
                if (which == 0) {
                    listener.onCameraClick();
                } else if (which == 1) {
                    listener.onPhotosClick();
                } else {
                    listener.onCancelClick();
                }
            }
        });
        return item;
    }

    private LayoutParams itemParams(int topMargin) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(96));
        params.topMargin = getPx(topMargin);
        return params;
    }

    private int getPx(int ui) {
        return ScreenUtils.getDesignPx(getContext(), ui);
    }
}
