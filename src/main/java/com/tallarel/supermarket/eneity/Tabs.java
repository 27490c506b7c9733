/*
 * Holds one tab's name text, image and line view as public fields with no accessors.
 */
package com.tallarel.supermarket.eneity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class Tabs {

	public TextView txt_tab_name;
	public ImageView img_tab;
	public View txt_tab_line;

}
