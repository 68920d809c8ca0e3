/*
 * Static getters for device facts taken from AppActivity.mActivity, which must already exist, and
 * from the system. The object that getInstance gives holds no state, because every getter is
 * static.
 */
package com.cocos.game.tools;

import android.provider.Settings;
import android.webkit.WebSettings;

import com.cocos.game.AppActivity;

public class DeviceInfo {
    private static DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static String getAndroidID() {
        return Settings.Secure.getString(AppActivity.mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static float getScreenDensity() {
        // density is dpi / 160, so a 320 dpi screen gives 2.0.
        return AppActivity.mActivity.getResources().getDisplayMetrics().density;
    }

    public static String getSystemUserAgent() {
        // null if the http.agent property is not set.
        return System.getProperty("http.agent");
    }

    public static String getWebViewUserAgent() {
        return WebSettings.getDefaultUserAgent(AppActivity.mActivity);
    }
}
