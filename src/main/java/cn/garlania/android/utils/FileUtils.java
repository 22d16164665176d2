/*
 * Creates files in the app cache directory, appends bytes to them and reports their size. IO
 * failures are logged through LogUtils rather than thrown.
 */
package cn.garlania.android.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 在缓存目录建一个空文件
     */
    public static File createCacheFile(Context context, String name) {
        File file = new File(context.getCacheDir(), name);
        try {
            // An existing file is left as it is, contents included, and the File is returned even
            // when creation fails.
            file.createNewFile();
        } catch (IOException e) {
            LogUtils.e("createCacheFile " + e);
        }
        return file;
    }

    /**
     * 追加数据到文件末尾
     */
    public static void writeCacheFile(File file, byte[] data) {
        // true opens the file in append mode; the stream is closed after each write.
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        } catch (IOException e) {
            LogUtils.e("writeCacheFile " + e);
        }
    }

    public static long getFileSize(File file) {
        return file.exists() ? file.length() : 0;
    }
}
