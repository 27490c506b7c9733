/*
 * Holds update data for the app: a client version string, an update URL and the int flag
 * isImposed. No method here compares versions or interprets the flag.
 */
package com.tallarel.supermarket.eneity;

public class UpApp {

	private String clientVersion ;
	
	private String updateUrl ;
	
	private int isImposed;//是否强制更新

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public int getIsImposed() {
		return isImposed;
	}

	public void setIsImposed(int isImposed) {
		this.isImposed = isImposed;
	}
	
}
