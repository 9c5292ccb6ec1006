/*
 * A stand-in for ShareSDK, an outside sign-in and posting service that is not rebuilt here; only
 * what this app calls.
 */
package cn.sharesdk.framework;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

/**
 * One account service. Whether its account is authorized is kept in the application's
 * SharedPreferences file "ShareSDK" under the platform's name, so every instance of a platform
 * sees the same state and it lasts across starts. Listeners are called at once, on the caller's
 * thread.
 */
public abstract class Platform {

    private static final String PREFERENCE = "ShareSDK";
    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;

    /** The last post that share() accepted, on any platform; null before the first. */
    public static Post lastPost;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** There is no single sign-on here; the setting is ignored. */
    public void SSOSetting(boolean disabled) {
    }

    public boolean isAuthValid() {
        return preferences().getBoolean(getName(), false);
    }

    public void authorize() {
        // This stub marks the account authorized at once with no sign-in step, unlike ShareSDK,
        // whose authorize goes through the service's own sign-in first.
        preferences().edit().putBoolean(getName(), true).commit();
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    public void removeAccount(boolean removeCookie) {
        preferences().edit().remove(getName()).commit();
    }

    /** Reports onError when the image file is missing or unreadable; else keeps the post in lastPost. */
    public void share(ShareParams params) {
        byte[] image;
        try {
            if (params.imagePath == null || !new File(params.imagePath).exists()) {
                throw new FileNotFoundException(String.valueOf(params.imagePath));
            }
            image = Files.readAllBytes(new File(params.imagePath).toPath());
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        lastPost = new Post(getName(), params.text, params.imagePath, image);
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    /** Callers hand in no Context, so the state lives in the running application's preferences. */
    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
    }

    public static class ShareParams {
        private String text;
        private String imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }
    }

    /** A kept post: the platform's name, the text, the image path and the image file's bytes at sharing time. */
    public static class Post {
        public final String platform;
        public final String text;
        public final String imagePath;
        public final byte[] image;

        Post(String platform, String text, String imagePath, byte[] image) {
            this.platform = platform;
            this.text = text;
            this.imagePath = imagePath;
            this.image = image;
        }
    }
}
