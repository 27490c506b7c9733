/*
 * Holds one back record's code, date, id, item count and amount, and offers the amount as a label
 * prefixed with the yuan sign.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

public class Back {
	private String backcode;
	private String backdate;
	private String backid;
	private int backitemscount;
	/**
	 * The amount is kept as a double here, while BackDetail keeps its amount as a String.
	 */
	private double backprice;

	public String getBackid() {
		return backid;
	}

	public void setBackid(String backid) {
		this.backid = backid;
	}

	public String getBackdate() {
		return backdate;
	}

	public void setBackdate(String backdate) {
		this.backdate = backdate;
	}

	public double getBackprice() {
		return backprice;
	}

	/**
	 * Builds the label at call time from the current backprice via StringUtil.formatt, so it
	 * reflects the latest setBackprice call.
	 */
	public String getBackpriceLabel() {
		return "￥" + StringUtil.formatt(backprice);
	}

	public void setBackprice(double backprice) {
		this.backprice = backprice;
	}

	public String getBackcode() {
		return backcode;
	}

	public void setBackcode(String backcode) {
		this.backcode = backcode;
	}

	public int getBackitemscount() {
		return backitemscount;
	}

	public void setBackitemscount(int backitemscount) {
		this.backitemscount = backitemscount;
	}

}
