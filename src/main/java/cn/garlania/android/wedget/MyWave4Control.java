/*
 * Plots a scrolling trace of the latest integer passed to setData, drawn by a background thread on
 * a transparent SurfaceView that sits over a background drawable. Each frame clears a narrow strip
 * at the pen x (cx) and draws one segment from the previous point to the new one, plus two
 * horizontal guide lines, then advances cx one pixel and wraps it to X_OFFSET at the right edge.
 * The data array, pen position and pause flag are shared between callers and the draw thread,
 * which runs from construction. pause makes the thread wait on mPauseWorkLock, start wakes it, and
 * WaveStop ends its loop.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.garlania.android.R;

public class MyWave4Control extends RelativeLayout {

    public int cachecy;
    public Paint paint;
    /**
     * Both sizes are overwritten from rlLayout at the start of every paintDot call, so these
     * initial values are never drawn with.
     */
    int HEIGHT = 600;// 绘制区高度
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

    public MyWave4Control(Context context, AttributeSet attrs) {
        super(context, attrs);
        // init starts the draw thread here, but paintDot returns early until setData has set
        // mythread_flag.
        init(context, false, context.getResources().getColor(R.color.white));
        this.context = context;
    }

    public void init(Context context, boolean is_back, int lineColor) {
        rlLayout = new RelativeLayout(context);
        rlLayout.setBackgroundResource(R.drawable.bg_rect);
        RelativeLayout.LayoutParams ed1lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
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
        // The translucent format lets the bg_rect background show through wherever the surface is
        // cleared.
        holder.setFormat(PixelFormat.TRANSLUCENT);// 透明像素格式
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTextSize(30);
        // Right alignment makes a value label drawn at (cx, cy1) end at the pen position.
        paint.setTextAlign(Paint.Align.RIGHT);
        holder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Clears the whole surface so it starts fully transparent; it clears again on
                // every size change.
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

    /**
     * Each pass waits while paused, paints one column, then sleeps 10 ms, which gives at most
     * about 100 columns per second.
     */
    public class DrawThread extends Thread {
        public boolean mb_isopen = true;

        @Override
        public void run() {
            while (mb_isopen) {
                synchronized (mPauseWorkLock) {
                    // An if, not a loop, so a single notifyAll resumes painting even if flag is
                    // set again before the thread wakes.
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
            // The interrupt breaks a pending wait or sleep; the thread may paint one more column
            // before it sees mb_isopen false and exits.
            mythread.interrupt();
        }
    }

    /**
     * 输入:byte[]数组 返回:XX XX XX XX... 的字符串 大写,有空格
     */
    public static String byte2HexStr(byte[] b) {
        // Each byte is masked to 0 to 255 and padded to two hex digits; {0x0A, -1} gives "0A FF",
        // and an empty array gives "".
        String stmp;
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
            sb.append(" ");
        }
        return sb.toString().toUpperCase().trim();
    }

    /**
     * Keeps only the newest value; values set faster than one per frame replace each other and are
     * never plotted.
     */
    public void setData(int b) {
        mythread_flag = true;
        sevenBytes = new int[1];
        int unsignedint = b;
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
        // The locked strip runs from cx to cx+1+WIDTH/40, or to WIDTH near the edge; with WIDTH
        // 760 and cx 100 it spans x 100 to 120, so the old trace just ahead of the pen is erased.
        if (cx + GROUP_COUNT >= WIDTH) {
            l_limit = cx;
            r_limit = WIDTH;
        } else {
            l_limit = cx;
            r_limit = cx + GROUP_COUNT + (WIDTH / 40);
        }
        // For any positive HEIGHT, top is 5 and buttom is 465.
        int top = (int) (((float) HEIGHT / (float) HEIGHT) * 5);
        int buttom = (int) (((float) HEIGHT / (float) HEIGHT) * 465);
        Canvas canvas = holder.lockCanvas(new Rect(l_limit, top, r_limit, buttom));//l_limit表示left top 表示顶部，r_limit表示么right，buttom表示bottom
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清屏
            float h = HEIGHT / 2.0f;// 上下两部分的间距
            if (value[0] <= 200 && value[0] >= -200) {
                // The US symbols give a dot decimal separator, so parseFloat accepts the rounded
                // text; HEIGHT 600 gives h 300 and scal 3.0.
                scal = Float.parseFloat(new java.text.DecimalFormat("0.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(h / 100));//保留小数点后1位
                if ((value[0] > 40 && value[0] < 50) || (value[0] > -50 && value[0] < -40)) {
                    System.out.println("zhayandata2==" + value[0]);
                }
                System.out.println("zhayandata3==" + value[0]);
            } else {//将上下两部分间距缩短为原来的1/4
                scal = Float.parseFloat(new java.text.DecimalFormat("0.0", java.text.DecimalFormatSymbols.getInstance(java.util.Locale.US)).format(h / 400));
                System.out.println("zhayandata1==" + value[0]);
            }
            // Baseline is a quarter of the height; HEIGHT 600 and value 50 give 150 + 150 = 300.
            int cy1 = (HEIGHT / 4) + (int) (value[0] * scal);
            // With no previous point there is nothing to join, so only a point is drawn.
            if (old_x == 0 && old_y1 == 0) {
                canvas.drawPoint(old_x, cy1, paint);
            } else if (cx < WIDTH && canvas != null) {
                // k set to 1 by a caller restarts the trace at the left margin on the next
                // unpaused frame.
                if (flag == false && k == 1) {
                    old_x = 0;// 表示相对x位置
                    old_y1 = 0;
                    cx = X_OFFSET;// 当前绘制的位置
                    k = 0;
                    cy1 = (HEIGHT / 4) + (int) (value[0] * scal);
                }
                canvas.drawLine(old_x, old_y1, cx, cy1, paint);// 画线的方式
                // The strip clear erases the guides, so both are redrawn every frame.
                canvas.drawLine(X_OFFSET, HEIGHT / 6, WIDTH, HEIGHT / 6, paint);// 画线的方式
                canvas.drawLine(X_OFFSET, HEIGHT / 2, WIDTH, HEIGHT / 2, paint);// 画线的方式
                // Labels points outside the guide band; with HEIGHT 600 that is cy1 below 100 or
                // above 300.
                if (cy1 > HEIGHT / 2 || cy1 < HEIGHT / 6) {
                    System.out.println("yyyyyy=" + String.valueOf(value[0]));
                    canvas.drawText(String.valueOf(value[0]), cx, cy1, paint);
                }
            }
            old_x = cx;
            old_y1 = cy1;
            cx++;
            if (cx >= (WIDTH)) {// 超出了
                cx = X_OFFSET;
                // old_x is reset too, so the first segment after wrapping does not stretch back
                // across the view.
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
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);// 清屏
        holder.unlockCanvasAndPost(canvas);
    }

    private Canvas canvas;

    public void remove() {
        // From now on every drawing call with this paint erases pixels instead of painting them;
        // nothing here restores the normal mode.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return;
    }

    public Handler myHandler = null;
}
