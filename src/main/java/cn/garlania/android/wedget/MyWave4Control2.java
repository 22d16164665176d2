/*
 * Plots a scrolling trace of the latest value from setData on a transparent SurfaceView over a
 * background image, drawn by a thread started at construction that paints one column about every
 * 10 ms. Each frame locks a strip at pen x cx, clears it, joins the previous point to the new one
 * with a 20 px stroke, then steps cx by one pixel and wraps at the right edge. The locked band
 * scales with the view height, and onMeasure sizes this view to its inner layout. pause and start
 * suspend and resume the thread through mPauseWorkLock; WaveStop ends its loop.
 */
package cn.garlania.android.wedget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garlania.android.R;

/**
 * Same scrolling trace as MyWave4Control, without guide lines. Non-positive inputs are shifted by
 * 128.
 */
public class MyWave4Control2 extends RelativeLayout {

    public int cachecy;
    public Paint paint;
    /**
     * Replaced by the layout's real size at the start of every paintDot call.
     */
    int HEIGHT = 500;// 绘制区高度
    int WIDTH = 800;// 绘制区宽度
    int old_x, old_y1, cache_old_x, cache_old_y1;
    public int cachecx;
    final int X_OFFSET = 40;//左侧间距
    private int cx = X_OFFSET;// 点绘制相对x位置
    public int cachecurpanted;

    private SurfaceHolder holder = null;
    public SurfaceView surface = null;
    public RelativeLayout rlLayout;
    int GROUP_COUNT = 1;
    int MAX_DATA = 1000;
    int[] data = new int[1];// 最新的一个数据
    private int macnum;
    private int[] sevenBytes;
    long painted_count = 0;
    long queue_count = 0;
    DrawThread mythread = null;
    int cache_cx = 0;
    private Context context;
    private String TAG = "MyWave4Control2";

    public MyWave4Control2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false, Color.WHITE);
        this.context = context;
    }

    public void init(Context context, boolean is_back, int lineColor) {
        rlLayout = new RelativeLayout(context);

        rlLayout.setBackgroundResource(R.mipmap.icon_naobo_bg);
        RelativeLayout.LayoutParams ed1lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ed1lp.addRule(CENTER_HORIZONTAL);// 水平居中
        if (is_back == true) {
            ImageView iv = new ImageView(context);
            rlLayout.addView(iv, ed1lp);
        }
        surface = new SurfaceView(context);
        rlLayout.addView(surface, ed1lp);// 将surfaceview 添加到控件
        this.addView(rlLayout);

        holder = surface.getHolder();
        surface.setZOrderOnTop(true);// 置于窗口最上层
        // Translucent, so cleared pixels show the background image.
        holder.setFormat(PixelFormat.TRANSLUCENT);// 透明像素格式
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStyle(Paint.Style.FILL);
        // With FILL style the 20 px stroke gives thick trace segments and points.
        paint.setStrokeWidth(20);
        paint.setAntiAlias(true);// 抗锯齿
        paint.setDither(true);

        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Clears the whole surface to transparent so only the background image shows until
                // data arrives.
                drawBack(holder);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                drawBack(holder);
            }
        });
        mythread = new DrawThread();
        mythread.start();
    }

    public class DrawThread extends Thread {
        public boolean mb_isopen = true;

        @Override
        public void run() {
            while (mb_isopen) {
                synchronized (mPauseWorkLock) {
                    // A single check, so one notifyAll from start resumes painting.
                    if (flag) {
                        try {
                            mPauseWorkLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                paintDot(data);
                try {
                    sleep(10);// 控制帧速的速度
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 停止绘制线程
     */
    public void WaveStop() {
        if (mythread != null) {
            mythread.mb_isopen = false;
            // The interrupt cuts short a pending wait or sleep so the loop can see mb_isopen
            // false; one more column may still be painted first.
            mythread.interrupt();
        }
    }

    /**
     * 输入:byte[]数组 返回:XX XX XX XX... 的字符串 大写,有空格
     */
    public static String byte2HexStr(byte[] b) {
        // Masks each byte to 0 to 255 and pads it to two digits; {0x0A, -1} gives "0A FF" and an
        // empty array gives "".
        String stmp;
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reports the inner layout's size as just measured, so the first pass already has it.
        setMeasuredDimension(rlLayout.getMeasuredWidth(), rlLayout.getMeasuredHeight());
    }

    /**
     * Only the newest value is kept for the next frame; faster calls overwrite unplotted values.
     */
    public void setData(int b) {
        Log.d(TAG, "setData = " + b);
        mythread_flag = true;
        sevenBytes = new int[1];
        int unsignedint = b;
        // 非正值偏移128
        if (b <= 0) {
            // Example: -5 becomes 123 and 0 becomes 128, while 1 stays 1.
            unsignedint = unsignedint + 128;
        }
        sevenBytes[0] = unsignedint;
        for (int i = 0; i < 1; i++) {
            data[i] = sevenBytes[i];
        }
    }

    public boolean flag = false;
    public int k = 0;
    public boolean flagkey = true;

    public void pause() {
        flag = true;
    }

    public void start() {
        flag = false;
        notifyThread();
    }

    void paintDot(int[] value) {
        HEIGHT = rlLayout.getHeight();// 控件高度
        WIDTH = rlLayout.getWidth() - X_OFFSET;// 可绘制宽度
        float scal;//倍率
        // 未收到数据时不绘制
        if (mythread_flag == false) {
            return;
        }
        int l_limit, r_limit;
        // The strip runs from cx to cx+1+WIDTH/40, or to WIDTH near the edge; WIDTH 760 and cx 100
        // lock x 100 to 120, erasing the old trace just ahead of the pen.
        if (cx + GROUP_COUNT >= WIDTH) {
            l_limit = cx;
            r_limit = WIDTH;
        } else {
            l_limit = cx;
            r_limit = cx + GROUP_COUNT + (WIDTH / 40);
        }
        // The band spans y 5 to 465 of a 500 px tall view and scales with the real height.
        int top = (int) (((float) HEIGHT / 500f) * 5);
        int buttom = (int) (((float) HEIGHT / 500f) * 465);
        // With HEIGHT 1000 this locks y 10 to 930.
        Canvas canvas = holder.lockCanvas(new Rect(l_limit, top, r_limit, buttom));//l_limit表示left top 表示顶部，r_limit表示么right，buttom表示bottom
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清屏
            // Half the height, as in MyWave4Control. Example: HEIGHT 500 gives scal 2.5 within ±200
            // and 0.6 beyond.
            float h = HEIGHT / 2.0f;
            if (value[0] <= 200 && value[0] >= -200) {
                // Rounds to one decimal with a dot separator so parseFloat can read it back.
                scal = Float.parseFloat(new java.text.DecimalFormat("0.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(h / 100));//保留小数点后1位
                if ((value[0] > 40 && value[0] < 50) || (value[0] > -50 && value[0] < -40)) {
                }
            } else {
                scal = Float.parseFloat(new java.text.DecimalFormat("0.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(h / 400));
            }
            // Example: HEIGHT 500 and value 100 give 125 + 250 = 375, inside the locked band.
            int cy1 = (HEIGHT / 4) + (int) (value[0] * scal);
            // No previous point exists yet, so a single point is drawn instead of a segment.
            if (old_x == 0 && old_y1 == 0) {
                canvas.drawPoint(old_x, cy1, paint);
            } else if (cx < WIDTH && canvas != null) {
                // A caller setting k to 1 restarts the trace at the left margin on the next
                // unpaused frame.
                if (flag == false && k == 1) {
                    old_x = 0;// 表示相对x位置
                    old_y1 = 0;
                    cx = X_OFFSET;// 当前绘制的位置
                    k = 0;
                    cy1 = (HEIGHT / 4) + (int) (value[0] * scal);
                }
                canvas.drawLine(old_x, old_y1, cx, cy1, paint);// 画线的方式
                // Points outside the band from HEIGHT/6 to HEIGHT/2 get their value drawn; no
                // alignment is set, so the label starts at the pen x.
                if (cy1 > HEIGHT / 2 || cy1 < HEIGHT / 6) {
                    canvas.drawText(String.valueOf(value[0]), cx, cy1, paint);
                }
            }
            old_x = cx;
            old_y1 = cy1;
            cx++;
            if (cx >= (WIDTH)) {// 超出了
                cx = X_OFFSET;
                // old_x moves with cx so the first segment after wrapping starts at the margin
                // instead of spanning the view.
                old_x = X_OFFSET;
            }
            holder.unlockCanvasAndPost(canvas);
        }
    }

    boolean mythread_flag = false;
    public final Object mPauseWorkLock = new Object();

    public void notifyThread() {
        synchronized (mPauseWorkLock) {
            mPauseWorkLock.notifyAll();
        }
    }

    private void drawBack(SurfaceHolder holder) {
        canvas = holder.lockCanvas();
        // With Mode.CLEAR the colour is ignored, so the surface ends fully transparent.
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);// 清屏
        holder.unlockCanvasAndPost(canvas);
    }

    private Canvas canvas;

    public void remove() {
        // After this, every drawing call with this paint erases pixels, and the mode is not
        // restored here.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return;
    }

    public Handler myHandler = null;
}
