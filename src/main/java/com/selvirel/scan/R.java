package com.selvirel.scan;

public final class R {
	public static final class style {
		public static final int AppBaseTheme=0x7f0e0006;
		public static final int AppTheme=0x7f0e0007;
	}
	public static final class string {
		/**
		 * Default app_name string.
		 */
		public static final int app_name=0x7f0d001e;
		/**
		 * Default hello_world string.
		 */
		public static final int hello_world=0x7f0d002a;
		/**
		 * Default menu_settings string.
		 */
		public static final int menu_settings=0x7f0d002c;
		/**
		 * Default scan_tex string.
		 */
		public static final int scan_tex=0x7f0d003d;
		/**
		 * Default scan_text string.
		 */
		public static final int scan_text=0x7f0d003e;
	}
	public static final class raw {
		public static final int beep=0x7f0c0000;
	}
	public static final class layout {

		/** 
		 Default activity_capture layout
		 **/
		public static final int activity_capture=0x7f0a001b;
		/**
		 * Default activity_title layout.
		 */
		public static final int activity_title=0x7f0a001e;
	}
	public static final class id {
		public static final int button_back=0x7f080033;
		public static final int include1=0x7f0800e5;
		public static final int preview_view=0x7f08014a;
		public static final int textview_title=0x7f0801c2;
		public static final int txt_light=0x7f0801ed;
		public static final int viewfinder_view=0x7f080228;
	}

	public static final class drawable {

		/** Drawable resource **/
		public static final int ic_launcher=0x7f07009a;
		public static final int mm_title_back_btn=0x7f0700b4;
		public static final int mm_title_back_focused=0x7f0700b5;
		public static final int mm_title_back_normal=0x7f0700b6;
		public static final int mm_title_back_pressed=0x7f0700b7;
		public static final int mmtitle_bg_alpha=0x7f0700b8;
	}
	public static final class color {
		public static final int possible_result_points=0x7f050065;
		public static final int result_view=0x7f050070;
		public static final int viewfinder_mask=0x7f050092;
	}
}
