/*
 * Stores string values on disk in one directory, one file per key, named by the key's hashCode in
 * decimal. put replaces a key's file through FileUtils, and the getters read it back. They return
 * null for a missing file or a read error, and, for JSON, for unparsable text.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 简单的磁盘缓存: 一个目录, 每个 key 一个文件.
 */
public class ACache {
    private final File mDir;

    private ACache(File dir) {
        mDir = dir;
        mDir.mkdirs();
    }

    public static ACache get(Context context, String cacheName) {
        return get(new File(context.getCacheDir(), cacheName));
    }

    public static ACache get(File cacheDir) {
        return new ACache(cacheDir);
    }

    private File file(String key) {
        // Example: a key whose hashCode is -5 maps to the file named "-5".
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        File file = file(key);
        // Deleting first turns the append below into a full replace, so old content never survives
        // a put.
        file.delete();
        try {
            FileUtils.appendLine(file, "utf-8", value);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public String getAsString(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try {
            List<String> lines = FileUtils.readLines(file, "utf-8");
            StringBuilder builder = new StringBuilder();
            for (String line : lines) {
                // Puts "\n" before a line only once the builder is non-empty, so the newline added
                // on write is not returned.
                builder.append(builder.length() > 0 ? "\n" : "").append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            return null;
        }
    }

    public JSONObject getAsJSONObject(String key) {
        String json = getAsString(key);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }
}
