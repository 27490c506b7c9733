/*
 * Holds one sales phone entry and a list of department phone entries, all as TellItem, in
 * package-private fields.
 */
package com.tallarel.supermarket.eneity;

import java.util.ArrayList;

public class TellInfo {

	TellItem sales;//客服电话
	ArrayList<TellItem> depart;//部门电话

	public TellItem getSales() {
		return sales;
	}

	public void setSales(TellItem sales) {
		this.sales = sales;
	}

	public ArrayList<TellItem> getDepart() {
		return depart;
	}

	public void setDepart(ArrayList<TellItem> depart) {
		this.depart = depart;
	}
}
