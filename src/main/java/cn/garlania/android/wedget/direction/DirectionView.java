/*
 * Implements an on-screen joystick: a base image with a knob image that follows the finger inside
 * a small travel circle around the centre of a larger circle. Touch events go through
 * dispatchTouchEvent to update, which moves the knob, clamps it to the travel radius and stores
 * its angle. Every event then invalidates the view, and onDraw maps that angle to a direction code
 * and reports changes to the ICallback with true. Releasing or cancelling reports the held
 * direction with false and puts the knob back at the centre. init builds the geometry, first from
 * the application's screen size in the constructors and again from the measured size in onMeasure.
 */
package cn.garlania.android.wedget.direction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.garlania.android.R;
import cn.garlania.android.base.BaseApplication;
import cn.garlania.android.callback.ICallback;
import cn.garlania.android.tools.Logger;
import cn.garlania.android.utils.Graphics;
import cn.garlania.android.utils.LogUtils;
import cn.garlania.android.utils.ViewManager;

/**
 * 控制杆
 */
public class DirectionView extends View {

    private ICallback iCallback;

    private Bitmap mDirectionBitmap;
    private Bitmap mControlCenterPressedBitmap;
    private Bitmap mControlCenterNormalBitmap;

    /**
     * NaN means there is no current angle; it is set at start and by reset, and it matches none of
     * onDraw's ranges, so direction is left as it is. Otherwise it holds a value in [0, 360),
     * where 0 is left of the centre, 90 above, 180 right and 270 below.
     */
    double degreesByNormalSystem = Double.NaN;
    /**
     * Last angle from getRad in screen radians, negative when the touch is above the centre; it is
     * NaN when the touch lands exactly on the centre.
     */
    double rad = Double.NaN;

    private float smallCenterX = 75;    //小圆心X
    private float smallCenterY = 75;    //小圆心Y
    private float smallCenterR = 75;    //小圆半径

    private float BigCenterX = 75;      //大圆心X
    private float BigCenterY = 75;      //大圆心Y
    private float BigCenterR = 75;      //大圆半径

    /**
     * Inset subtracted from BigCenterR to get the knob's travel radius, which works out to half
     * the pressed bitmap's height (integer division) minus margin: for a 100 px high bitmap, 100/2
     * - 10 = 40 px, whatever the view width.
     */
    private float length;

    private Paint paint = new Paint();

    private float screenWidth = 400f;
    private float screenHeight = 400f;

    private float margin = 10;
    private static final float rockerR4ScreenWidthPercent = 0.2f;

    /**
     * Top-left corners of the four arrow images, recomputed on each UpdateDirection call from the
     * big circle and the arrow bitmap sizes.
     */
    private int leftX;
    private int upX;
    private int rightX;
    private int downX;
    private int upY;
    private int leftY;
    private int rightY;
    private int downY;

    private String TAG = "DirectionView";

    /**
     * Current direction code: 0 at rest; onDraw sets 1 for left, 3 up, 5 right, 7 down, while
     * UpdateDirection also lights two arrows for 2, 4, 6 and 8.
     */
    private int direction = 0;//1-8
    /**
     * Last code sent through onDraw's callback; reset leaves it alone, so after a release the next
     * draw sees 0 differ from the old value and reports 0 with true.
     */
    private int directionOld = 0;

    /**
     * Set on ACTION_DOWN only when the touch starts strictly inside the big circle; while false,
     * update ignores every move until the next down.
     */
    private boolean isWork = false;
    private boolean isdown = false;

    public DirectionView(Context context) {
        super(context);
        // Geometry starts from the full screen size so the fields hold values before the first
        // measure pass, which calls init again with the measured size.
        init(BaseApplication.getInstance().getScreenWidth(), BaseApplication.getInstance().getScreenHeight());
    }

    public DirectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(BaseApplication.getInstance().getScreenWidth(), BaseApplication.getInstance().getScreenHeight());
    }

    public DirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(BaseApplication.getInstance().getScreenWidth(), BaseApplication.getInstance().getScreenHeight());
    }


    /**
     * Builds all geometry from the w argument alone, since it lands in screenWidth. For w = 400:
     * BigCenterR = 200, centre (200, 200), smallCenterR = 100. The three bitmaps are decoded again
     * on every call.
     */
    public void init(int w, int h) {
        Logger.e("init");
        mDirectionBitmap =
                BitmapFactory.decodeResource(getResources(), R.mipmap.control_direction);
        mControlCenterPressedBitmap =
                BitmapFactory.decodeResource(getResources(), R.mipmap.control_center_pressed);
        mControlCenterNormalBitmap =
                BitmapFactory.decodeResource(getResources(), R.mipmap.control_center_normal);
        this.screenHeight = h;
        this.screenWidth = w;
        this.paint.setAntiAlias(true);
        this.BigCenterR = this.screenWidth / 2;
        this.smallCenterX = this.BigCenterX = this.BigCenterR;
        this.smallCenterY = this.BigCenterY = this.screenWidth - this.BigCenterR;
        this.smallCenterR = this.BigCenterR / 2;
        this.length = this.BigCenterR - mControlCenterPressedBitmap.getHeight() / 2 + margin;
        LogUtils.e("BigCenterR=" + h);
        LogUtils.e("smallCenterR=" + w);
        LogUtils.e("length=" + length);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base image is drawn unscaled at the view's top-left corner, beneath the knob.
        canvas.drawBitmap(mDirectionBitmap, 0, 0, paint);
        // 斜向区间保持上一次的方向
        if (degreesByNormalSystem >= 337.5 && degreesByNormalSystem <= 360 || degreesByNormalSystem < 22.5 && degreesByNormalSystem >= 0) {
            direction = 1;
        } else if (degreesByNormalSystem >= 22.5 && degreesByNormalSystem < 67.5) {//左上
        } else if (degreesByNormalSystem >= 67.5 && degreesByNormalSystem < 112.5) {//上
            direction = 3;
        } else if (degreesByNormalSystem >= 112.5 && degreesByNormalSystem < 157.5) {//右上
        } else if (degreesByNormalSystem >= 157.5 && degreesByNormalSystem < 202.5) {//右
            direction = 5;
        } else if (degreesByNormalSystem >= 202.5 && degreesByNormalSystem < 247.5) {//右下
        } else if (degreesByNormalSystem >= 247.5 && degreesByNormalSystem < 292.5) {//下
            direction = 7;
        } else if (degreesByNormalSystem >= 292.5 && degreesByNormalSystem < 337.5) {//左下
        }
        // Only changes are reported, so a finger held in one sector triggers one call; the report
        // happens during drawing, so it depends on the invalidate in dispatchTouchEvent.
        if(direction!=directionOld){
            iCallback.callBack(direction,true);
            directionOld = direction;
        }
        //小球位置
        int circleX = (int) (this.smallCenterX - mControlCenterPressedBitmap.getWidth() / 2);
        int circleY = (int) (this.smallCenterY - mControlCenterPressedBitmap.getHeight() / 2);
        // The pressed bitmap is drawn while direction is 0 and the normal one otherwise.
        if (direction == 0) {
            Graphics.drawImage(canvas, mControlCenterPressedBitmap, circleX, circleY, 0, 0,
                    mControlCenterPressedBitmap.getWidth(), mControlCenterPressedBitmap.getWidth());
        } else {
            Graphics.drawImage(canvas, mControlCenterNormalBitmap, circleX, circleY, 0, 0,
                    mControlCenterNormalBitmap.getWidth(), mControlCenterNormalBitmap.getWidth());
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction is compared without masking, so multi-touch actions carrying a pointer index
        // match no case; the view still invalidates and consumes them.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Coordinates are truncated to int before the distance test, matching the values
                // passed to update.
                double distance = Math.sqrt(Math.pow((BigCenterX - (int) event.getX()), 2) + Math.pow((BigCenterY - (int) event.getY()), 2));
                // A touch on or outside the big circle disables the stick for the whole gesture;
                // the update call below and later moves still run but change nothing.
                if (distance >= BigCenterR) {
                    isWork = false;
                } else {
                    isWork = true;
                }
                isdown = true;
                update((int) event.getX(), (int) event.getY());
                break;
            }
            case MotionEvent.ACTION_MOVE:
                update((int) event.getX(), (int) event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isdown = false;
                // Called before reset so the release carries the last direction with false.
                // iCallback must already be set through setCallback, as it is used without a null
                // check.
                iCallback.callBack(direction,false);
                reset();
                break;
        }
        invalidate();
        // Returning true claims every down, so the rest of each gesture, including its up or
        // cancel, is delivered here and the knob is reset.
        return true;

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.e("onMeasure");
        int w = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        int h = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Runs after setMeasuredDimension so the geometry follows the measured width rather than
        // the screen width used by the constructors.
        init(w, h);
    }

    /**
     * Being static, it hides the inherited View.getDefaultSize instead of overriding it. AT_MOST
     * and EXACTLY both yield the spec size; UNSPECIFIED falls back to the given size.
     */
    public static int getDefaultSize(int size,
                                     int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;

            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Called with the centre as the first point and the knob as the second. atan gives (-90, 90);
     * adding 180 when the knob lies right of the centre, else 360, then wrapping once, maps the
     * result into [0, 360). Example: knob at (centre+40, centre): atan(0/-40) = 0, plus 180 gives
     * 180. Float division by zero gives ±Infinity, so a purely vertical offset yields 90 or 270,
     * and a knob on the centre gives NaN.
     */
    float getDegrees(float firstX, float firstY, float secondX, float secondY) {
        float ret = (float) Math.atan((firstY - secondY) / (firstX - secondX)) * 180 / (float) Math.PI;

        if (firstX < secondX) {
            ret += 180;
        } else {
            ret += 360;
        }
        if (ret >= 360) {
            ret -= 360;
        }
        return ret;
    }

    //根据角度求出小圆心x点和y点
    public void setSmallCircleXY(float centerX, float centerY, float R, double rad) {
        // Places the knob at distance R - length from the centre along rad, which is the travel
        // radius when R is BigCenterR. rad follows screen y pointing down, so a negative sin(rad)
        // moves the knob up.
        this.smallCenterX = (float) ((R - this.length) * Math.cos(rad)) + centerX;
        this.smallCenterY = (float) ((R - this.length) * Math.sin(rad)) + centerY;
    }


    /**
     * acos gives the angle in [0, π] from the positive x axis; it is negated when the second point
     * is above the first, giving screen radians in [-π, π]. Example: (200, 200) to (200, 150): dx
     * = 0, hypotenuse 50, acos(0) = π/2, negated to -π/2 because 150 < 200. Equal points give 0/0
     * and NaN.
     */
    public double getRad(float px1, float py1, float px2, float py2) {
        float dx = px2 - px1;
        float dy = py1 - py2;
        float Hypotenuse = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
        float cosAngle = dx / Hypotenuse;
        float rad = (float) Math.acos(cosAngle);
        if (py2 < py1) {
            rad = -rad;
        }
        return rad;
    }


    /**
     * Puts the knob back on the centre and clears the angle to NaN so the next onDraw keeps
     * direction at 0.
     */
    public void reset() {//恢复摇杆原始位置
        this.smallCenterX = this.BigCenterX;
        this.smallCenterY = this.BigCenterY;
        this.direction = 0;
        degreesByNormalSystem = Double.NaN;
    }

    public void update(int x, int y) {
        if (isWork) {   // 判断摇杆是否启动
            // Inside the travel radius the knob follows the touch exactly; outside, it is clamped
            // to the rim along the touch angle. Example with centre (200, 200) and travel radius
            // 40: a touch at (300, 200) is 100 away, rad = 0, the knob goes to (240, 200), the
            // angle is 180 and direction becomes 5.
            if (Math.sqrt(Math.pow((BigCenterX - x), 2)
                    + Math.pow((BigCenterY - y), 2)) <= BigCenterR
                    - length) {   // 点触屏幕在摇杆可活动区内
                smallCenterX = x;
                smallCenterY = y;
                rad = getRad(BigCenterX, BigCenterY, x, y);
            } else {    // 点触位置在摇杆不可活动区，则控制摇杆立即回到可活动区边缘
                rad = getRad(BigCenterX, BigCenterY, x, y);
                setSmallCircleXY(BigCenterX, BigCenterY, BigCenterR, rad);
            }
            // The angle is taken from the knob position, not the raw touch; for clamped touches
            // both point the same way.
            degreesByNormalSystem = getDegrees(BigCenterX, BigCenterY, smallCenterX, smallCenterY);
        }
    }

    /**
     * Draws four arrow images around the big circle, inset by margin: index 4 left, 1 top, 2
     * right, 3 bottom, taken from ViewManager's dark and light arrays. Codes light arrows
     * clockwise from the left: 1 left, 2 left and top, 3 top, 4 top and right, 5 right, 6 right
     * and bottom, 7 bottom, 8 bottom and left. Code 0 draws all four dark, and any value outside 0
     * to 8 draws none.
     */
    private void UpdateDirection(Canvas canvas, int direction) {
        leftX = (int) (BigCenterX - BigCenterR + margin);
        leftY = (int) (BigCenterY - (ViewManager.dark[4].getHeight() / 2));

        upX = (int) (BigCenterX - ViewManager.dark[1].getWidth() / 2);
        upY = (int) (BigCenterY - BigCenterR + margin);

        rightX = (int) (BigCenterX + BigCenterR - ViewManager.dark[2].getWidth() - margin);
        rightY = (int) (BigCenterY - ViewManager.dark[2].getHeight() / 2);

        downX = (int) (BigCenterX - ViewManager.dark[3].getWidth() / 2);
        downY = (int) (BigCenterY + BigCenterR - ViewManager.dark[3].getHeight() - margin);

        if (direction == 0) {
            Graphics.drawImage(canvas, ViewManager.dark[4], leftX, leftY, 0, 0, ViewManager.dark[4].getWidth(), ViewManager.dark[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[1], upX, upY, 0, 0, ViewManager.dark[1].getWidth(), ViewManager.dark[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[2], rightX, rightY, 0, 0, ViewManager.dark[2].getWidth(), ViewManager.dark[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[3], downX, downY, 0, 0, ViewManager.dark[3].getWidth(), ViewManager.dark[3].getHeight());
        } else if (direction == 1) {
            Graphics.drawImage(canvas, ViewManager.light[4], leftX, leftY, 0, 0, ViewManager.light[4].getWidth(), ViewManager.light[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[1], upX, upY, 0, 0, ViewManager.dark[1].getWidth(), ViewManager.dark[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[2], rightX, rightY, 0, 0, ViewManager.dark[2].getWidth(), ViewManager.dark[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[3], downX, downY, 0, 0, ViewManager.dark[3].getWidth(), ViewManager.dark[3].getHeight());
        } else if (direction == 2) {
            Graphics.drawImage(canvas, ViewManager.light[4], leftX, leftY, 0, 0, ViewManager.light[4].getWidth(), ViewManager.light[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[1], upX, upY, 0, 0, ViewManager.light[1].getWidth(), ViewManager.light[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[2], rightX, rightY, 0, 0, ViewManager.dark[2].getWidth(), ViewManager.dark[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[3], downX, downY, 0, 0, ViewManager.dark[3].getWidth(), ViewManager.dark[3].getHeight());
        } else if (direction == 3) {
            Graphics.drawImage(canvas, ViewManager.dark[4], leftX, leftY, 0, 0, ViewManager.dark[4].getWidth(), ViewManager.dark[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[1], upX, upY, 0, 0, ViewManager.light[1].getWidth(), ViewManager.light[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[2], rightX, rightY, 0, 0, ViewManager.dark[2].getWidth(), ViewManager.dark[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[3], downX, downY, 0, 0, ViewManager.dark[3].getWidth(), ViewManager.dark[3].getHeight());
        } else if (direction == 4) {
            Graphics.drawImage(canvas, ViewManager.dark[4], leftX, leftY, 0, 0, ViewManager.dark[4].getWidth(), ViewManager.dark[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[1], upX, upY, 0, 0, ViewManager.light[1].getWidth(), ViewManager.light[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[2], rightX, rightY, 0, 0, ViewManager.light[2].getWidth(), ViewManager.light[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[3], downX, downY, 0, 0, ViewManager.dark[3].getWidth(), ViewManager.dark[3].getHeight());
        } else if (direction == 5) {
            Graphics.drawImage(canvas, ViewManager.dark[4], leftX, leftY, 0, 0, ViewManager.dark[4].getWidth(), ViewManager.dark[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[1], upX, upY, 0, 0, ViewManager.dark[1].getWidth(), ViewManager.dark[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[2], rightX, rightY, 0, 0, ViewManager.light[2].getWidth(), ViewManager.light[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[3], downX, downY, 0, 0, ViewManager.dark[3].getWidth(), ViewManager.dark[3].getHeight());
        } else if (direction == 6) {
            Graphics.drawImage(canvas, ViewManager.dark[4], leftX, leftY, 0, 0, ViewManager.dark[4].getWidth(), ViewManager.dark[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[1], upX, upY, 0, 0, ViewManager.dark[1].getWidth(), ViewManager.dark[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[2], rightX, rightY, 0, 0, ViewManager.light[2].getWidth(), ViewManager.light[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[3], downX, downY, 0, 0, ViewManager.light[3].getWidth(), ViewManager.light[3].getHeight());
        } else if (direction == 7) {
            Graphics.drawImage(canvas, ViewManager.dark[4], leftX, leftY, 0, 0, ViewManager.dark[4].getWidth(), ViewManager.dark[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[1], upX, upY, 0, 0, ViewManager.dark[1].getWidth(), ViewManager.dark[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[2], rightX, rightY, 0, 0, ViewManager.dark[2].getWidth(), ViewManager.dark[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[3], downX, downY, 0, 0, ViewManager.light[3].getWidth(), ViewManager.light[3].getHeight());
        } else if (direction == 8) {
            Graphics.drawImage(canvas, ViewManager.light[4], leftX, leftY, 0, 0, ViewManager.light[4].getWidth(), ViewManager.light[4].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[1], upX, upY, 0, 0, ViewManager.dark[1].getWidth(), ViewManager.dark[1].getHeight());
            Graphics.drawImage(canvas, ViewManager.dark[2], rightX, rightY, 0, 0, ViewManager.dark[2].getWidth(), ViewManager.dark[2].getHeight());
            Graphics.drawImage(canvas, ViewManager.light[3], downX, downY, 0, 0, ViewManager.light[3].getWidth(), ViewManager.light[3].getHeight());
        }
    }

    /**
     * The listener gets (direction, true) from onDraw on each change and (direction, false) on
     * release; the touch release path uses it without a null check.
     */
    public void setCallback(ICallback iCallback) {
        this.iCallback = iCallback;
    }

}
