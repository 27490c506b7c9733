/*
 * Bundles three parts of a user's data, a Store, a UserInfo and a Fundsinfo. Each has a plain
 * getter and setter, with names such as getSotre and getUserInfo used as they stand.
 */
package com.tallarel.supermarket.eneity;

public class User {
	 private Store sotre;
     private UserInfo userinfo;
     private Fundsinfo fundsinfo;
	public UserInfo getUserInfo() {
		return userinfo;
	}
	public void setUserInfo(UserInfo userinfo) {
		this.userinfo = userinfo;
	}
	public Store getSotre() {
		return sotre;
	}
	public void setSotre(Store sotre) {
		this.sotre = sotre;
	}
	
	public Fundsinfo getFundsinfo() {
		return fundsinfo;
	}
	public void setFundsinfo(Fundsinfo fundsinfo) {
		this.fundsinfo = fundsinfo;
	}

}
