/*
 * Holds a banner's id, image string, url string and branneritemid, and returns the image as an
 * android Uri.
 */
package com.tallarel.supermarket.eneity;

import android.net.Uri;
import android.text.TextUtils;

public class Banner {
	private String bannerid;
	private String bannerimage;
	private String bannerurl;
	private String branneritemid;

	public String getBannerid() {
		return bannerid;
	}

	public void setBannerid(String bannerid) {
		this.bannerid = bannerid;
	}

	/**
	 * Returns Uri.EMPTY when bannerimage is null or empty, so this getter never returns null.
	 * Otherwise the stored string goes to Uri.parse as it is.
	 */
	public Uri getBannerimage() {
		return TextUtils.isEmpty(bannerimage) ? Uri.EMPTY : Uri
				.parse(bannerimage);
	}

	public void setBannerimage(String bannerimage) {
		this.bannerimage = bannerimage;
	}

	public String getBannerurl() {
		return bannerurl;
	}

	public void setBannerurl(String bannerurl) {
		this.bannerurl = bannerurl;
	}

	public String getBranneritemid() {
		return branneritemid;
	}

	public void setBranneritemid(String branneritemid) {
		this.branneritemid = branneritemid;
	}

}
