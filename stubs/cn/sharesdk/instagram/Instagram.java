/*
 * Stand-in for ShareSDK's Instagram platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.instagram;

import cn.sharesdk.framework.Platform;

public class Instagram extends Platform {
    public static final String NAME = "Instagram";

    public Instagram() {
        super(NAME, "com.instagram.android");
    }
}
