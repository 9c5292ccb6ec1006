/*
 * A stand-in for ShareSDK, an outside sign-in and posting service that is not rebuilt here; only
 * what this app calls.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Hears how an authorize or share of a Platform ended.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
