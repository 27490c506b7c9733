/*
 * Describes one coupon: its id, amount, date, title, detail text and a select flag, plus an
 * optional group of sub-coupons in the nested RedSub class. The amount label is StringUtil.formatt
 * of redprice with no currency sign. RedSub keeps its amounts as strings and returns them
 * unchanged. The select flag is plain state; nothing here ties it to the other fields.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

import java.util.ArrayList;

public class RedPacket {

	private String redid;
	private double redprice;
	private String reddate;
	/**
	 * Changing select on one instance touches no other RedPacket. If only one coupon may be
	 * chosen, the caller has to clear the others.
	 */
	private boolean select;
	private String redtitle;
	private String reddetail;
	private ArrayList<RedSub> redsubs;
	

	public String getRedid() {
		return redid;
	}
	public void setRedid(String redid) {
		this.redid = redid;
	}
	public double getRedprice() {
		return redprice;
	}
	/**
	 * No yuan prefix is added, so callers supply any currency text around it.
	 */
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
	public String getRedtitle() {
		return redtitle;
	}
	public void setRedtitle(String redtitle) {
		this.redtitle = redtitle;
	}
	public String getReddetail() {
		return reddetail;
	}
	public void setReddetail(String reddetail) {
		this.reddetail = reddetail;
	}
	
	/**
	 * The single coupons of a coupon group; null when the server sends none.
	 */
	public ArrayList<RedSub> getRedsubs() {
		return redsubs;
	}
	public void setRedsubs(ArrayList<RedSub> redsubs) {
		this.redsubs = redsubs;
	}

	/**
	 * One coupon of a group (key redsubs): its amount and its threshold, both text as shown,
	 * e.g. "10" and "满100元可用".
	 */
	public static class RedSub {
		private String redid;
		private String redprice;
		private String limit_order_amount;

		public String getRedid() {
			return redid;
		}
		public void setRedid(String redid) {
			this.redid = redid;
		}
		public String getRedprice() {
			return redprice;
		}
		public void setRedprice(String redprice) {
			this.redprice = redprice;
		}
		public String getLimit_order_amount() {
			return limit_order_amount;
		}
		public void setLimit_order_amount(String limit_order_amount) {
			this.limit_order_amount = limit_order_amount;
		}
	}

}
