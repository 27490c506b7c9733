/*
 * Pairs a recommended goods item's basic info with one Standard. Despite its plural name, the
 * standards field holds a single Standard, not a Standards group.
 */
package com.tallarel.supermarket.eneity;

public class Recommend {

	private GoodsInfo iteminfo;
	private Standard standards;

	public GoodsInfo getIteminfo() {
		return iteminfo;
	}

	public void setIteminfo(GoodsInfo iteminfo) {
		this.iteminfo = iteminfo;
	}

	public Standard getStandards() {
		return standards;
	}

	public void setStandards(Standard standards) {
		this.standards = standards;
	}

}
