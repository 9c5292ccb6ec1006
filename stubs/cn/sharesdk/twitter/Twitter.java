/*
 * A stand-in for ShareSDK, an outside sign-in and posting service that is not rebuilt here; only
 * what this app calls.
 */
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

public class Twitter extends Platform {

    public static final String NAME = "Twitter";

    @Override
    public String getName() {
        return NAME;
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
