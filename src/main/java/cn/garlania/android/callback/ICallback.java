/*
 * Single-method listener that reports an integer result together with a boolean state.
 */
package cn.garlania.android.callback;

public interface ICallback
{
	void callBack(int result, boolean state);
}
