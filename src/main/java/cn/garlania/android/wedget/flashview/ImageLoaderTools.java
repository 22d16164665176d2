/*
 * Loads images from URLs into image views through one shared instance. A memory cache hit is shown
 * at once; a miss is downloaded on one of two pool threads, cached and posted back to the view.
 * The view's tag holds the last URL asked for, so a late download for an older URL is not shown.
 */
package cn.garlania.android.wedget.flashview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.garlania.android.utils.LogUtils;

/**
 * Description: 网络图片加载，后台线程下载，内存缓存
 */
public class ImageLoaderTools {

    private static ImageLoaderTools instance;

    /**
     * The cache is sized in bytes through sizeOf, so the least recently used bitmaps are dropped
     * once the total passes 4,194,304 bytes. A 500 by 500 ARGB_8888 bitmap takes 1,000,000 bytes,
     * so about four fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    private ImageLoaderTools() {
    }

    public static synchronized ImageLoaderTools getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderTools();
        }
        return instance;
    }

    public void displayImage(final String url, final ImageView view) {
        if (url == null || url.isEmpty()) {
            // The view keeps whatever it showed before.
            return;
        }
        // Set before the cache check so the newest request always owns the view's tag; it replaces
        // any tag set elsewhere.
        view.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed download, or data that decodeStream cannot decode, leaves nothing
                // cached and the view unchanged.
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // the view may have been given another url meanwhile
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 s; the exception this raises is logged
            // below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtils.e("displayImage " + url + " " + e);
            return null;
        }
    }
}
