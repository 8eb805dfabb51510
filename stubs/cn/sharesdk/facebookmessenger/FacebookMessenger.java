/*
 * Stand-in for ShareSDK's FacebookMessenger platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.facebookmessenger;

import cn.sharesdk.framework.Platform;

public class FacebookMessenger extends Platform {
    public static final String NAME = "FacebookMessenger";

    public FacebookMessenger() {
        super(NAME, "com.facebook.orca");
    }
}
