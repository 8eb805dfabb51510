/*
 * Stand-in for ShareSDK's Facebook platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME, "com.facebook.katana");
    }
}
