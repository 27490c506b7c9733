/*
 * Models a goods entry with a selected standard and quantity: item info, small and big standards,
 * gifts, restriction, and max and min counts. unitId records the selected standard. getStandard
 * resolves it: the big standard is used only when unitId matches its id, otherwise the small one,
 * and the resolved id is written back. getTotal multiplies the resolved standard's new price by
 * the clamped quantity, and the label getters format these values. The copy constructor and clone
 * share every referenced object.
 */
package com.tallarel.supermarket.eneity;

import android.text.TextUtils;

import com.selvirel.framework.utils.StringUtil;

import java.util.ArrayList;

public class Goods implements Cloneable {
	private String reddesc;
	private GoodsInfo iteminfo;
	private ArrayList<String> handsels;
	private Standards standards;
	private Restrict restrict;
	private MaxCount max;
	private MaxCount min;
	private String unitId;// 选定规格的id
	double number;// 选定数量

	/**
	 * Compares only the selected standard ids. TextUtils.equals treats two nulls as equal, so two
	 * entries with no selection match.
	 */
	public boolean isStandardEqual(Goods g) {
		return TextUtils.equals(unitId, g.unitId);
	}

	public Goods() {
		super();
	}

	/**
	 * Copies all fields by reference, so iteminfo, standards, handsels, restrict, max and min are
	 * the same objects as in g.
	 */
	public Goods(Goods g) {
		this.iteminfo = g.iteminfo;
		this.standards = g.standards;
		this.handsels = g.handsels;
		this.reddesc = g.reddesc;
		this.restrict = g.restrict;
		this.unitId = g.unitId;
		this.number = g.number;
		this.max = g.max;
		this.min = g.min;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public GoodsInfo getIteminfo() {
		return iteminfo;
	}

	public void setIteminfo(GoodsInfo iteminfo) {
		this.iteminfo = iteminfo;
	}

	public Standards getStandards() {
		return standards;
	}

	public void setStandards(Standards standards) {
		this.standards = standards;
	}

	public ArrayList<String> getHandsels() {
		return handsels;
	}

	public void setHandsels(ArrayList<String> handsels) {
		this.handsels = handsels;
	}

	public String getReddesc() {
		return reddesc;
	}

	public void setReddesc(String reddesc) {
		this.reddesc = reddesc;
	}

	public boolean isHandsel() {
		// True only for a non-null list with at least one entry.
		return handsels != null && handsels.size() != 0;
	}

	public double getNumber() {
		// The clamp is stored back, so a number of 0 becomes 1 permanently.
		if (number < 1) {
			number = 1;
		}
		return number;
	}

	public String getNumLabel() {
		// Chooses pattern "#0.0" for fractional quantities (2.5 % 1 = 0.5 > 0) and "#0" for whole
		// ones (3 % 1 = 0).
		if (getNumber() % 1 > 0) {
			return StringUtil.formatt(getNumber(), "#0.0");
		} else {
			return StringUtil.formatt(getNumber(), "#0");
		}
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public Restrict getRestrict() {
		return restrict;
	}

	public void setRestrict(Restrict restrict) {
		this.restrict = restrict;
	}

	public boolean getSmallSelect() {
		// With no big standard the small one is always selected. Otherwise small is selected
		// whenever unitId differs from the big id, including when unitId is null.
		if (standards.getBig() == null) {
			return true;
		}
		return !TextUtils.equals(standards.getBig().getStandardid(), unitId);
	}

	/**
	 * Has a side effect: unitId is overwritten with the resolved standard's id. An unset or
	 * unknown unitId therefore becomes the small standard's id after the first call, and getTotal
	 * and getTotalLabel trigger this as well.
	 */
	public Standard getStandard() {
		if (getSmallSelect()) {
			unitId = standards.getSmall().getStandardid();
			return standards.getSmall();
		} else {
			unitId = standards.getBig().getStandardid();
			return standards.getBig();
		}
	}

	/**
	 * Multiplies by getNumber(), the quantity the label shows, so values under 1 count as 1.
	 * Price 3.5 with number 2 gives 7.0. getStandard may also rewrite unitId.
	 */
	public double getTotal() {

		return getStandard().getNewprice() * getNumber();
	}

	public String getTotalLabel() {
		return "￥" + StringUtil.formatt(getTotal());
	}

	public boolean isRestrict() {
		return restrict != null;
	}

	@Override
	public Goods clone() {
		return new Goods(this);
	}

	public MaxCount getMax() {
		return max;
	}

	public void setMax(MaxCount max) {
		this.max = max;
	}

	public MaxCount getMin() {
		return min;
	}

	public void setMin(MaxCount min) {
		this.min = min;
	}

}
