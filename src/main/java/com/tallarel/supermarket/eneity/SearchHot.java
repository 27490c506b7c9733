/*
 * Holds one hot search entry with an id, a key and a name. The two-argument constructor sets only
 * key and name, so hotid stays null until setHotid is called.
 */
package com.tallarel.supermarket.eneity;

public class SearchHot {

	public SearchHot() {
	}
	public SearchHot(String key,String name) {
		this.hotkey = key;
		this.hotname = name;
	}

	private String hotid;
	
	private String hotkey;
	
	private String hotname;

	public String getHotid() {
		return hotid;
	}

	public void setHotid(String hotid) {
		this.hotid = hotid;
	}

	public String getHotkey() {
		return hotkey;
	}

	public void setHotkey(String hotkey) {
		this.hotkey = hotkey;
	}

	public String getHotname() {
		return hotname;
	}

	public void setHotname(String hotname) {
		this.hotname = hotname;
	}
	
}
