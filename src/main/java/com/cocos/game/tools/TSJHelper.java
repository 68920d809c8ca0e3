/*
 * Exposes static helpers that the game's script layer reaches through the Java bridge, and returns
 * asynchronous results by formatting a caller-supplied JavaScript template and evaluating it on
 * the game thread in callbackTS. init stores the activity and starts Adjust, so it must run before
 * saveGallery, setClipboard or initAdjust, which all dereference mActivity. The two advertising
 * IDs are shared state: the Adjust read callbacks fill them in later, and getMetaPixelInfo reads
 * them, so it returns empty strings until those callbacks have fired. Other helpers build a sorted
 * device report, hash files, copy images into the gallery, read the clipboard and upload feedback
 * images on a worker thread.
 */
package com.cocos.game.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.LocaleList;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.AdjustSessionSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.adjust.sdk.OnSessionTrackingSucceededListener;
import com.cocos.game.AppActivity;
import com.cocos.game.tools.imgutils.LHttpReq;
import com.cocos.game.tools.imgutils.LImagePicker;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSJHelper {
    private static String TAG = "TSJHelper";
    /**
     * Set only by init; several methods dereference it directly, while installAPk, getClipboard
     * and InitAppInfo go through AppActivity instead.
     */
    private static Activity mActivity = null;
    /**
     * Stay empty until the Adjust read callbacks in initAdjust overwrite them, so early readers
     * see "" rather than null.
     */
    private static String gms_adid = "";
    private static String adjust_adid = "";
    static String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

    /**
     * The assignment must come before initAdjust, which reads mActivity for the package manager
     * and the Adjust config.
     */
    public static void init(Activity activity) {
        Log.e(TAG, "TSJHelper init : ");
        mActivity = activity;
        initAdjust();
    }

    /**
     * tsFunc is a format template and tipInfo fills its specifier, e.g. "onInfo('%s')" with "ok"
     * evaluates onInfo('ok'); a null template returns without evaluating anything.
     */
    public static void callbackTS(
            final String tipInfo, final String tsFunc) {
        Log.e(TAG, "callbackTS " + tipInfo + " " + tsFunc);
        if (tsFunc == null) {
            return;
        }
        // Evaluation is posted to the game thread rather than run on the caller's thread, so
        // callbackTS returns before the script runs.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String jsCallStr = String.format(tsFunc, tipInfo);
                Log.i(TAG, "callbackTS" + jsCallStr);
                CocosJavascriptJavaBridge.evalString(jsCallStr);
            }
        });

    }

    public static void hideSplash() {
        Log.i(TAG, "hideSplash======");
        AppActivity.hideSplash();
    }

    public static boolean openUrl(String url) {
        return CocosHelper.openURL(url);
    }

    /**
     * Returns its fixed string at once; the install intent is built and started later on the UI
     * thread.
     */
    public static String installAPk(final String path) {
        AppActivity.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Context mActivity = AppActivity.mActivity;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fileUri = Uri.parse(path);
                File mFile = new File(fileUri.getPath());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // From API 24 the file is exposed as a content URI whose authority is the
                    // package name plus ".myprovider"; older versions pass a raw file URI instead.
                    Uri contentUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".myprovider", mFile);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(mFile),
                            "application/vnd.android.package-archive");
                }
                mActivity.startActivity(intent);
            }
        });
        return "finse";
    }

    public static void testFunc(String tipInfo) {
        Log.i(TAG, "callbackTS" + tipInfo);

    }

    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Decodes the image at urlStr, re-encodes it under the app's external pictures directory with
     * the same file name, registers it with MediaStore, asks the media scanner to index it and
     * then deletes the source. Any exception is printed and swallowed, so a failure before the
     * final step leaves the source file in place.
     */
    public static void saveGallery(String urlStr) {
        try {
            // 文件夹目录 照片保存的目录
            String savePath = mActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;

            File file = new File(urlStr);
            String strFileName = file.getName();

            Bitmap bitmap = BitmapFactory.decodeFile(urlStr);
            File fileDir = new File(savePath);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            File saveFile = new File(savePath, strFileName);
            String saveFilePath = saveFile.toString();
            try (FileOutputStream fos = new FileOutputStream(saveFilePath)) {
                // JPEG is chosen only for a "jpg" extension in any case: "a.JPG" becomes JPEG,
                // while "a.jpeg" and "a.png" become PNG at quality 100. A name with no dot makes
                // getExtention return null, so this call throws and the outer catch stops before
                // the gallery insert or the delete.
                bitmap.compress(getExtention(strFileName).equalsIgnoreCase("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, fos);
            }
            // Inserts the decoded bitmap as its own MediaStore entry, titled with the saved path,
            // in addition to the file written above.
            MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, saveFilePath, null);

            //通知系统扫描该文件
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(saveFile);
            intent.setData(uri);
            mActivity.sendBroadcast(intent);
            // 删除原文件
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取文件后缀名
    public static String getExtention(String filename) {
        int pos = filename.lastIndexOf(".");
        if (pos == -1) return null;
        return filename.substring(pos + 1);
    }

    /**
     * The try only guards posting the task; an exception thrown inside run happens later on the UI
     * thread and is not caught here.
     */
    private static void setClipboard(final String copyStr) {
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);//获取剪贴板管理器
                    clipboard.setText(copyStr);
                }
            });
        } catch (Exception e) {
            handle_exception(e);
        }
    }

    /**
     * Reads only the first clip item, and returns "" when the manager is missing, the clip is
     * empty or that item carries no text (for example a URI-only clip).
     */
    public static String getClipboard() {
        ClipboardManager clipboard = AppActivity.mclipboard;
        if (clipboard != null) {
            // 获取剪贴板内容
            ClipData clipData = clipboard.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                CharSequence text = clipData.getItemAt(0).getText();
                if (text == null) {
                    return "";
                }
                String pastedText = text.toString();
                Log.i(TAG, "getClipboard" + pastedText);
                return pastedText;
            }
        }
        return "";
    }

    private static void handle_exception(Exception e) {
        e.printStackTrace();
    }
    /**
     * Collects device and SIM fields into a string map, serialises it with JsonUtil and delivers
     * the JSON through callbackTS using callbackName as the template.
     */
    public static void InitAppInfo(String callbackName){
        String nickName = Build.MODEL;
        String[] names;
        if (nickName != null) {
            names = nickName.split(" ");
            // Models with three or more words keep only the last two: "Samsung Galaxy S10" becomes
            // "Galaxy S10", while "Pixel 7" is left unchanged.
            if (names.length >= 3) {
                nickName = names[names.length - 2] + " " + names[names.length - 1];
            }
        } else {
            nickName = "Guest_";
        }


        // TreeMap keeps the keys sorted by name, independent of the order of the put calls below.
        TreeMap<String, String> reportKV = new TreeMap<>();
        reportKV.put("imei", SimUtil.getDeviceId());
        reportKV.put("name", nickName);
        reportKV.put("imsi", SimUtil.getSimOperator());
        reportKV.put("os_version", Build.VERSION.RELEASE);
        reportKV.put("version_sdk", Build.VERSION.SDK);
        reportKV.put("mac_id", SimUtil.getMacId());
        //卡类型
        reportKV.put("sim_type", SimUtil.getSimType());
        reportKV.put("net_operator", SimUtil.getNetworkOperator());
        reportKV.put("net_countryIso", SimUtil.getNetworkCountryIso());
        //语言
        reportKV.put("language", getLanguage());
        //手机品牌
        reportKV.put("brand", Build.BRAND);

        // Called only for its side effect; the returned instance is discarded before the static
        // getter runs.
        DeviceInfo.getInstance();
        reportKV.put("androidId", DeviceInfo.getAndroidID());
        //模拟器检测
        reportKV.put("isSimulator", FindEmulator.isSimulator(AppActivity.mActivity) ? "1" : "0");

        String data =new JsonUtil(reportKV).toString();
        Log.i(TAG, "callbackTS" + data);
        callbackTS(data,callbackName);
    }
    public static String getLanguage() {
        // From API 24 the first entry of the user's locale list is used, otherwise the default
        // locale; "en" with "US" gives "en-US", and an empty country gives "en-".
        Locale locale = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? LocaleList.getDefault().get(0) : Locale.getDefault();
        return locale.getLanguage() + "-" + locale.getCountry();
    }
    /**
     * Streams the file in 1024-byte chunks into the digest, so memory use does not grow with file
     * size; any failure, such as a missing file, prints the stack trace and returns null.
     */
    public static String getFileMD5(String path) {
        Log.i(TAG, "getFileMD5");
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            fis.close();
            byte[] md5Bytes = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : md5Bytes) {
                // %02x prints each byte as two lowercase unsigned hex digits, e.g. -1 becomes "ff"
                // and 10 becomes "0a", giving 32 characters for the 16-byte digest.
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    public static void ChoosePictureForFeedback(String callbackName){
        LImagePicker.getInstance().openPhotoForFeedback(callbackName);
    }
    /**
     * The image list is parsed on the caller's thread, so malformed JSON is rethrown as a
     * RuntimeException before any upload starts, and a non-string element fails its cast.
     * '["/a.png","/b.png"]' yields two paths, and the request then runs on a new thread so the
     * caller never waits for the network.
     */
    public static void uploadFeedBack(final String fc,final String jsonStr,String imgsJson,final String cb){
        final List<String> imgsPath= new ArrayList<>();
        try {
            JSONArray imgsJsonArray = new JSONArray(imgsJson);
            for (int i = 0; i < imgsJsonArray.length(); i++) {
                imgsPath.add((String)imgsJsonArray.get(i));
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LHttpReq.getInstance();
                LHttpReq.uploadImgsReq(fc,jsonStr,imgsPath,cb);
            }
        }).start();
    }
    /**
     * gaid and adid are whatever the Adjust callbacks have stored so far, so early calls report
     * empty strings; a JSONException falls back to "{}".
     */
    public static String getMetaPixelInfo(){
        String json;
        try {
            JSONObject jsonObject = new JSONObject();
            Log.i(TAG, "gms_adid:" + gms_adid);
            jsonObject.put("gaid",  gms_adid);
            jsonObject.put("adid",  adjust_adid);
            jsonObject.put("os_version",  Build.VERSION.RELEASE);
            jsonObject.put("screen_density",  DeviceInfo.getScreenDensity());
            jsonObject.put("system_ua",  DeviceInfo.getSystemUserAgent());
            jsonObject.put("webview_ua",  DeviceInfo.getWebViewUserAgent());
            jsonObject.put("model",  Build.MODEL);
            jsonObject.put("build_id",  Build.ID);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            json = "{}";
        }
        return json;
    }
    public static String opensslEncrypt(String content,String key) {
        return OpensslUtil.opensslEncrypt(content,key);
    }
    public static String opensslDecrypt(String encryptedText,String key) {
        return OpensslUtil.opensslDecrypt(encryptedText,key);
    }
    /**
     * Reads the app token and start event name from the application's manifest meta-data, starts
     * the SDK in production mode with warning-level logging and tracks the start event once per
     * call. A missing package is rethrown as a RuntimeException, while missing meta-data keys just
     * yield null strings.
     */
    public static void initAdjust(){
        String appToken;
        String startEvent;
        try {
            ApplicationInfo ai = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            appToken = ai.metaData.getString("Adjust_Token");
            startEvent = ai.metaData.getString("Adjust_Start_Event");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        AdjustConfig config = new AdjustConfig(mActivity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setLogLevel(LogLevel.WARN);
        Adjust.initSdk(config);

        Log.i(TAG,"appToken:"+appToken+" startEvent:"+startEvent);

        config.setOnSessionTrackingSucceededListener(new OnSessionTrackingSucceededListener() {
            @Override
            public void onSessionTrackingSucceeded(AdjustSessionSuccess adjustSessionSuccess) {
                Log.d(TAG, "onSessionTrackingSucceeded: " + adjustSessionSuccess.adid);
            }
        });

        config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onEventTrackingSucceeded(AdjustEventSuccess adjustEventSuccess) {
                Log.d(TAG, "onEventTrackingSucceeded: " + adjustEventSuccess.eventToken);
            }
        });

        config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onEventTrackingFailed(AdjustEventFailure adjustEventFailure) {
                Log.e(TAG, "onEventTrackingFailed: " + adjustEventFailure.toString());
            }
        });

        // Registers AdjustLifecycleCallback on the application, so it receives every activity's
        // lifecycle events, not only this activity's.
        mActivity.getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallback());

        AdjustEvent event = new AdjustEvent(startEvent);
        Adjust.trackEvent(event);

        // Both ID reads are asynchronous; the callbacks overwrite the static fields whenever the
        // SDK delivers a value.
        Adjust.getGoogleAdId(mActivity, new OnGoogleAdIdReadListener() {
            @Override
            public void onGoogleAdIdRead(String gmsAdid) {
                Log.i(TAG,"onGoogleAdIdRead:"+gmsAdid);
                gms_adid = gmsAdid;
            }
        });
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String s) {
                Log.i(TAG,"onAdidRead:"+s);
                adjust_adid = s;
            }
        });
    }
    /**
     * Sends one event built only from eventToken; nothing else is attached to it.
     */
    public static void ReportAdjusteEvent(String eventToken,String nonLang){
        AdjustEvent event = new AdjustEvent(eventToken);
        Adjust.trackEvent(event);
    }
}
