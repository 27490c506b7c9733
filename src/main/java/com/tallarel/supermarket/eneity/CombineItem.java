/*
 * Groups one component of a combined offer: activity info, goods info, standards, restriction, and
 * max and min counts, with equality based only on the goods' item id.
 */
package com.tallarel.supermarket.eneity;

public class CombineItem {
	ActivityInfo activityinfo;
	GoodsInfo iteminfo;
	Standards standards;
    Restrict restrict;
    MaxCount max;
    MaxCount min;
	public ActivityInfo getActivityinfo() {
		return activityinfo;
	}

	public void setActivityinfo(ActivityInfo activityinfo) {
		this.activityinfo = activityinfo;
	}

	public GoodsInfo getIteminfo() {
		return iteminfo;
	}

	public void setIteminfo(GoodsInfo iteminfo) {
		this.iteminfo = iteminfo;
	}

	public Standards getStandards() {
		return standards;
	}

	public void setStandards(Standards standards) {
		this.standards = standards;
	}

	public Restrict getRestrict() {
		return restrict;
	}

	public void setRestrict(Restrict restrict) {
		this.restrict = restrict;
	}

	public MaxCount getMax() {
		return max;
	}

	public void setMax(MaxCount max) {
		this.max = max;
	}

	public MaxCount getMin() {
		return min;
	}

	public void setMin(MaxCount min) {
		this.min = min;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CombineItem) {
			return ((CombineItem) o).getIteminfo().getItemid()
					.equals(getIteminfo().getItemid());
		}
		return false;
	}

}
