/*
 * Shared constants: the sort-order key strings, a page size of 10 and a minimum stock value of 10.
 */
package com.tallarel.supermarket.eneity;

public class Constant {

	// 排序规则，默认，价格，新品，促销
	public static final String PRICE = "price";// 按照价格排序
	public static final String NEW = "new";// 按照新品排序
	public static final String PROMOTIONS = "promotions";// 按照促销排序
	public static final int PAGESIZE = 10;
	public static final int MIN_STOCK = 10;
}
