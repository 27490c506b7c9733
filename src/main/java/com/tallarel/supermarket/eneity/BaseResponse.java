package com.tallarel.supermarket.eneity;

/**
 * What RequestUtil.ResponseListener hands to every screen for one server reply
 * {"code":200,"message":"...","data":...}. flag is true only for code 200; json is the raw text of
 * "data" (null when the reply could not be parsed). A network error gives a fresh instance: flag
 * false, code 0, json and message null.
 */
public class BaseResponse {
	private boolean flag;
	private int code;
	private String message;
	private String json;

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
