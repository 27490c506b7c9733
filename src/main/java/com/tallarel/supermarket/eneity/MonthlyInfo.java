/*
 * Keeps rule amount, order amount and bonus as strings and parses each to a double on read,
 * returning 0 when the string is null or empty.
 */
package com.tallarel.supermarket.eneity;

import android.text.TextUtils;

public class MonthlyInfo {
	String rule_amount;
	String order_amount;
	String bonus;
	public double getOrder_amount() {
		// A non-empty but non-numeric value such as "abc" makes Double.parseDouble throw
		// NumberFormatException. The same applies to the other two getters.
		return TextUtils.isEmpty(order_amount) ?0:Double.parseDouble(order_amount);
	}
	public double getBonus() {
		return TextUtils.isEmpty(bonus) ?0:Double.parseDouble(bonus);
	}
	public double getRule_amount() {
		return TextUtils.isEmpty(rule_amount) ?0:Double.parseDouble(rule_amount);
	}
	public void setOrder_amount(String order_amount) {
		this.order_amount = order_amount;
	}
	public void setBonus(String bonus) {
		this.bonus = bonus;
	}
	public void setRule_amount(String rule_amount) {
		this.rule_amount = rule_amount;
	}
	

}
