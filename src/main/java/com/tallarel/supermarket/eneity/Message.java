/*
 * Holds one message from the server with plain getters and setters. isReaded turns the numeric
 * isRead flag into a boolean for the list.
 */
package com.tallarel.supermarket.eneity;

/**
 * A message of the list. messagetype 1 notice, 2 delivery, 3 red packet; isRead 1 once read.
 */
public class Message {
	private String messageid;
	private int messagetype;
	private String messagetitle;
	private String messagecontent;
	private String messagetime;
	/**
	 * When the server sends no value this stays 0, which isReaded treats as unread.
	 */
	private int isRead;

	public String getMessageid() {
		return messageid;
	}

	public void setMessageid(String messageid) {
		this.messageid = messageid;
	}

	public int getMessagetype() {
		return messagetype;
	}

	public void setMessagetype(int messagetype) {
		this.messagetype = messagetype;
	}

	public String getMessagetitle() {
		return messagetitle;
	}

	public void setMessagetitle(String messagetitle) {
		this.messagetitle = messagetitle;
	}

	public String getMessagecontent() {
		return messagecontent;
	}

	public void setMessagecontent(String messagecontent) {
		this.messagecontent = messagecontent;
	}

	public String getMessagetime() {
		return messagetime;
	}

	public void setMessagetime(String messagetime) {
		this.messagetime = messagetime;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Only 1 counts as read.
	 */
	public boolean isReaded() {
		// Any other value, such as 0 or 2, counts as unread.
		return isRead == 1;
	}

}
