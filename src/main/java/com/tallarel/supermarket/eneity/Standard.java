/*
 * Holds one sales unit of a goods item: its id, unit name, old and new prices kept as text, a
 * default number and a select flag. Price getters parse the text to a double and return 0 when it
 * is empty or null. Label getters build display text from the raw string: the yuan sign and, in
 * the unit variants, a slash and the unit name. Empty prices give empty labels.
 */
package com.tallarel.supermarket.eneity;

import android.text.TextUtils;

import java.io.Serializable;

public class Standard  implements Serializable , Cloneable{
	private String standardid;
	private String unit;// 单位
	private String oldprice; // 原价
	private String newprice;// 现价
	private int defaultnumber; // 默认数量
	private boolean isSelect;

	public String getStandardid() {
		return standardid;
	}

	public void setStandardid(String standardid) {
		this.standardid = standardid;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getOldprice() {
		// Parses the text as stored, without the comma stripping that getNewprice does.
		if (TextUtils.isEmpty(oldprice)) {
			return 0;
		}
		return Double.parseDouble(oldprice);
	}
	
	public String getOldpriceUnitLabel() {
		if (TextUtils.isEmpty(oldprice)) {
			return "";
		}
		// E.g. oldprice "5.5" and unit "斤" give "￥5.5/斤". A null unit is appended as text, since
		// only the price is checked.
		return "￥" + oldprice + "/" + unit;
	}
	
	public String getOldpriceLabel() {
		if (TextUtils.isEmpty(oldprice)) {
			return "";
		}
		return "￥" + oldprice;
	}

	public void setOldprice(String oldprice) {
		this.oldprice = oldprice;
	}

	public double getNewprice() {
		if (TextUtils.isEmpty(newprice)) {
			return 0;
		}
		// Stores the comma-free text back, so later labels show the price without commas.
		newprice = newprice.replace(",", "");
		return Double.parseDouble(newprice);
	}

	public String getNewpriceLabel() {
		if (TextUtils.isEmpty(newprice)) {
			return "";
		}
		return "￥" + newprice ;
	}
	
	public String getNewpriceUnitLabel() {
		if (TextUtils.isEmpty(newprice)) {
			return "";
		}
		return "￥" + newprice + "/" + unit;
	}

	public void setNewprice(String newprice) {
		this.newprice = newprice;
	}

	public int getDefaultnumber() {
		return defaultnumber;
	}

	public void setDefaultnumber(int defaultnumber) {
		this.defaultnumber = defaultnumber;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean select) {
		isSelect = select;
	}

	/**
	 * This is a shallow copy. Every field is a String, int or boolean, so changing the clone's
	 * select flag leaves this object unchanged.
	 */
	public Standard clone() {
		Standard clone = null;
        try {        	
        	clone =  (Standard) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}  
        return clone;     
    }
}
