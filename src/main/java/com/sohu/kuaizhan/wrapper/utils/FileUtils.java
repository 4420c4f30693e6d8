/*
 * Builds file locations under external storage for media and usage records, and reads and writes
 * text files line by line in a given charset. appendLine and writeLine both end in the private
 * write, which creates parent directories and adds a newline, so each stored record is one line.
 * writeLine keeps one line per leading key: it reads the file, drops lines with the same key and
 * rewrites the rest.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtils {

    /**
     * Indexed by the type passed to getOutputMediaFile: 0 adds no suffix, 1 .jpg, 2 .png, 3 .mp4
     * and 4 .m4a. Any other type throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] SUFFIXES = {"", ".jpg", ".png", ".mp4", ".m4a"};

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** 新的媒体文件(拍照, 录像, 录音), 放在外部存储里, 其他应用(相机)也可以写 */
    public static File getOutputMediaFile(Context context, int type) {
        File dir = new File(Environment.getExternalStorageDirectory(), "kuaizhan/media");
        dir.mkdirs();
        // Millisecond precision stops two files made within the same second from sharing a name.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "KZ_" + time + SUFFIXES[type]);
    }

    /** 记录安装过的站点, 放在外部存储里, 卸载后仍在 */
    public static File getInstallFile() {
        return new File(getStatisticsDir(), "install");
    }

    /** 记录每个站点最近一次打开的时间 */
    public static File getActiveFile() {
        return new File(getStatisticsDir(), "active");
    }

    private static File getStatisticsDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "kuaizhan/.statistics");
        dir.mkdirs();
        return dir;
    }

    /** 文件不存在时为空表 */
    public static List<String> readLines(File file, String charset) throws IOException {
        List<String> lines = new ArrayList<>();
        // A missing file yields an empty list rather than an exception, which writeLine relies on
        // for its first write.
        if (!file.exists()) {
            return lines;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            closeQuietly(reader);
        }
        return lines;
    }

    public static void appendLine(File file, String charset, String line) throws IOException {
        write(file, charset, line, true);
    }

    /** 以行首的 key (空格前) 为准, 替换同一 key 的行, 其他行保留 */
    public static void writeLine(File file, String charset, String line) throws IOException {
        // Example: for "siteA 1700" the key is "siteA ". The trailing space stops "siteAB 5" from
        // matching.
        String key = line.split(" ")[0] + " ";
        List<String> lines = readLines(file, charset);
        StringBuilder builder = new StringBuilder();
        for (String old : lines) {
            if (!old.startsWith(key)) {
                builder.append(old).append('\n');
            }
        }
        // Kept lines stay in their old order and the new line goes last; the whole file is
        // rewritten.
        write(file, charset, builder.append(line).toString(), false);
    }

    private static void write(File file, String charset, String line, boolean append) throws IOException {
        file.getParentFile().mkdirs();
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, append), charset);
        try {
            writer.write(line + "\n");
        } finally {
            closeQuietly(writer);
        }
    }
}
