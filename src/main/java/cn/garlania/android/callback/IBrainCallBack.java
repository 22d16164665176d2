/*
 * Listener with one method per kind of reading; connectState receives CONNECTED (1) or
 * DISCONNECTED (0), and each other method receives a single value.
 */
package cn.garlania.android.callback;

import cn.garlania.android.sdk.TGPowerBean;

public interface IBrainCallBack
{
	public static final int	CONNECTED		= 1;

	public static final int	DISCONNECTED	= 0;

	void connectState(int state);

	void signalQuality(int value);

	void attention(int value);

	void meditation(int value);

	void wave(TGPowerBean mPowerBean);

	void area(int value);

	void familiarity(double value);

	void difficulty(double value);

	void blink(int value);

	void gyroChange(int value);

	void rawData(int value);

}
