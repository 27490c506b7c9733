package com.tallarel.supermarket.eneity;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The account part of the login payload (key userinfo of User).
 */
public class UserInfo {
	private String userid;
	private String mobile;
	private String head;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * Null or empty head text gives Uri.EMPTY, never null.
	 */
	public Uri getHead() {
		return TextUtils.isEmpty(head) ? Uri.EMPTY : Uri.parse(head);
	}

	public void setHead(String head) {
		this.head = head;
	}

}
