/*
 * Draws a ruler from 0 to 100 with a red pointer and the current number above it. update clamps
 * the value and asks for a redraw; onDraw sizes everything from the view's height and width.
 */
package cn.garlania.android.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 专注度刻度尺：0 到 100 的刻度，指针和数字标出当前值
 */
public class ScaleView extends View {
    private int value = 0;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 更新专注度，超出 0..100 的值取边界
     */
    public void update(int value) {
        // For example, 150 becomes 100 and -3 becomes 0.
        this.value = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = getHeight() / 4f;
        // For example, with width 440 and height 80, pad is 20, the scale runs from x 20 to 420
        // with its baseline at y 60, and step is 4, so value 50 puts the pointer at x 220.
        float left = pad, right = getWidth() - pad, base = getHeight() - pad;
        float step = (right - left) / 100;
        paint.setTextSize(pad);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth(2);
        // The pointer leaves the shared paint red and 6 wide, so the colour and width are reset on
        // every draw.
        paint.setColor(Color.GRAY);
        canvas.drawLine(left, base, right, base, paint);
        // 每 10 一个长刻度，每 5 一个短刻度
        for (int i = 0; i <= 100; i += 5) {
            canvas.drawLine(left + i * step, base, left + i * step, base - (i % 10 == 0 ? pad : pad / 2), paint);
        }
        float x = left + value * step;
        paint.setColor(Color.RED);
        paint.setStrokeWidth(6);
        canvas.drawLine(x, base, x, base - 2 * pad, paint);
        canvas.drawText(String.valueOf(value), x, base - 2 * pad - 4, paint);
    }
}
