/*
 * Represents one cart line, either a plain item built from a Goods or a combination deal built
 * from a Combine. The choice depends only on activityid: empty or "0" means plain, anything else
 * means a combination. That choice drives identity, because equals and hashCode compare activityid
 * for combinations and goodsId for plain items. It also drives pricing, because getTotal
 * multiplies the inherited number by either the combination price or the standard's new price.
 * Selection is kept as an int, 1 or 0, with isCheck and setCheck as boolean views.
 */
package com.tallarel.supermarket.eneity;

import android.text.TextUtils;

import com.selvirel.framework.utils.StringUtil;

import java.util.ArrayList;

public class ShoppingCarGoods extends Goods {

	/**
	 * Not used by equals or hashCode; only goodsId or activityid decide identity.
	 */
	private String id;
	// 选中状态：1 选中，0 未选中
	private int isSelect;
	private String activityid;// 组合活动编号（0/编号）
	private String good_code;
	private String sort_num;
	private String is_show;// 是否显示
	private String combined_name;// 组合活动名称
	private String original_price;// 商品组合原价
	private String current_price;// 组合特价
	private String type;
	private String start_time;// 活动开始时间
	private String end_time;// 活动结束时间
	/**
	 * Package-private. A line built from a Combine shares this list by reference with it.
	 */
	ArrayList<CombineItem> itemlist;
	/**
	 * Filled from the Goods' item id by the Goods constructor, or through setGoodsId. equals
	 * compares it only for plain items.
	 */
	private String goodsId;

	public ShoppingCarGoods() {
	}

	/**
	 * Copies the Goods through the superclass constructor, then takes goodsId from its iteminfo.
	 * If getIteminfo returns null, this line throws NullPointerException.
	 */
	public ShoppingCarGoods(Goods goods) {
		super(goods);
		this.goodsId = goods.getIteminfo().getItemid();
	}

	/**
	 * Builds a combination line by copying the Combine's fields. The superclass part comes from
	 * its no-argument constructor, and goodsId stays null, so identity rests on activityid
	 * whenever it is neither empty nor "0".
	 */
	public ShoppingCarGoods(Combine combine) {
		this.activityid = combine.activityid;
		this.good_code = combine.good_code;
		this.sort_num = combine.sort_num;
		this.is_show = combine.is_show;
		this.combined_name = combine.combined_name;
		this.original_price = combine.original_price;
		this.current_price = combine.current_price;
		this.type = combine.type;
		this.start_time = combine.start_time;
		this.end_time = combine.end_time;
		this.itemlist = combine.itemlist;
		this.number = combine.number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}

	/**
	 * Two cart lines are equal when both are combinations sharing activityid or both are plain
	 * items sharing goodsId. Null ids are equal only to null.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null) {
			return false;
		}
		if (getClass() != object.getClass()) {
			return false;
		}
		ShoppingCarGoods other = (ShoppingCarGoods) object;
		// A combination and a plain item are never equal, even when their id strings match.
		if (isCombine() != other.isCombine()) {
			return false;
		}
		if (isCombine()) {
			if (activityid == null) {
				if (other.activityid != null) {
					return false;
				}
			} else if (!activityid.equals(other.activityid)) {
				return false;
			}
		} else {
			if (goodsId == null) {
				if (other.goodsId != null) {
					return false;
				}
			} else if (!goodsId.equals(other.goodsId)) {
				return false;
			}
		}
		return true;
	}

	
	public String getGoodsId() {
		return goodsId;
	}

	
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getActivityid() {
		return activityid;
	}

	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}

	public String getGood_code() {
		return good_code;
	}

	public void setGood_code(String good_code) {
		this.good_code = good_code;
	}

	public String getSort_num() {
		return sort_num;
	}

	public void setSort_num(String sort_num) {
		this.sort_num = sort_num;
	}

	public String getIs_show() {
		return is_show;
	}

	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	public String getCombined_name() {
		return combined_name;
	}

	public void setCombined_name(String combined_name) {
		this.combined_name = combined_name;
	}

	public String getOriginal_price() {
		return original_price;
	}

	public void setOriginal_price(String original_price) {
		this.original_price = original_price;
	}

	/**
	 * Commas are removed before parsing, e.g. "1,299.5" gives 1299.5. An empty or null value gives
	 * 0.
	 */
	public double getCurrent_price() {
		if (TextUtils.isEmpty(current_price)) {
			return 0;
		}
		// Writes the comma-free text back into the field, so getCombineNewpriceUnitLabel and later
		// calls see it without commas.
		current_price = current_price.replace(",", "");
		return Double.parseDouble(current_price);
	}

	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public ArrayList<CombineItem> getItemlist() {
		return itemlist;
	}

	public void setItemlist(ArrayList<CombineItem> itemlist) {
		this.itemlist = itemlist;
	}

	public boolean isCheck() {
		return isSelect == 1 ? true : false;
	}

	public void setCheck(boolean isCheck) {
		this.isSelect = isCheck ? 1 : 0;
	}

	// 与 equals 保持一致：组合按活动编号，普通商品按商品编号
	public int hashCode() {
		// A null key hashes to 0, in step with equals, where two null ids count as equal.
		String key = isCombine() ? activityid : goodsId;
		return key == null ? 0 : key.hashCode();
	}

	/**
	 * Shows one decimal only when the number has a fractional part. For example, 2.0 gives a
	 * remainder of 0 and uses #0, showing "2". 2.5 gives a remainder of 0.5 and uses #0.0, showing
	 * "2.5".
	 */
	public String getNumLabel() {
		if (getNumber() % 1 > 0) {
			return StringUtil.formatt(getNumber(), "#0.0");
		}
		return StringUtil.formatt(getNumber(), "#0");
	}

	// 组合商品按组合特价计算，普通商品按规格现价计算
	public double getTotal() {
		// Same test as isCombine, written inline, so both must change together. For a plain item
		// the price is the new price of the standard from getStandard, e.g. 12.5 times number 2
		// gives 25.0.
		if (TextUtils.isEmpty(activityid) || activityid.equals("0")) {
			return getStandard().getNewprice() * getNumber();
		} else {
			// Needs current_price set for any combination line. As in getCurrent_price, commas are
			// stripped and written back before parsing, e.g. "39.9" with number 3 gives about
			// 119.7.
			current_price = current_price.replace(",", "");
			return Double.parseDouble(current_price) * getNumber();
		}
	}

	public String getTotalLabel() {
		return "￥" + StringUtil.formatt(getTotal());
	}

	/**
	 * Sole method-level form of the plain-versus-combination rule that equals and hashCode rely
	 * on.
	 */
	public boolean isCombine() {
		return !TextUtils.isEmpty(activityid) && !activityid.equals("0");
	}

	/**
	 * Uses the stored text without number formatting, e.g. "39.9" gives "￥39.9/组"; an empty or
	 * null price gives the empty string.
	 */
	public String getCombineNewpriceUnitLabel() {
		if (TextUtils.isEmpty(current_price)) {
			return "";
		} else {
			return "￥" + current_price + "/组";
		}
	}

}
