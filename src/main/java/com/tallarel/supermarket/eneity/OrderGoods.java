/*
 * Holds one ordered line: the goods info, a count, a unit price and a quantity, plus unit data
 * kept both as a Standards group and as a single Standard. It implements Serializable, so it can
 * sit in the items list of OrderDetail.
 */
package com.tallarel.supermarket.eneity;

import com.selvirel.framework.utils.StringUtil;

import java.io.Serializable;

public class OrderGoods implements Serializable{
	private GoodsInfo iteminfo;//基本信息
	/**
	 * Both count and num are doubles, so fractional values such as 1.5 are kept as they are.
	 */
	private double count;//个数
	private double itemprice;//单价
	private double num;//数量
	private Standards standards;//单位信息
	private Standard standard;// 返回商品单位的json对象
	private String standardid;// 商品规格的id
	
	public GoodsInfo getIteminfo() {
		return iteminfo;
	}
	public void setIteminfo(GoodsInfo iteminfo) {
		this.iteminfo = iteminfo;
	}
	public double getCount() {
		return count;
	}
	public void setCount(double count) {
		this.count = count;
	}
	public double getItemprice() {
		return itemprice;
	}
	
	/**
	 * Yuan sign plus StringUtil.formatt of itemprice; the getter is spelled Lable.
	 */
	public String getItempriceLable() {
		return "￥" + StringUtil.formatt(itemprice);
	}
	
	public void setItemprice(double itemprice) {
		this.itemprice = itemprice;
	}
	public double getNum() {
		return num;
	}
	public void setNum(double num) {
		this.num = num;
	}
	public Standards getStandards() {
		return standards;
	}
	public void setStandards(Standards standards) {
		this.standards = standards;
	}
	public Standard getStandard() {
		return standard;
	}
	public void setStandard(Standard standard) {
		this.standard = standard;
	}
	public void setStandardid(String standardid) {
		this.standardid = standardid;
	}
	
}
