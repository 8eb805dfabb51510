/*
 * Stand-in for ShareSDK's SinaWeibo platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "com.sina.weibo");
    }
}
