package com.tallarel.supermarket.eneity;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * A picked or located place. Passed between screens as a Serializable extra under "data" and
 * kept as JSON in SystemSP, so the coordinates are plain doubles rather than a LatLng.
 */
public class LocationInfo implements Serializable {
	private String name;
	private String address;
	private String city;
	private String storequ;// 区
	private double lat;// 纬度
	private double lng;// 经度

	public LocationInfo() {
	}

	/**
	 * From a search result: its name, address and position. A null position leaves 0,0.
	 */
	public LocationInfo(String name, String address, LatLng location) {
		this.name = name;
		this.address = address;
		if (location != null) {
			this.lat = location.latitude;
			this.lng = location.longitude;
		}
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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getStorequ() {
		return storequ;
	}

	public void setStorequ(String storequ) {
		this.storequ = storequ;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	/**
	 * The coordinates as the server takes them, e.g. 31.2304 gives "31.2304".
	 */
	public String getLatLabel() {
		return String.valueOf(lat);
	}

	public String getLngLabel() {
		return String.valueOf(lng);
	}

}
