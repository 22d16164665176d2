package cn.garlania.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Graphics {

    /**
     * 把图片 b 中 (srcX, srcY) 起宽 w 高 h 的一块画到 (x, y)
     */
    public static void drawImage(Canvas canvas, Bitmap b, int x, int y, int srcX, int srcY, int w, int h) {
        canvas.save();
        canvas.clipRect(x, y, x + w, y + h);
        canvas.drawBitmap(b, x - srcX, y - srcY, null);
        canvas.restore();
    }

    public static Bitmap scale(Bitmap b, float w, float h) {
        return Bitmap.createScaledBitmap(b, (int) w, (int) h, true);
    }
}
