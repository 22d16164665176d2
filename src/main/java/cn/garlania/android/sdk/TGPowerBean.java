/*
 * Holds eight integer EEG band powers; TGBrain fills one per power message from TGEegPower and
 * passes it to ITGBain.wave.
 */
package cn.garlania.android.sdk;

public class TGPowerBean {
	/**
	 * Fields are public as well as exposed through the plain getters and setters below, so both
	 * paths read and write the same values.
	 */
	public int δ;
	public int θ;
	// 低阿尔法
	public int low_α;
	// 高阿尔法
	public int high_α;
	public int low_β;
	public int high_β;
	public int low_γ;
	public int mid_γ;

	public int getΔ() {
		return δ;
	}

	public void setΔ(int δ) {
		this.δ = δ;
	}

	public int getΘ() {
		return θ;
	}

	public void setΘ(int θ) {
		this.θ = θ;
	}

	public int getLow_α() {
		return low_α;
	}

	public void setLow_α(int low_α) {
		this.low_α = low_α;
	}

	public int getHigh_α() {
		return high_α;
	}

	public void setHigh_α(int high_α) {
		this.high_α = high_α;
	}

	public int getLow_β() {
		return low_β;
	}

	public void setLow_β(int low_β) {
		this.low_β = low_β;
	}

	public int getHigh_β() {
		return high_β;
	}

	public void setHigh_β(int high_β) {
		this.high_β = high_β;
	}

	public int getLow_γ() {
		return low_γ;
	}

	public void setLow_γ(int low_γ) {
		this.low_γ = low_γ;
	}

	public int getMid_γ() {
		return mid_γ;
	}

	public void setMid_γ(int mid_γ) {
		this.mid_γ = mid_γ;
	}

	/**
	 * The eight band powers, each labelled, as the EEG screens show them.
	 */
	@Override
	public String toString() {
		return "δ:" + δ + " θ:" + θ + " 低α:" + low_α + " 高α:" + high_α + " 低β:" + low_β + " 高β:" + high_β
				+ " 低γ:" + low_γ + " 中γ:" + mid_γ;
	}

}
