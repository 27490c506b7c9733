/*
 * Pairs a list of shopping-cart goods with one promotion text, both set together through the
 * constructor.
 */
package com.tallarel.supermarket.eneity;

import java.util.List;

public class GoodListWithPromotion {
	List<ShoppingCarGoods> goodslist;
	String promotioninfo;
	public GoodListWithPromotion(List<ShoppingCarGoods> goodslist,
			String promotioninfo) {
		super();
		// Stores the list reference as passed, not a copy, so the caller and this object share one
		// list.
		this.goodslist = goodslist;
		this.promotioninfo = promotioninfo;
	}
	public List<ShoppingCarGoods> getGoodslist() {
		return goodslist;
	}
	public void setGoodslist(List<ShoppingCarGoods> goodslist) {
		this.goodslist = goodslist;
	}
	public String getPromotioninfo() {
		return promotioninfo;
	}
	public void setPromotioninfo(String promotioninfo) {
		this.promotioninfo = promotioninfo;
	}


}
