/*
 * Gathers several activity lists in one object: buy-get offers, combined offers and seven Goods
 * lists named reds, clearance, hot, price, discount, renew and newGoods. Every getter returns the
 * stored list itself and every setter keeps the passed list, so no list is copied.
 */
package com.tallarel.supermarket.eneity;

import java.util.ArrayList;

public class HomeActivityInfo {
	/**
	 * The fields have package access, so classes in this package can read or replace them without
	 * the accessors. Lists that were never set stay null, and callers must check them before
	 * iterating.
	 */
	ArrayList<Buyget> buygets;
	ArrayList<Goods> reds;
	ArrayList<Goods> clearance;
	ArrayList<Goods> hot;
	ArrayList<Goods> price;
	ArrayList<Goods> discount;
	/**
	 * Holds Combine objects rather than Goods, so quantity and price handling for these entries
	 * follows Combine's rules.
	 */
	ArrayList<Combine> combined;
	ArrayList<Goods> renew;
	ArrayList<Goods> newGoods;

	public ArrayList<Buyget> getBuygets() {
		return buygets;
	}

	public void setBuygets(ArrayList<Buyget> buygets) {
		this.buygets = buygets;
	}

	public ArrayList<Goods> getReds() {
		return reds;
	}

	public void setReds(ArrayList<Goods> reds) {
		this.reds = reds;
	}

	public ArrayList<Goods> getClearance() {
		return clearance;
	}

	public void setClearance(ArrayList<Goods> clearance) {
		this.clearance = clearance;
	}

	public ArrayList<Goods> getHot() {
		return hot;
	}

	public void setHot(ArrayList<Goods> hot) {
		this.hot = hot;
	}

	public ArrayList<Goods> getPrice() {
		return price;
	}

	public void setPrice(ArrayList<Goods> price) {
		this.price = price;
	}

	public ArrayList<Goods> getDiscount() {
		return discount;
	}

	public void setDiscount(ArrayList<Goods> discount) {
		this.discount = discount;
	}

	public ArrayList<Combine> getCombined() {
		return combined;
	}

	public void setCombined(ArrayList<Combine> combined) {
		this.combined = combined;
	}

	public ArrayList<Goods> getRenew() {
		return renew;
	}

	public void setRenew(ArrayList<Goods> renew) {
		this.renew = renew;
	}

	public ArrayList<Goods> getNewGoods() {
		return newGoods;
	}

	public void setNewGoods(ArrayList<Goods> newGoods) {
		this.newGoods = newGoods;
	}

}
