/*
 * Holds the detail of a lack record: the same id, date, price, code and state fields as Lack, plus
 * its OrderGoods items and an Order. Unlike Lack, it has no item count and no state label, so
 * callers needing the text must map lackstate themselves.
 */
package com.tallarel.supermarket.eneity;

import java.util.ArrayList;

public class LackDetail {
	private String lackid;
	private String lackdate;
	private String lackprice;
	private String lackcode;
	private int lackstate;
	/**
	 * The list is stored by reference, so getItems returns the same list that was set.
	 */
	private ArrayList<OrderGoods> items;
	/**
	 * An Order object kept alongside the items and returned as stored.
	 */
	private Order order;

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

	public void setLackstate(int lackstate) {
		this.lackstate = lackstate;
	}

	public ArrayList<OrderGoods> getItems() {
		return items;
	}

	public void setItems(ArrayList<OrderGoods> items) {
		this.items = items;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

}
