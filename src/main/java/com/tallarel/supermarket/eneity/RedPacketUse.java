/*
 * Holds the same id, amount, date and select flag as RedPacket, without title, detail or
 * sub-coupons. It implements Serializable, so it can be written by Java serialization. Its amount
 * label is StringUtil.formatt of redprice with no currency sign.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

import java.io.Serializable;

public class RedPacketUse implements Serializable{

	private String redid;
	private double redprice;
	private String reddate;
	private boolean select;
	

	public String getRedid() {
		return redid;
	}
	public void setRedid(String redid) {
		this.redid = redid;
	}
	public double getRedprice() {
		return redprice;
	}
	public String getRedpriceLabel() {
		return StringUtil.formatt(redprice);
	}
	public void setRedprice(double redprice) {
		this.redprice = redprice;
	}
	public String getReddate() {
		return reddate;
	}
	public void setReddate(String reddate) {
		this.reddate = reddate;
	}
	public boolean isSelect() {
		return select;
	}
	public void setSelect(boolean select) {
		this.select = select;
	}
	
}
