/*
 * Groups up to three units of one goods item, big, small and a back unit, and prints number beside
 * the small unit in the big labels. getCheckStandard picks the unit to charge: a selected back
 * first, then big unless only small is selected, otherwise small. getStandard picks by presence
 * alone. showBack checks whether back differs from small and big. When big is null, it calls
 * bigNull instead, which moves small into big and back into small.
 */
package com.tallarel.supermarket.eneity;

import android.text.TextUtils;

import com.selvirel.framework.utils.StringUtil;

public class Standards implements Cloneable{
	private Standard back;//备用
	private Standard big;
	private Standard small;
	private int number;
	
	public Standard getBig() {
		return big;
	}
	public void setBig(Standard big) {
		this.big = big;
	}
	public Standard getSmall() {
		return small;
	}
	public void setSmall(Standard small) {
		this.small = small;
	}

	public int getNumber() {
		return number;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public String getBigOldPriceLabel() {
		// E.g. a big label "￥60/箱", number 12 and small unit "瓶" give "￥60/箱(12瓶)". Both big and
		// small must be non-null here.
		return big.getOldpriceUnitLabel() + "(" + number + small.getUnit() + ")";
	}
	public String getBigNewPriceLabel() {
		return big.getNewpriceUnitLabel() + "(" + number + small.getUnit() + ")";
	}
	
	public boolean showBack(){
		if (back == null) {
			return false;
		}
		// Here small must be non-null, since its id is read whether or not big exists.
		if(TextUtils.equals(back.getStandardid(), small.getStandardid()))
			return false;
		// With big null, the else branch runs bigNull, so this check rearranges the units before
		// returning false.
		if(big!=null)
			return !TextUtils.equals(back.getStandardid(), big.getStandardid());
		else
			bigNull();
		return false;
	}
	
	//没有大单位使用小单位
	public void bigNull(){
		big = small;
		small = back;
	}
	
	// 实际结算的规格
	public String getCheckStandardLable() {
		return "￥" + StringUtil.formatt(getCheckStandard().getNewprice()) + "/"
				+ getCheckStandard().getUnit();
	}

	// 实际结算的规格
	public Standard getCheckStandard() {
		if(back!=null&&back.isSelect())
			return back;
		// Big wins unless it is unselected while small is selected. For example, both unselected
		// returns big, and a null big returns small.
		if (big != null && !(big.isSelect() == false && small.isSelect() == true))
			return big;
		else
			return small;
	}

	public Standard getStandard() {
		// Ignores every select flag, unlike getCheckStandard, and prefers big, then back, then
		// small.
		if (big != null)
			return big;
		else if (back != null)
			return back;
		else
			return small;
	}
	/**
	 * This is a shallow copy. The clone shares the same three Standard objects, so a change to a
	 * unit's select flag shows in both.
	 */
	public Standards clone() {
		Standards clone = null;
        try {        	
        	clone =  (Standards)super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}  
        return clone;     
    }
	public Standard getBack() {
		return back;
	}
	public void setBack(Standard back) {
		this.back = back;
	}
	
}
