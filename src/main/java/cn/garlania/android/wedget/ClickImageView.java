/*
 * An image view that shrinks to 90% scale while pressed and grows back to full size on release,
 * using two prebuilt 200 ms linear property animators. The ClickListener is called at press time,
 * not on release. setClickable is overridden to set only this class's flag, without calling the
 * base implementation, and it turns the press handling on or off; touch events are passed to the
 * base class in both cases.
 */
package cn.garlania.android.wedget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

public class ClickImageView extends AppCompatImageView {
	/**
	 * Position in the parent and content size minus padding, filled in onSizeChanged and read by
	 * innerImageView.
	 */
	private float mX, mY;
	private int mWidth, mHeight;

	private boolean clickable = true;

	private Handler mHandler = new Handler();

	private ClickListener listener;

	private Animator anim1;
	private Animator anim2;


	public ClickImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		mWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Captured only when the size changes, so a later move that keeps the size leaves these
		// values as they were.
		mX = getX();
		mY = getY();
	}

	/**
	 * 初始化动画
	 */
	private void init(){
		// Both animators are built once in the constructor and reused for every touch.
		PropertyValuesHolder valueHolder_1 = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.9f);
		PropertyValuesHolder valuesHolder_2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.9f);
		anim1 = ObjectAnimator.ofPropertyValuesHolder(this, valueHolder_1, valuesHolder_2);
		anim1.setDuration(200);
		anim1.setInterpolator(new LinearInterpolator());

		PropertyValuesHolder valueHolder_3 = PropertyValuesHolder.ofFloat("scaleX", 0.9f, 1.0f);
		PropertyValuesHolder valuesHolder_4 = PropertyValuesHolder.ofFloat("scaleY", 0.9f, 1.0f);
		anim2 = ObjectAnimator.ofPropertyValuesHolder(this, valueHolder_3, valuesHolder_4);
		anim2.setDuration(200);
		anim2.setInterpolator(new LinearInterpolator());
	}

	public void setClickListener(ClickListener clickListener){
		this.listener = clickListener;
	}

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickable){
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// ObjectAnimator.end() jumps the running animator to its final value first, so
					// the two animators never drive scaleX/scaleY at the same time. anim1 goes
					// from 1.0 to 0.9.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							anim2.end();
							anim1.start();
						}
					});
					// The listener fires on ACTION_DOWN, before the finger lifts; it is optional,
					// hence the null check.
					if (listener != null){
						listener.onClick();
					}
					break;
				case MotionEvent.ACTION_UP:
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// On release anim2 runs, going from 0.9 back to 1.0.
							anim1.end();
							anim2.start();
						}
					});
					break;
			}
		}
		// The base class always gets the event, whether the press handling is on or off, and its
		// result is returned.
		return super.onTouchEvent(event);
	}

	protected boolean innerImageView(float x, float y){
		// Edges count as inside: with mX = 10 and mWidth = 100, x = 110 gives true and x = 110.5
		// gives false. x and y must be in the parent's coordinates, like mX and mY.
		if (x < mX || x > mX + mWidth || y < mY || y > mY + mHeight){
			return false;
		}
		return true;
	}

	@Override
	protected boolean dispatchHoverEvent(MotionEvent event) {
		// Returning false without calling super drops every hover event for this view.
		return false;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	public interface ClickListener {
		void onClick();
	}
}
