/*
 * Holds one item's catalogue data: ids, name, image strings, an itemcanback flag, stock, code,
 * specification, activity type, activity info and purchase_time. It is Serializable and Cloneable,
 * and clone relies on Object.clone, so a copy shares the same ActivityInfo object with its source.
 */
package com.tallarel.supermarket.eneity;

import android.net.Uri;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * Java serialization of an instance with activityinfo set also needs ActivityInfo to be
 * serializable.
 */
public class GoodsInfo implements Serializable, Cloneable {
	private String itemid;
	private String itemname;
	private String itemimage;
	private String itemself;
	private int itemcanback;
	private int itemstock;
	private String itemcode;
	private String image;
	private String t_specification;
	private String itemactivitytype;
	private ActivityInfo activityinfo;
	private int purchase_time;

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getItemname() {
		return itemname;
	}

	public void setItemname(String itemname) {
		this.itemname = itemname;
	}

	/**
	 * Builds the Uri from itemimage, not from the image field, and returns Uri.EMPTY when
	 * itemimage is null or empty.
	 */
	public Uri getImage() {
		return TextUtils.isEmpty(itemimage) ? Uri.EMPTY : Uri.parse(itemimage);
	}

	public String getItemimage() {
		return itemimage;
	}

	public void setItemimage(String itemimage) {
		this.itemimage = itemimage;
	}

	public String getItemself() {
		return itemself;
	}

	public void setItemself(String itemself) {
		this.itemself = itemself;
	}

	public int getItemcanback() {
		return itemcanback;
	}

	/**
	 * True only when itemcanback is 0, so 1 or any other value gives false.
	 */
	public boolean isItemcanback() {
		return itemcanback == 0;
	}

	public void setItemcanback(int itemcanback) {
		this.itemcanback = itemcanback;
	}

	public int getItemstock() {
		return itemstock;
	}

	public void setItemstock(int itemstock) {
		this.itemstock = itemstock;
	}

	public String getItemcode() {
		return itemcode;
	}

	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}

	/**
	 * This setter writes the image field, which getImage does not read.
	 */
	public void setImage(String image) {
		this.image = image;
	}

	public String getT_specification() {
		return t_specification;
	}

	public void setT_specification(String t_specification) {
		this.t_specification = t_specification;
	}

	public String getItemactivitytype() {
		return itemactivitytype;
	}

	public void setItemactivitytype(String itemactivitytype) {
		this.itemactivitytype = itemactivitytype;
	}


	public ActivityInfo getActivityinfo() {
		return activityinfo;
	}

	public void setActivityinfo(ActivityInfo activityinfo) {
		this.activityinfo = activityinfo;
	}

	public int getPurchase_time() {
		return purchase_time;
	}

	public void setPurchase_time(int purchase_time) {
		this.purchase_time = purchase_time;
	}

	@Override
	public GoodsInfo clone() {
		GoodsInfo good = null;
		try {
			// Object.clone copies every field shallowly. The ints and immutable strings need
			// nothing more, but activityinfo remains the same object in both instances.
			good = (GoodsInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return good;
	}

}
