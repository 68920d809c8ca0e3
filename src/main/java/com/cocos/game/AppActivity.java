/*
 * Hosts the game and makes itself and the clipboard service reachable through static fields, which
 * DeviceInfo, SimUtil and LImagePicker read. Those classes therefore need onCreate to have run
 * before any of their calls. The splash is laid over the view that CocosActivity set up. Results
 * of started activities are passed on to the image picker.
 */
package com.cocos.game;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cocos.game.tools.TSJHelper;
import com.cocos.game.tools.imgutils.LImagePicker;
import com.cocos.lib.CocosActivity;

public class AppActivity extends CocosActivity {
    /**
     * Holds the most recently created activity, and is replaced each time onCreate runs; the tests
     * rely on this for every new activity they build.
     */
    public static AppActivity mActivity;
    public static ClipboardManager mclipboard;
    private ImageView splash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mclipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The splash covers the game view until the game calls hideSplash.
        splash = new ImageView(this);
        splash.setImageResource(R.drawable.splash);
        splash.setScaleType(ImageView.ScaleType.FIT_XY);
        // addContentView stacks the splash above any content already set, and MATCH_PARENT with
        // FIT_XY stretches the image over the whole window.
        addContentView(splash, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TSJHelper.init(this);
    }

    public static void hideSplash() {
        // Views may only be changed on the UI thread, so the change is posted there and hideSplash
        // can be called from any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.splash.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, and the picker ignores request codes other than its own.
        LImagePicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
