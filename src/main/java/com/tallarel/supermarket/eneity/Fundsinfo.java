/*
 * Holds three money amounts named red, lack and superfluous as doubles. Each has a label getter
 * that formats it with StringUtil.formatt behind a yuan sign.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

public class Fundsinfo {
	private double red;
	private double lack;
	private double superfluous;

	public double getRed() {
		return red;
	}

	public void setRed(double red) {
		this.red = red;
	}

	public double getLack() {
		return lack;
	}

	public void setLack(double lack) {
		this.lack = lack;
	}

	public double getSuperfluous() {
		return superfluous;
	}

	public void setSuperfluous(double superfluous) {
		this.superfluous = superfluous;
	}

	/**
	 * Each label getter formats at call time, so it always reflects the latest setter value.
	 */
	public String getRedLabel() {
		return "￥" + StringUtil.formatt(red);
	}

	public String getLackLabel() {
		return "￥" + StringUtil.formatt(lack);
	}

	public String getSuperfluousLabel() {
		return "￥" + StringUtil.formatt(superfluous);
	}

}
