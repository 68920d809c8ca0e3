/*
 * Builds a multipart/form-data POST by hand and hands the server's reply to the game through
 * TSJHelper.callbackTS; LImagePicker also uses its copy helper. The body holds each top-level key
 * of the JSON as a text part, then each image file as an "imgs" part, then the closing boundary.
 * The reply is read only after the request body has been closed.
 */
package com.cocos.game.tools.imgutils;

import com.cocos.game.tools.TSJHelper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class LHttpReq {
    /**
     * One fixed boundary for every request, so no field value or file may contain this text, or
     * the receiver would split the parts there.
     */
    private static final String BOUNDARY = "----LHttpReqBoundary";
    private static LHttpReq instance;

    public static LHttpReq getInstance() {
        if (instance == null) {
            instance = new LHttpReq();
        }
        return instance;
    }

    // Posts jsonStr's keys as form fields and the images as "imgs" file parts to fc; cb gets the answer, or "".
    public static void uploadImgsReq(String fc, String jsonStr, List<String> imgsPath, String cb) {
        // Stays empty if any step throws, so the callback runs exactly once either way, with "" on
        // failure.
        String body = "";
        try {
            // Blocks the calling thread for the whole exchange; on Android's main thread the
            // network call throws, and the callback gets "".
            HttpURLConnection conn = (HttpURLConnection) new URL(fc).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            OutputStream out = conn.getOutputStream();
            JSONObject fields = new JSONObject(jsonStr);
            Iterator<String> keys = fields.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each part is "--" and the boundary, its header, a blank line, the value and a
                // CRLF. fields.get gives numbers and nested objects in their JSON text form.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n"
                        + fields.get(key) + "\r\n").getBytes("UTF-8"));
            }
            for (String path : imgsPath) {
                File file = new File(path);
                // The part's file name is the last path element only, so /x/a.png is sent as
                // a.png; every image is sent as application/octet-stream.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"imgs\"; filename=\"" + file.getName()
                        + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                copy(in, out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            // Closing the output ends the body. getInputStream then waits for the reply and throws
            // for an HTTP error status, which also leads to "".
            out.close();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            copy(conn.getInputStream(), answer);
            body = answer.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TSJHelper.callbackTS(body, cb);
    }

    // Copies in to out in 1024-byte chunks and closes in.
    static void copy(InputStream in, OutputStream out) throws Exception {
        byte[] buffer = new byte[1024];
        int length;
        // read gives -1 at the end of the stream, and only the bytes actually read are written, so
        // a 2500-byte file goes as 1024, 1024 and 452. out is left open for the caller.
        while ((length = in.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        in.close();
    }
}
