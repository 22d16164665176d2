package cn.garlania.android.callback;

/**
 * 数据接口类
 *
 */
public interface DataInterface
{
	/**
	 * @param attention --> 专注度
	 */
	public void Callback(int attention);
	/**
	 * @param state --> 连接状态
	 */
	public void connecteState(String state);

}
