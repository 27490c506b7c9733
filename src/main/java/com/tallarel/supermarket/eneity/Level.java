/*
 * Represents a level with an id, name, two icon strings and nested lists level2 and level3 of
 * further Level objects, forming a tree. The icon getters return android Uris, and Uri.EMPTY when
 * the string is null or empty.
 */
package com.tallarel.supermarket.eneity;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

public class Level {
	private String levelid;
	private String levelname;
	private String levelicon;
	private String leveliconchoose;

	/**
	 * Children are Level objects too, so each child may hold its own level2 and level3 lists.
	 * Lists that were never set are null.
	 */
	private ArrayList<Level> level2;
	private ArrayList<Level> level3;

	public String getLevelid() {
		return levelid;
	}

	public void setLevelid(String levelid) {
		this.levelid = levelid;
	}

	public String getLevelname() {
		return levelname;
	}

	public void setLevelname(String levelname) {
		this.levelname = levelname;
	}

	/**
	 * Returns Uri.EMPTY instead of null, so callers can pass the result on without a null check.
	 */
	public Uri getLevelicon() {
		return TextUtils.isEmpty(levelicon) ? Uri.EMPTY : Uri.parse(levelicon);
	}

	/**
	 * Applies the same null-or-empty rule as getLevelicon to leveliconchoose.
	 */
	public Uri getLeveliconchoose() {
		return TextUtils.isEmpty(leveliconchoose) ? Uri.EMPTY : Uri
				.parse(leveliconchoose);
	}

	public void setLeveliconchoose(String leveliconchoose) {
		this.leveliconchoose = leveliconchoose;
	}

	public void setLevelicon(String levelicon) {
		this.levelicon = levelicon;
	}

	public ArrayList<Level> getLevel2() {
		return level2;
	}

	public void setLevel2(ArrayList<Level> level2) {
		this.level2 = level2;
	}

	public ArrayList<Level> getLevel3() {
		return level3;
	}

	public void setLevel3(ArrayList<Level> level3) {
		this.level3 = level3;
	}

}
