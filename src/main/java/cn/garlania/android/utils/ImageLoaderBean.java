/*
 * Keeps one process-wide LRU cache of bitmaps keyed by string, created on the first getInstance
 * call, and decodes image files with a sample size picked from the file's size.
 */
package cn.garlania.android.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.LruCache;

import java.io.File;

/**
 * 本地图片的lru算法
 */
public class ImageLoaderBean {

    private static ImageLoaderBean mImageLoader;
    private static LruCache<String, Bitmap> mMemoryCache;


    private ImageLoaderBean() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The limit is a fifth of the maximum heap in bytes, matching sizeOf, which counts each
        // bitmap by its byte count; a 256 MB heap allows about 51 MB of bitmaps.
        int cacheSize = maxMemory / 5;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @SuppressLint("NewApi")
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    }

    public static ImageLoaderBean getInstance() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoaderBean();
        }
        return mImageLoader;
    }

    // 往内存缓存添加bitmap
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        //内存中没有图片才添加
        if (getBitmapFromMemoryCache(key) == null) {
            // An existing entry under the same key is kept, and the new bitmap is not stored.
            mMemoryCache.put(key, bitmap);
        }
    }

    // 从内存缓存中获取bitmap
    public Bitmap getBitmapFromMemoryCache(String key) {
        return mMemoryCache.get(key);
    }

    //此处是根据图片文件的大小来判断的，如果不大于1M，就是原图
    public static Bitmap decodeSampledBitmapFromResource(String pathName) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Files over 5 MB decode with sample size 9, files over 1 MB with 2, and smaller ones at
        // full size; a larger sample size shrinks the decoded width and height.
        if (FileUtils.getFileSize(new File(pathName)) > 5 * 1024 * 1024) {
            options.inSampleSize = 9;
        } else if (FileUtils.getFileSize(new File(pathName)) > 1 * 1024 * 1024) {
            options.inSampleSize = 2;
        } else {
            options.inSampleSize = 1;
        }
        // decode时使用的临时缓冲区
        options.inTempStorage = new byte[16 * 1024];
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pathName, options);
    }

}
