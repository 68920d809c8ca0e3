/*
 * Lets the game pick one gallery image and get back the path of a readable copy.
 * openPhotoForFeedback stores the callback and starts the picker, AppActivity.onActivityResult
 * passes the outcome to onActivityResult, and that method copies the image and calls
 * TSJHelper.callbackTS. Only one pick can be pending, because a second call replaces the stored
 * callback name.
 */
package com.cocos.game.tools.imgutils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.cocos.game.AppActivity;
import com.cocos.game.tools.TSJHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LImagePicker {
    /**
     * Marks this picker's result among all the results that AppActivity forwards.
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    private static LImagePicker instance;
    private String callbackName;

    public static LImagePicker getInstance() {
        if (instance == null) {
            instance = new LImagePicker();
        }
        return instance;
    }

    public void openPhotoForFeedback(String callbackName) {
        this.callbackName = callbackName;
        // Posted to the UI thread, so the game may start a pick from any thread.
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                AppActivity.mActivity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
    }

    // The picked image is copied into the cache folder and its path handed to the game, or "".
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests are left alone and cause no callback.
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        String path = "";
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The picked content URI is not a file path, so its bytes are copied into the
                // app's cache; createTempFile adds a unique part to the name, such as
                // feedback123.img.
                File file = File.createTempFile("feedback", ".img", AppActivity.mActivity.getCacheDir());
                InputStream in = AppActivity.mActivity.getContentResolver().openInputStream(data.getData());
                // try-with-resources closes out, and copy closes in.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    LHttpReq.copy(in, out);
                }
                path = file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for every result with this request code, so the game hears back once per pick,
        // even when the pick is cancelled or no data comes back.
        TSJHelper.callbackTS(path, callbackName);
    }
}
