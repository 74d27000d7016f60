/*
 * Recursively copies an assets subtree to a path under external storage. copyAssetsToSD resolves
 * the target against the external storage root and passes it to copy, which recurses into every
 * listed child and streams each leaf asset to a file. Errors are logged per asset and never
 * thrown, so one failing entry still leaves its siblings copied.
 */
package com.garrafen.jdsmart.common.customconfig;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 assets 目录复制到外部存储
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private Context mContext;

    private FileUtils(Context context) {
        mContext = context;
    }

    /**
     * Builds a new wrapper on every call; nothing is cached or shared between calls.
     */
    public static FileUtils getInstance(Context context) {
        return new FileUtils(context);
    }

    /**
     * 把 assets 下的 assetDir 复制到外部存储的 targetDir
     */
    public void copyAssetsToSD(String assetDir, String targetDir) {
        copy(assetDir, new File(Environment.getExternalStorageDirectory(), targetDir));
    }

    private void copy(String assetPath, File target) {
        try {
            String[] names = mContext.getAssets().list(assetPath);
            // A path that lists children is treated as a directory; one that lists nothing is
            // opened below as a single file.
            if (names != null && names.length > 0) {
                for (String name : names) {
                    copy(assetPath + "/" + name, new File(target, name));
                }
                return;
            }
            // Creates any missing parent folders first, since FileOutputStream does not create
            // them.
            target.getParentFile().mkdirs();
            try (InputStream in = mContext.getAssets().open(assetPath);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "copy " + assetPath + " failed: " + e);
        }
    }
}
