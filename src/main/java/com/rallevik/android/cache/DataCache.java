/*
 * Caches one Channel per page id as a Java-serialized file in the app's internal cache directory,
 * and can wipe both cache directories. saveChannel and getCacheChannel build the same file name
 * from the page id plus "_channel", so the two must agree on that naming. A read returns null when
 * the file is missing or can't be deserialized, and a failed write is dropped without any report.
 */
package com.rallevik.android.cache;

import com.rallevik.android.MyApplication;
import com.rallevik.android.api.Channel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DataCache {
    private static final boolean SUPPORT_CACHE = true;

    public static void saveChannel(int pageId, Channel channel) {
        File file = new File(MyApplication.sContext.getCacheDir().toString(), pageId + "_channel");

        try (ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(file))) {
            objectOutputStream.writeObject(channel);
        } catch (Exception e) {

        }
    }

    public static Channel getCacheChannel(int pageId) {
        File file = new File(MyApplication.sContext.getCacheDir().toString(), pageId + "_channel");
        Channel channel = null;
        if (file.exists()) {
            try (ObjectInputStream objectInputStream = new ObjectInputStream(new FileInputStream(file))) {
                // A file holding some other type fails this cast; the exception is caught, so the
                // method still returns null.
                channel = (Channel) objectInputStream.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return channel;
    }

    public static void clearCache() {
        // getExternalCacheDir returns null when shared storage is unavailable. listFiles then
        // throws, but the catch is per directory, so the internal cache is still cleared.
        File[] dirs = {MyApplication.sContext.getExternalCacheDir(), MyApplication.sContext.getCacheDir()};
        for (File dir : dirs) {
            try {
                File[] files = dir.listFiles();

                for (File f : files) {
                    if (f.exists()) {
                        // Only top-level entries are removed, and delete() on a non-empty
                        // subdirectory just returns false.
                        f.delete();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
