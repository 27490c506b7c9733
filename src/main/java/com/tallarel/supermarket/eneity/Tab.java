/*
 * Keeps references to the views of one tab, an ImageView, a TextView and the two further views
 * line and ll_tab. This lets code update all of a tab's views together without looking them up
 * again.
 */
package com.tallarel.supermarket.eneity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Tab {

	private ImageView img;

	private TextView textView;

	private View line;
	private View ll_tab;

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public View getLine() {
		return line;
	}

	public void setLine(View line) {
		this.line = line;
	}

	public ImageView getImg() {
		return img;
	}

	public void setImg(ImageView img) {
		this.img = img;
	}

	public View getLl_tab() {
		return ll_tab;
	}

	public void setLl_tab(View ll_tab) {
		this.ll_tab = ll_tab;
	}

}
