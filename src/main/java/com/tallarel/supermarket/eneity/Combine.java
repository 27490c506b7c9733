/*
 * Describes one combined offer: activity and goods ids, display fields, name, prices and start and
 * end times as strings, plus its CombineItem list and a chosen quantity. Copies go through the
 * copy constructor, which clone reuses, so both give the same shallow copy. The quantity read
 * through getNumber is never below 1.
 */
package com.tallarel.supermarket.eneity;

import java.util.ArrayList;

/**
 * Cloneable is declared, but clone never calls super.clone, so no CloneNotSupportedException can
 * arise.
 */
public class Combine implements Cloneable {
	String activityid;
	String good_code;
	String sort_num;
	String is_show;
	String combined_name;
	/**
	 * Both prices are strings, so any parsing is left to callers.
	 */
	String original_price;
	String current_price;
	String type;
	String start_time;
	String end_time;
	ArrayList<CombineItem> itemlist;
	/**
	 * The chosen quantity is a double, so fractional counts are kept. Values below 1 are raised to
	 * 1 when read.
	 */
	double number;

	public Combine() {
		super();
	}

	/**
	 * Copies every field by assignment. Strings are immutable, but itemlist becomes the same list
	 * object in both instances, so adding or removing items in one shows in the other.
	 */
	public Combine(Combine c) {
		this.activityid = c.activityid;
		this.good_code = c.good_code;
		this.sort_num = c.sort_num;
		this.is_show = c.is_show;
		this.combined_name = c.combined_name;
		this.original_price = c.original_price;
		this.current_price = c.current_price;
		this.type = c.type;
		this.start_time = c.start_time;
		this.end_time = c.end_time;
		this.itemlist = c.itemlist;
		this.number = c.number;
	}

	public String getActivityid() {
		return activityid;
	}

	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}

	public String getGood_code() {
		return good_code;
	}

	public void setGood_code(String good_code) {
		this.good_code = good_code;
	}

	public String getSort_num() {
		return sort_num;
	}

	public void setSort_num(String sort_num) {
		this.sort_num = sort_num;
	}

	public String getIs_show() {
		return is_show;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	public String getCombined_name() {
		return combined_name;
	}

	public void setCombined_name(String combined_name) {
		this.combined_name = combined_name;
	}

	public ArrayList<CombineItem> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<CombineItem> itemlist) {
		this.itemlist = itemlist;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	public String getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public double getNumber() {
		// Writes the clamp back into the field. A stored 0 or 0.5 reads as 1 and stays 1
		// afterwards, while 2.5 passes through unchanged.
		if (number < 1) {
			number = 1;
		}
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	@Override
	public Combine clone() {
		return new Combine(this);
	}

}
