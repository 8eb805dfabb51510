/*
 * Stand-in for ShareSDK's KakaoStory platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.kakao.story;

import cn.sharesdk.framework.Platform;

public class KakaoStory extends Platform {
    public static final String NAME = "KakaoStory";

    public KakaoStory() {
        super(NAME, "com.kakao.story");
    }
}
