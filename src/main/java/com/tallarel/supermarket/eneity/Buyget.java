package com.tallarel.supermarket.eneity;

import android.net.Uri;
import android.text.TextUtils;

/**
 * A buy-and-get zone of the home page (key buyget). desc_home is its title on the home grid,
 * desc_list the text above its goods list; id is sent back as activitypid.
 */
public class Buyget {
	private String id;
	private String image;
	private String desc_home;
	private String desc_list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	/**
	 * Null or empty image text gives Uri.EMPTY, never null.
	 */
	public Uri getImageUri() {
		return TextUtils.isEmpty(image) ? Uri.EMPTY : Uri.parse(image);
	}

	public String getDesc_home() {
		return desc_home;
	}

	public void setDesc_home(String desc_home) {
		this.desc_home = desc_home;
	}

	public String getDesc_list() {
		return desc_list;
	}

	public void setDesc_list(String desc_list) {
		this.desc_list = desc_list;
	}

}
