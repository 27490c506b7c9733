/*
 * Pairs a standard id with an int count, and Goods and CombineItem use it for their max and min
 * fields.
 */
package com.tallarel.supermarket.eneity;

public class MaxCount {

	private String standardid;
	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getStandardid() {
		return standardid;
	}

	public void setStandardid(String standardid) {
		this.standardid = standardid;
	}

}
