package com.tallarel.supermarket.eneity;

/**
 * The store part of the login payload (key sotre of User). storearea is the picked address with
 * its district, storeaddress the typed detail; lat and lng are kept as text.
 */
public class Store {
	private String storename;
	private String storeownername;
	private String storeownercode;
	private String storesize;
	private String storearea;
	private String storeaddress;
	private String lat;
	private String lng;

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getStoreownername() {
		return storeownername;
	}

	public void setStoreownername(String storeownername) {
		this.storeownername = storeownername;
	}

	public String getStoreownercode() {
		return storeownercode;
	}

	public void setStoreownercode(String storeownercode) {
		this.storeownercode = storeownercode;
	}

	public String getStoresize() {
		return storesize;
	}

	public void setStoresize(String storesize) {
		this.storesize = storesize;
	}

	public String getStorearea() {
		return storearea;
	}

	public void setStorearea(String storearea) {
		this.storearea = storearea;
	}

	public String getStoreaddress() {
		return storeaddress;
	}

	public void setStoreaddress(String storeaddress) {
		this.storeaddress = storeaddress;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

}
