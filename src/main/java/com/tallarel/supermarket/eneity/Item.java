/*
 * Pairs an item id and a standard id with a count and an optional activity id. Two constructors
 * fill these fields with or without the activity id.
 */
package com.tallarel.supermarket.eneity;

public class Item {
	private String itemid;
	private String standardid;
	/**
	 * The count is a double, so fractional quantities such as 1.5 are kept as given. Unlike
	 * Goods.getNumber, nothing here raises values below 1.
	 */
	private double count;
	private String activityid;

	public Item() {
		super();
	}

	/**
	 * Leaves activityid null. Use the four-argument constructor to set it.
	 */
	public Item(String itemid, String standardid, double count) {
		super();
		this.itemid = itemid;
		this.standardid = standardid;
		this.count = count;
	}

	public Item(String itemid, String standardid, double count,
			String activityid) {
		super();
		this.itemid = itemid;
		this.standardid = standardid;
		this.count = count;
		this.activityid = activityid;
	}

	public String getItemid() {
		return itemid;
	}

	public void setItemid(String itemid) {
		this.itemid = itemid;
	}

	public String getStandardid() {
		return standardid;
	}

	public void setStandardid(String standardid) {
		this.standardid = standardid;
	}

	public double getCount() {
		return count;
	}

	public void setCount(double count) {
		this.count = count;
	}

	public String getActivityid() {
		return activityid;
	}

	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}

}
