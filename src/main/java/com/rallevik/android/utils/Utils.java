package com.rallevik.android.utils;

import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Utils {

    private static final String[] LOGIN_KEYS = {"login_uid", "login_username", "login_token",
            "login_avatar", "login_votetoken", "login_isvip"};

    /**
     * Removes the stored login, as after logout or an ended login (error 2).
     */
    public static void clearLoginInfo() {
        for (String key : LOGIN_KEYS) {
            SharedPrefUtils.removeKey(key);
        }
    }

    /**
     * Saves the image at url under external storage and returns the file's path, or "" when it
     * can't. When the storage can't be written, handler is told as well. The download runs on its
     * own thread, which this waits for.
     */
    public static String saveImage(final String url, Handler handler) {
        File dir = new File(Environment.getExternalStorageDirectory(), "RalleVik");
        dir.mkdirs();
        if (!dir.canWrite()) {
            handler.sendEmptyMessage(0);
            return "";
        }
        String name = url.substring(url.lastIndexOf('/') + 1);
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        final File file = new File(dir, "IMG_" + System.currentTimeMillis() + ext);
        final boolean[] saved = {false};
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int length;
                    while ((length = in.read(buffer)) != -1) {
                        out.write(buffer, 0, length);
                    }
                    out.close();
                    in.close();
                    saved[0] = true;
                } catch (Exception e) {
                    file.delete();
                }
            }
        };
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            return "";
        }
        return saved[0] ? file.getAbsolutePath() : "";
    }
}
