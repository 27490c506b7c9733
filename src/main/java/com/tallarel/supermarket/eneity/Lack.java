/*
 * Holds one lack record's id, date, price text, code, state code and item count, and maps the
 * state code to a display label.
 */
package com.tallarel.supermarket.eneity;

public class Lack {
	private String lackid;
	private String lackdate;
	private String lackprice;
	private String lackcode;
	/**
	 * State codes 0, 1 and 2 have labels in getLackstateLabel, and other values have none.
	 */
	private int lackstate;
	private int lackitemscount;

	public String getLackid() {
		return lackid;
	}

	public void setLackid(String lackid) {
		this.lackid = lackid;
	}

	public String getLackdate() {
		return lackdate;
	}

	public void setLackdate(String lackdate) {
		this.lackdate = lackdate;
	}

	public String getLackprice() {
		return lackprice;
	}

	public void setLackprice(String lackprice) {
		this.lackprice = lackprice;
	}

	public String getLackcode() {
		return lackcode;
	}

	public void setLackcode(String lackcode) {
		this.lackcode = lackcode;
	}

	public int getLackstate() {
		return lackstate;
	}

	public String getLackstateLabel() {
		// Starts as the empty string, so any state other than 0, 1 or 2 yields "" rather than
		// null.
		String s = "";
		// Codes 0, 1 and 2 map to Chinese review-status labels meaning under review, review failed
		// and review succeeded.
		switch (lackstate) {
		case 0:
			s = "审核中";
			break;
		case 1:
			s = "审核失败";
			break;
		case 2:
			s = "审核成功";
			break;
		default:
			break;
		}
		return s;
	}

	public void setLackstate(int lackstate) {
		this.lackstate = lackstate;
	}

	public int getLackitemscount() {
		return lackitemscount;
	}

	public void setLackitemscount(int lackitemscount) {
		this.lackitemscount = lackitemscount;
	}

}
