/*
 * Stand-in for ShareSDK's WechatMoments platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "com.tencent.mm");
    }
}
