/*
 * Holds three amounts as doubles, red, redfail and redused. Each has a label getter that returns
 * StringUtil.formatt of the value with no currency sign, unlike the order labels, which add the
 * yuan prefix.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

public class RedInfo {
	private double red;
	private double redfail;
	private double redused;
	
	public double getRed() {
		return red;
	}
	
	public String getRedLabel() {
		return StringUtil.formatt(red);
	}
	public void setRed(double red) {
		this.red = red;
	}

	public double getRedfail() {
		return redfail;
	}
	public String getRedfailLabel() {
		return StringUtil.formatt(redfail);
	}
	public void setRedfail(double redfail) {
		this.redfail = redfail;
	}

	public String getRedusedLabel() {
		return StringUtil.formatt(redused);
	}
	
	public double getRedused() {
		return redused;
	}

	public void setRedused(double redused) {
		this.redused = redused;
	}
}
