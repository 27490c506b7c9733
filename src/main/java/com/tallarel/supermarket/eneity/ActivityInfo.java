package com.tallarel.supermarket.eneity;

import java.io.Serializable;

/**
 * Promotion data of a goods item (key activityinfo of GoodsInfo and CombineItem). Prices and the
 * limit are text: original_price and current_price like "12.50", limit_num an integer text,
 * discount like "85" (8.5折). start_time/end_time are yyyy-MM-dd HH:mm:ss, product_time is
 * yyyy-MM-dd. num is the bundle quantity of a combo item, counted in specification.
 */
public class ActivityInfo implements Serializable {
	private String discount;
	private String original_price;
	private String current_price;
	private String start_time;
	private String end_time;
	private String limit_num;
	private String specification;
	private String product_time;
	private String expiration_time;
	private Integer num;

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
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

	public String getLimit_num() {
		return limit_num;
	}

	public void setLimit_num(String limit_num) {
		this.limit_num = limit_num;
	}

	public String getSpecification() {
		return specification;
	}

	public void setSpecification(String specification) {
		this.specification = specification;
	}

	public String getProduct_time() {
		return product_time;
	}

	public void setProduct_time(String product_time) {
		this.product_time = product_time;
	}

	public String getExpiration_time() {
		return expiration_time;
	}

	public void setExpiration_time(String expiration_time) {
		this.expiration_time = expiration_time;
	}

	/**
	 * Null when the server sends none.
	 */
	public Integer getNum() {
		return num;
	}

	public void setNum(Integer num) {
		this.num = num;
	}

}
