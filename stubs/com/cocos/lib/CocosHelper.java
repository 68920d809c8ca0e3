// Stand-in for the Cocos engine's CocosHelper: not the engine, only the members this project calls.
package com.cocos.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CocosHelper {
    static Activity sActivity;
    // The one game thread that the engine's scripts run on.
    private static final ExecutorService gameThread = Executors.newSingleThreadExecutor();

    public static void runOnGameThread(Runnable runnable) {
        gameThread.execute(runnable);
    }

    public static boolean openURL(String url) {
        try {
            sActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
