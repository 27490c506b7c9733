/*
 * Holds one order summary as plain fields with getters and setters, and adds two display helpers.
 * One is a price label: the yuan sign followed by StringUtil.formatt of the price. The other maps
 * the integer order state to a Chinese status text. No setter checks its value, and no method
 * changes any field but its own.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

public class Order{

	private String orderid;
	private String orderdate;
	private double orderprice;
	private String ordercode;
	private int orderstate;
	private int orderitemcount;
	private int iscomplain;
	private String car_username;
	private String car_userphone;

	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public double getOrderprice() {
		return orderprice;
	}
	
	/**
	 * The digits come from StringUtil.formatt with its default pattern; only the yuan sign is
	 * added here.
	 */
	public String getOrderpriceLabel() {
		return "￥" + StringUtil.formatt(orderprice);
	}
	public void setOrderprice(double orderprice) {
		this.orderprice = orderprice;
	}
	
	public String getOrdercode() {
		return ordercode;
	}
	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
	/**
	 * Maps states -1 through 5 to fixed texts, e.g. orderstate 4 returns 配送中. Any other value
	 * falls to default and returns the empty string, never null, so a caller showing the label
	 * gets a blank for an unknown state.
	 */
	public String getOrderstateLabel() {
		String label = "";
		switch (orderstate) {
		case -1:
			label = "已取消";
			break;
		case 0:
			label = "订单待拆单";
			break;
		case 1:
			label = "已拆单";
			break;
		case 2:
			label = "已合单";
			break;
		case 3:
			label = "未到货";
			break;
		case 4:
			label = "配送中";
			break;
		case 5:
			label = "已完成";
			break;
		default:
			break;
		}
		return label;
	}
	
	public int getOrderstate() {
		return orderstate;
	}
	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
	}
	public int getOrderitemcount() {
		return orderitemcount;
	}
	public void setOrderitemcount(int orderitemcount) {
		this.orderitemcount = orderitemcount;
	}
	public int getIscomplain() {
		return iscomplain;
	}
	public void setIscomplain(int iscomplain) {
		this.iscomplain = iscomplain;
	}
	
	public String getCar_username() {
		return car_username;
	}
	
	public void setCar_username(String car_username) {
		this.car_username = car_username;
	}
	
	public String getCar_userphone() {
		return car_userphone;
	}
	
	public void setCar_userphone(String car_userphone) {
		this.car_userphone = car_userphone;
	}
	

}
