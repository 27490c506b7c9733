/*
 * Holds the full detail of one order: its identifiers, date, message and state, the ordered lines
 * as OrderGoods, and several money amounts. Each amount has a raw getter and, for most, a label
 * getter. Every label getter builds its text the same way, the yuan sign followed by
 * StringUtil.formatt of the stored double, so a change to the price format belongs in that utility
 * rather than here. The class implements Serializable, and its items list holds OrderGoods, which
 * implements it too.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail implements Serializable{

	private String orderid;
	/**
	 * Kept as the concrete ArrayList type; getItems and setItems hand over the same list instance,
	 * so changes made through either side are shared with this object.
	 */
	private ArrayList<OrderGoods> items;
	private double orderprice;
	private double redprice;
	private double lackprice;
	private double superfluousprice;
	private double endprice;
	private String orderdate;
	private int orderitemcount;
	private String ordercode;
	private String ordermessage;
	private int orderstate;
	private double buygetprice;
	private String sendinfo;
	/**
	 * Stored as an int and passed through unchanged; no method in this class interprets its value.
	 */
	private int cancelable;

	public double getBuygetprice() {
		return buygetprice;
	}
	/**
	 * Same yuan-prefixed StringUtil.formatt text as the other label getters, built from
	 * buygetprice.
	 */
	public String getBuygetpriceLabel() {
		return "￥" + StringUtil.formatt(buygetprice);
	}
	public void setBuygetprice(double buygetprice) {
		this.buygetprice = buygetprice;
	}
	public int getCancelable() {
		return cancelable;
	}
	public void setCancelable(int cancelable) {
		this.cancelable = cancelable;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public ArrayList<OrderGoods> getItems() {
		return items;
	}
	public void setItems(ArrayList<OrderGoods> items) {
		this.items = items;
	}
	public double getOrderprice() {
		return orderprice;
	}
	
	public String getOrderpriceLabel() {
		return "￥" + StringUtil.formatt(orderprice);
	}
	public void setOrderprice(double orderprice) {
		this.orderprice = orderprice;
	}
	public double getRedprice() {
		return redprice;
	}
	public String getRedpriceLabel() {
		return "￥" + StringUtil.formatt(redprice);
	}
	public void setRedprice(double redprice) {
		this.redprice = redprice;
	}
	public double getLackprice() {
		return lackprice;
	}
	
	public String getLackpriceLabel() {
		return "￥" + StringUtil.formatt(lackprice);
	}
	
	public void setLackprice(double lackprice) {
		this.lackprice = lackprice;
	}
	
	/**
	 * Declared ahead of its raw getter, but it reads the same superfluousprice field that
	 * setSuperfluousprice writes.
	 */
	public String getSuperfluouspriceLabel() {
		return "￥" + StringUtil.formatt(superfluousprice);
	}
	
	public double getEndprice() {
		return endprice;
	}
	public String getEndpriceLabel() {
		return "￥" + StringUtil.formatt(endprice);
	}
	public void setEndprice(double endprice) {
		this.endprice = endprice;
	}
	public double getSuperfluousprice() {
		return superfluousprice;
	}
	public void setSuperfluousprice(double superfluousprice) {
		this.superfluousprice = superfluousprice;
	}
	public String getOrderdate() {
		return orderdate;
	}
	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}
	public int getOrderitemcount() {
		return orderitemcount;
	}
	public void setOrderitemcount(int orderitemcount) {
		this.orderitemcount = orderitemcount;
	}
	public String getOrdercode() {
		return ordercode;
	}
	public void setOrdercode(String ordercode) {
		this.ordercode = ordercode;
	}
	public String getOrdermessage() {
		return ordermessage;
	}
	public void setOrdermessage(String ordermessage) {
		this.ordermessage = ordermessage;
	}
	public int getOrderstate() {
		return orderstate;
	}
	public void setOrderstate(int orderstate) {
		this.orderstate = orderstate;
	}
	public String getSendinfo() {
		return sendinfo;
	}
	public void setSendinfo(String sendinfo) {
		this.sendinfo = sendinfo;
	}
	
}
