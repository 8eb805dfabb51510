/*
 * Stand-in for ShareSDK's Twitter platform (not on Maven Central): the platform's name and its app.
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {
    public static final String NAME = "Twitter";

    public Twitter() {
        super(NAME, "com.twitter.android");
    }
}
