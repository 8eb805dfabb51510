/*
 * Stand-in for ShareSDK's QZone platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "com.qzone", "com.tencent.mobileqq");
    }
}
