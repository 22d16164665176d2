/*
 * Holds process-wide static state for a directional control: the screen size and Resources passed
 * to initScreen, and two five-slot bitmap sets, dark and light, which loadResource fills by
 * decoding drawables through createBitmapByID. initScreen must run before loadResource, because
 * the loader reads the static resources field. Without it, each decode throws inside the try and
 * every slot ends up null.
 */
package cn.garlania.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.garlania.android.R;

import java.io.InputStream;

public class ViewManager {
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    /**
     * Each size goes through a short cast before being stored, so it is kept unchanged only within
     * -32768 to 32767.
     */
    public static void initScreen(int width, int height, Resources res) {
        SCREEN_WIDTH = (short) width;
        SCREEN_HEIGHT = (short) height;
        resources = res;
    }

    public static Bitmap[] dark = null;
    public static Bitmap[] light = null;
    /**
     * The four arrow images are scaled by this factor, while the centre images are loaded at 1 and
     * so stay unscaled; a 100x80 arrow becomes 130x104, since each product is truncated to int.
     */
    public static float scale = 1.3f;

    /**
     * Resources resources
     */
    public static Resources resources;

    /**
     * @category 各种图片的统一加载
     */
    public static void loadResource() {
        // 下标：0 中心，1 上，2 右，3 下，4 左
        dark = new Bitmap[5];
        // Dark and light use the same arrow drawables, but each slot comes from its own decode
        // call rather than a shared reference.
        dark[0] = createBitmapByID(resources, R.mipmap.center_dark, 1);
        dark[1] = createBitmapByID(resources, R.mipmap.control_direction_up, scale);
        dark[3] = createBitmapByID(resources, R.mipmap.control_direction_down, scale);
        dark[2] = createBitmapByID(resources, R.mipmap.control_direction_righr, scale);
        dark[4] = createBitmapByID(resources, R.mipmap.control_direction_left, scale);

        light = new Bitmap[5];
        light[0] = createBitmapByID(resources, R.mipmap.center_light, 1);
        light[1] = createBitmapByID(resources, R.mipmap.control_direction_up, scale);
        light[3] = createBitmapByID(resources, R.mipmap.control_direction_down, scale);
        light[2] = createBitmapByID(resources, R.mipmap.control_direction_righr, scale);
        light[4] = createBitmapByID(resources, R.mipmap.control_direction_left, scale);
    }

    /**
     * 根据资源生成Bitmap
     *
     * @param res
     * @param resID
     * @return
     */
    private static Bitmap createBitmapByID(Resources res, int resID) {
        Bitmap bitmap = null;
        try (InputStream in = res.openRawResource(resID)) {
            bitmap = BitmapFactory.decodeStream(in,
                    null, null);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 根据资源生成Bitmap 缩放
     *
     * @param res
     * @param resID
     * @param scale 缩放比例，如缩放为原来的一半，则scale = 0.5
     * @return
     */
    private static Bitmap createBitmapByID(Resources res, int resID, float scale) {
        Bitmap bitmap = null;
        Bitmap scaledBitmap = null;
        try (InputStream in = res.openRawResource(resID)) {
            bitmap = BitmapFactory.decodeStream(in,
                    null, null);
            // A failed decode gives null here and the method returns null, the same value a thrown
            // exception leads to through the catch.
            if (bitmap != null && !bitmap.isRecycled()) {
                // 比例大于0且不是1时缩放
                if (!(scale <= 0) && scale != 1) {

                    // 生成缩放后的位图
                    int width = (int) (bitmap.getWidth() * scale);
                    int height = (int) (bitmap.getHeight() * scale);
                    scaledBitmap = Graphics.scale(bitmap, width, height);

                    // 回收原图
                    if (bitmap != null && !bitmap.isRecycled()
                            && !bitmap.equals(scaledBitmap)) {
                        bitmap.recycle();
                    }
                    return scaledBitmap;
                } else {
                    // 不缩放则直接返回
                    return bitmap;
                }
            } else {
                return null;
            }

        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }
}
