/*
 * Stand-in for ShareSDK (not on Maven Central): keeps each platform's developer info and hands out
 * one Platform per name, for the eleven platforms the SDK shares to.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<>();
    private static final HashMap<String, Platform> platforms = new HashMap<>();

    public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> devInfo) {
        devInfos.put(name, new HashMap<>(devInfo));
    }

    static synchronized HashMap<String, Object> getDevInfo(String name) {
        return devInfos.get(name);
    }

    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = create(name);
            if (platform != null) platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Only these eleven names give a platform in this stub, and any other name gives null;
     * ShareSDK offers every platform whose library the app bundles.
     */
    private static Platform create(String name) {
        switch (name) {
            case "SinaWeibo": return new cn.sharesdk.sina.weibo.SinaWeibo();
            case "QQ": return new cn.sharesdk.tencent.qq.QQ();
            case "Wechat": return new cn.sharesdk.wechat.friends.Wechat();
            case "Twitter": return new cn.sharesdk.twitter.Twitter();
            case "KakaoStory": return new cn.sharesdk.kakao.story.KakaoStory();
            case "QZone": return new cn.sharesdk.tencent.qzone.QZone();
            case "WechatMoments": return new cn.sharesdk.wechat.moments.WechatMoments();
            case "Facebook": return new cn.sharesdk.facebook.Facebook();
            case "Instagram": return new cn.sharesdk.instagram.Instagram();
            case "WhatsApp": return new cn.sharesdk.whatsapp.WhatsApp();
            case "FacebookMessenger": return new cn.sharesdk.facebookmessenger.FacebookMessenger();
            default: return null;
        }
    }
}
