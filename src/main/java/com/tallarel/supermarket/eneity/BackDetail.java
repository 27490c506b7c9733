/*
 * Carries the detail view of a back record: the same code, date and id fields as Back, the amount
 * as a String and the goods as a list of OrderGoods.
 */
package com.tallarel.supermarket.eneity;

import java.util.ArrayList;

public class BackDetail {
	private String backcode;
	private String backdate;
	private String backid;
	/**
	 * The amount is text, so no formatting or arithmetic is done here.
	 */
	private String backprice;
	private ArrayList<OrderGoods> items;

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

	public String getBackprice() {
		return backprice;
	}

	public void setBackprice(String backprice) {
		this.backprice = backprice;
	}

	public String getBackcode() {
		return backcode;
	}

	public void setBackcode(String backcode) {
		this.backcode = backcode;
	}

	public ArrayList<OrderGoods> getItems() {
		return items;
	}

	/**
	 * Keeps the passed list itself, so later changes to that list show through getItems.
	 */
	public void setItems(ArrayList<OrderGoods> items) {
		this.items = items;
	}

}
