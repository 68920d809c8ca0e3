/*
 * Robolectric tests that call TSJHelper's static entry points against a real AppActivity and check
 * what they do: started intents, files, views, and scripts handed back to the game. The bridge
 * class under stubs logs each script under its own name, and script() reads that log. Before every
 * test, start() builds a fresh activity, so AppActivity.mActivity always points at the current
 * one.
 */
package com.cocos.game.tools;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.cocos.game.AppActivity;
import com.sun.net.httpserver.HttpServer;

import feedback.FeedbackServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TSJHelperTest {
    private AppActivity activity;

    /**
     * Creates, starts and resumes a new AppActivity, whose onCreate sets the static fields and
     * runs TSJHelper.init; the Adjust test calls it a second time itself.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    // The next script that the engine stand-in evaluates, waited for up to 10 s.
    private static String script() throws Exception {
        // 200 tries of 50 ms make up the 10 s; polling lets a callback logged after the call
        // returns still be found.
        for (int i = 0; i < 200; i++) {
            List<ShadowLog.LogItem> scripts = ShadowLog.getLogsForTag("CocosJavascriptJavaBridge");
            if (!scripts.isEmpty()) {
                // clear removes every log entry, so each call sees only scripts logged after the
                // previous one, and a test must read each callback before the next one is logged.
                ShadowLog.clear();
                return scripts.get(0).msg;
            }
            Thread.sleep(50);
        }
        fail("no script");
        return null;
    }

    private File write(String name, byte[] bytes) throws Exception {
        // Creates or overwrites the file in the activity's files folder and returns it.
        return Files.write(new File(activity.getFilesDir(), name).toPath(), bytes).toFile();
    }

    @Test
    public void startAndReportAdjusteEventQueueTheirEvents() throws Exception {
        // Adjust keeps one instance per JVM: only this launch can start it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Offline mode keeps Adjust from sending anything, so the session start and the event stay
        // in its package queue file, where the test can look for them.
        Adjust.switchToOfflineMode();
        // This second launch runs TSJHelper.init again, now with the permission granted and
        // offline mode on.
        start();
        TSJHelper.ReportAdjusteEvent("evt123", "");
        File queue = new File(activity.getFilesDir(), "AdjustIoPackageQueue");
        for (int i = 0; i < 200; i++) {
            // ISO-8859-1 maps each byte to one char, so the binary queue file decodes without
            // error and contains can still find the plain text in it.
            String queued = queue.exists() ? new String(Files.readAllBytes(queue.toPath()), "ISO-8859-1") : "";
            if (queued.contains("start1") && queued.contains("evt123")) {
                return;
            }
            Thread.sleep(50);
        }
        fail("events not queued");
    }

    @Test
    public void callbackTSEvaluatesTheFormattedScript() throws Exception {
        // The %s in the callback text is replaced by the value.
        TSJHelper.callbackTS("ok", "cb('%s')");
        assertEquals("cb('ok')", script());
    }

    @Test
    public void hideSplashHidesIt() {
        // The CocosActivity under stubs sets no view of its own, so the splash that AppActivity
        // adds is the content view's first child.
        View splash = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // runOnUiThread runs the task at once when called on the UI thread, which is where the
        // test runs, so the change can be checked without waiting.
        TSJHelper.hideSplash();
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void openUrlStartsTheBrowser() {
        assertTrue(TSJHelper.openUrl("https://example.com/a"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/a", intent.getDataString());
    }

    @Test
    public void installAPkOpensTheInstaller() throws Exception {
        // installAPk is expected to answer "finse" and to give the installer a content URI under
        // the com.cocos.game.myprovider authority, not a file path. One byte is enough, because
        // Robolectric only records the intent.
        assertEquals("finse", TSJHelper.installAPk(write("game.apk", new byte[1]).getPath()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.cocos.game.myprovider/files/game.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void getSDCardPathIsTheExternalStorage() {
        assertEquals(Environment.getExternalStorageDirectory().getPath(), TSJHelper.getSDCardPath());
    }

    @Test
    public void saveGalleryMovesTheImageToThePicturesFolder() throws Exception {
        File source = new File(activity.getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(source);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The move is checked by the copy in the app's external Pictures folder under DCIM/Camera
        // having bytes and the source being gone.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "DCIM/Camera/shot.png");
        TSJHelper.saveGallery(source.getPath());
        assertTrue(saved.length() > 0);
        assertFalse(source.exists());

        // A copy of the saved PNG whose name has no extension must stay where it is, and the
        // number of open descriptors in /proc/self/fd must not grow, so the call leaves no stream
        // open.
        File noExtension = write("shot", Files.readAllBytes(saved.toPath()));
        int open = new File("/proc/self/fd").list().length;
        TSJHelper.saveGallery(noExtension.getPath());
        assertTrue(noExtension.exists());
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void clipboardGivesBackWhatWasSet() throws Exception {
        // A new activity's clipboard reads as "" rather than null.
        assertEquals("", TSJHelper.getClipboard());
        // setClipboard is private, so it is reached by reflection; invoke takes null as its
        // receiver because the method is static.
        Method setClipboard = TSJHelper.class.getDeclaredMethod("setClipboard", String.class);
        setClipboard.setAccessible(true);
        setClipboard.invoke(null, "copied");
        assertEquals("copied", TSJHelper.getClipboard());
    }

    @Test
    public void initAppInfoHandsSortedDeviceFactsToTheCallback() throws Exception {
        ShadowBuild.setModel("Google Pixel 7 Pro");
        TSJHelper.InitAppInfo("info('%s')");
        String script = script();
        // substring(6, length - 2) strips info(' (6 chars) at the start and ') (2 chars) at the
        // end, leaving the JSON object.
        JSONObject info = new JSONObject(script.substring(6, script.length() - 2));
        // names lists the keys in the order of the JSON text, and the test expects them sorted,
        // from androidId to version_sdk.
        assertEquals("[\"androidId\",\"brand\",\"imei\",\"imsi\",\"isSimulator\",\"language\",\"mac_id\",\"name\",\"net_countryIso\","
                + "\"net_operator\",\"os_version\",\"sim_type\",\"version_sdk\"]", info.names().toString());
        // name is expected to be the last two words of the model set above; isSimulator is "0" for
        // Robolectric's default build values, and language is a language-country tag under the
        // default locale.
        assertEquals("7 Pro", info.getString("name"));
        assertEquals("0", info.getString("isSimulator"));
        assertEquals("en-US", info.getString("language"));

        // A fingerprint starting with generic is one of the values FindEmulator.isSimulator
        // accepts, so isSimulator must turn to "1".
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AE3A/1:userdebug/dev-keys");
        TSJHelper.InitAppInfo("info('%s')");
        assertTrue(script().contains("\"isSimulator\":\"1\""));
    }

    @Test
    public void getMetaPixelInfoDescribesTheDevice() throws Exception {
        JSONObject info = new JSONObject(TSJHelper.getMetaPixelInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        // The density is read back as a double and compared within 0.001.
        assertEquals(activity.getResources().getDisplayMetrics().density, info.getDouble("screen_density"), 0.001);
    }

    @Test
    public void getFileMD5HashesTheFile() throws Exception {
        assertEquals("5d41402abc4b2a76b9719d911017c592", TSJHelper.getFileMD5(write("hello.txt", "hello".getBytes()).getPath()));
        // A missing file gives null rather than an exception.
        assertNull(TSJHelper.getFileMD5(activity.getFilesDir() + "/missing"));
    }

    @Test
    public void opensslMatchesOpenSSLAndFailsWithNull() {
        String text = "The quick brown fox jumps over";
        // The 30 bytes of text pad to 32 encrypted bytes, which Base64 writes as these 44
        // characters, the last one padding.
        String encrypted = "COrscqJ3XopBLpJzH0pKLgioTof4LsO6qjXrbSPIhL0=";
        assertEquals(encrypted, TSJHelper.opensslEncrypt(text, "0123456789abcdef"));
        assertEquals(text, TSJHelper.opensslDecrypt(encrypted, "0123456789abcdef"));
        // With this wrong key the padding check fails, so null comes back.
        assertNull(TSJHelper.opensslDecrypt(encrypted, "fedcba9876543210"));
        // "short" is 5 bytes, which is no AES key length, so the cipher cannot be set up and null
        // comes back.
        assertNull(TSJHelper.opensslEncrypt(text, "short"));
    }

    @Test
    public void choosePictureHandsTheCopiedImageToTheCallback() throws Exception {
        Uri image = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver serves these 3 bytes when the picked URI is opened.
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[3]));
        TSJHelper.ChoosePictureForFeedback("picked('%s')");
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult delivers the result with the request code of the started intent, which
        // AppActivity passes on to LImagePicker.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        String script = script();
        // substring(8, length - 2) strips picked(' (8 chars) and ') to leave the copy's path.
        File copy = new File(script.substring(8, script.length() - 2));
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertEquals(3, copy.length());

        TSJHelper.ChoosePictureForFeedback("picked('%s')");
        // A cancelled pick with no data still calls back, with an empty path.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("picked('')", script());
    }

    @Test
    public void uploadFeedBackHandsTheAnswerToTheCallback() throws Exception {
        // A File inside a string is its path, so this builds a JSON array of the paths of a 3-byte
        // and a 5-byte image.
        String images = "[\"" + write("a.png", new byte[3]) + "\",\"" + write("b.png", new byte[5]) + "\"]";
        // Port 0 lets the system choose a free port, which is then read back from getAddress.
        HttpServer server = FeedbackServer.start(0);
        String address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        TSJHelper.uploadFeedBack(address, "{\"title\":\"bug\",\"text\":\"it broke\"}", images, "sent('%s')");
        // The expected answer holds the fields in the order they were sent, and each imgs part's
        // file name and byte size.
        assertEquals("sent('{\"fields\":{\"title\":\"bug\",\"text\":\"it broke\"},"
                + "\"imgs\":[{\"name\":\"a.png\",\"size\":3},{\"name\":\"b.png\",\"size\":5}]}')", script());
        server.stop(0);
        // With the server stopped the connection fails, so the callback must get an empty answer.
        TSJHelper.uploadFeedBack(address, "{}", "[]", "sent('%s')");
        assertEquals("sent('')", script());
    }
}
