package com.tallarel.supermarket.eneity;

/**
 * A telephone contact of TellInfo: who answers and the number.
 */
public class TellItem {
	private String name;
	private String tel;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

}
