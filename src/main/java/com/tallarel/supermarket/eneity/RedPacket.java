package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

/**
 * A red packet entry in a list. select holds only the UI checked state and is not part of the
 * packet data.
 */
public class RedPacket {

	private String redid;
	private double redprice;
	private String reddate;
	private boolean select;
	private String redtitle;
	private String reddetail;
	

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
	 * No yuan sign is added here. The caller supplies any currency prefix.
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
	
}
