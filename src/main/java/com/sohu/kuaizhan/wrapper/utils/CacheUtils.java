/*
 * Measures and empties the app's internal and external cache directories by walking each tree
 * recursively. A null or missing directory counts as zero bytes, or is skipped.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

public class CacheUtils {

    /** 清除应用的内部和外部缓存 */
    public static void cleanApplicationCache(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    /** 缓存大小, 例如 "0KB", "12.5KB", "3.2MB" */
    public static String getCacheSize(Context context) {
        // Example: 12800 bytes give 12.5 KB, and 3355443 bytes give "3.2MB". Under 1024 bytes
        // gives "0KB". Locale.US keeps the decimal point a dot.
        double kb = (sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir())) / 1024.0;
        if (kb < 1) {
            return "0KB";
        }
        if (kb < 1024) {
            return String.format(Locale.US, "%.1fKB", kb);
        }
        return String.format(Locale.US, "%.1fMB", kb / 1024);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File child : dir.listFiles()) {
            // Children are emptied before deletion because a directory can't be deleted while it
            // still has entries. The top directory itself is kept.
            deleteChildren(child);
            child.delete();
        }
    }
}
