package com.tallarel.supermarket.eneity;

import java.io.Serializable;

/**
 * A fee (subsidy) the store can apply for. state "-1" means not applied yet; any other state
 * means an application was sent. amount is text as shown, img an image address.
 */
public class Fee implements Serializable {
	private String id;
	private String name;
	private String address;
	private String amount;
	private String content;
	private String img;
	private String state;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Null gives "", so Uri.parse never gets null.
	 */
	public String getImg() {
		return img == null ? "" : img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * The text of the apply button: "-1" can still be applied for.
	 */
	public String getStateLabel() {
		return "-1".equals(state) ? "立即申请" : "已申请";
	}

}
