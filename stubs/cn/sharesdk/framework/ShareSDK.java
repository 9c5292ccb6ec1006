/*
 * A stand-in for ShareSDK, an outside sign-in and posting service that is not rebuilt here; only
 * what this app calls.
 */
package cn.sharesdk.framework;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.twitter.Twitter;

public class ShareSDK {

    /** A new platform of that name, or null for a name this stand-in does not know. */
    public static Platform getPlatform(String name) {
        if (Facebook.NAME.equals(name)) {
            return new Facebook();
        } else if (Twitter.NAME.equals(name)) {
            return new Twitter();
        }
        return null;
    }
}
