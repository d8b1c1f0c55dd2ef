/*
 * Returns the internal or external cache directory for archives, creating it if it is missing.
 */
package app.ui;

import android.content.Context;

import java.io.File;

public class CacheDirs {

    /**
     * 压缩包存放的缓存目录
     */
    public static File getDir(Context context, boolean external) {
        File dir = external ? context.getExternalCacheDir() : context.getCacheDir();
        dir.mkdirs();
        return dir;
    }
}
