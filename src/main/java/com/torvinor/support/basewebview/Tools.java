package com.torvinor.support.basewebview;

import com.torvinor.support.base.BaseInfo;

public class Tools {

    private Tools() {
    }

    /**
     * The text of key in the SDK's language table.
     */
    public static String getString(String key) {
        return BaseInfo.Companion.getInstance().getString(key);
    }
}
