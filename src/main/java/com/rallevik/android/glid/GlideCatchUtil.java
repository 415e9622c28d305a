/*
 * Reports how much space Glide's disk cache takes by walking its folder under the app cache dir,
 * and clears that cache through Glide on a helper thread.
 */
package com.rallevik.android.glid;

import com.bumptech.glide.Glide;
import com.rallevik.android.MyApplication;
import com.rallevik.android.glid.config.GlideCatchConfig;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of Glide's disk cache.
 */
public class GlideCatchUtil {
    /**
     * Created eagerly when the class loads; it holds no state, so every caller shares it.
     */
    private static GlideCatchUtil instance = new GlideCatchUtil();

    public static GlideCatchUtil getInstance() {
        return instance;
    }

    public String getCacheSize() {
        // This is the folder GlideCatchModule gives Glide; if the folder does not exist yet, the
        // size comes out as 0.
        long size = getFolderSize(new File(MyApplication.sContext.getCacheDir(), GlideCatchConfig.GLIDE_CATCH_DIR));
        // Below one MiB the size is shown in KB, otherwise in MB: 512000 bytes gives "500.0KB" and
        // 2621440 gives "2.5MB".
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        }
        return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024.0);
    }

    /**
     * Glide clears its disk cache only off the main thread, so this runs it on one and waits.
     */
    public void clearCacheDiskSelf() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Glide.get(MyApplication.sContext).clearDiskCache();
            }
        };
        thread.start();
        try {
            // join blocks the caller until Glide has finished, so a size read right afterwards
            // sees the emptied folder.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        // listFiles returns null for a plain file or a missing path, so that node counts its own
        // length, which is 0 when it does not exist.
        if (files == null) {
            return file.length();
        }
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }
}
