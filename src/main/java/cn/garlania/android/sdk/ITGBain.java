package cn.garlania.android.sdk;

/**
 * 头带状态/信号强度（脑波数据获取接口）
 */
public interface ITGBain {
	/**
	 * 连接状态
	 * 
	 * @param connectState
	 */
	public abstract void connectState(int connectState);
	
	/**
	 * 信号强度
	 * 
	 * @param sigQua
	 */
	public abstract void signalQuality(int sigQua);
	
	/**
	 * 注意力
	 * 
	 * @param att
	 */
	public abstract void attention(int att);
	
	/**
	 * 放松度
	 * 
	 * @param medit
	 */
	public abstract void meditation(int medit);
	
	/**
	 * 脑电波
	 * 
	 * @param bean
	 */
	public abstract void wave(TGPowerBean bean);
	
	/**
	 * 熟悉度
	 * 
	 * @param fami
	 */
	public abstract void familiarity(double fami);
	
	/**
	 * 难度
	 * 
	 * @param diff
	 */
	public abstract void difficulty(double diff);
	
	/**
	 * 眨眼
	 * 
	 * @param bli
	 */
	public abstract void blink(int bli);
	
	/**
	 * 脑疲劳
	 * 
	 * @param grade
	 */
	public abstract void area(int grade);
	
	/**
	 * 原始数据
	 * 
	 * @param rawdata
	 */
	public abstract void rawData(int rawdata);

}
