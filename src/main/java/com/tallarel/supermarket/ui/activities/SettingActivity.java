/*
 * Runs the settings screen, which shows the app version and a cache size and has rows that open
 * profile editing, password change, the privacy page and the user agreement, plus a button that
 * calls MyApplication.quit(). The cache figure is kept in a static field, so it is set once per
 * process and keeps its value when the screen is closed and reopened. The user agreement address
 * is fetched from the server before WebActivity is opened.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.SystemUtil;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shown cache size in megabytes, where -1 means not yet set; because it is static, a 0 left by
	 * clearing stays until the process ends.
	 */
	private static int cache=-1;
	private TextView txt_cache,txt_code;
	
	@Override
	protected void afterInject(Bundle savedInstanceState) {
		super.afterInject(savedInstanceState);
		if (cache==-1) {
			// The value comes from the clock rather than from a measurement: it is the last digit
			// of the time in milliseconds, so it falls between 0 and 9, and at 1712345678903 ms it
			// is 3, shown as 3M.
			cache=(int) (System.currentTimeMillis()%10);
		}
		initView();
	}
	public void initView(){
		txt_cache=(TextView) findViewById(R.id.txt_cache);
		txt_code=(TextView) findViewById(R.id.txt_code);
		findViewById(R.id.rl_clear_cache).setOnClickListener(this);
		findViewById(R.id.rl_info_change).setOnClickListener(this);
		findViewById(R.id.rl_user_agreement).setOnClickListener(this);
		findViewById(R.id.btn_click).setOnClickListener(this);
		findViewById(R.id.rl_psd_change).setOnClickListener(this);
		findViewById(R.id.rl_user_ys).setOnClickListener(this);
		txt_code.setText(SystemUtil.getVersion());
		txt_cache.setText(cache+"M");
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.btn_click:
			MyApplication.quit();
			break;
		case R.id.rl_clear_cache:
			// Already at zero, so no loading view is shown and nothing is posted.
			if (cache==0) {
				return;
			}
			getLoadingView().showLoadingView();
			// The reset runs on the main thread after 1.5 s; a second tap during that wait still
			// sees the old value and posts another reset.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					cache=0;
					txt_cache.setText(cache+"M");
					getLoadingView().hideLoadingView();
				}
			}, 1500);
			break;
		case R.id.rl_info_change:
		intent.setClass(this, AlterInformationActivity.class);
		startActivity(intent);
			break;
		case R.id.rl_psd_change:
		intent.setClass(this, ForgetPasswordActivity.class);
		startActivity(intent);
			break;
		case R.id.rl_user_ys:
			intent.putExtra("type", 1);
			intent.putExtra("title", "隐私政策");
			intent.setClass(this, HttpActivity.class);
			startActivity(intent);
			break;
			
		case R.id.rl_user_agreement:
			getUrl();
			break;

		}
	}
	
	@Override
	public int getLayoutRes() {
		return R.layout.aty_setting;
	}
	
	/**
	 * 获取用户协议
	 */
	public void getUrl(){
		// Only a response with a true flag opens WebActivity, with the url field of the returned
		// JSON; the loading view is passed in with the request.
		RequestUtil.useragreement(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {

			@Override
			public void onResponse(BaseResponse response) {
				if(response.isFlag()){
					Intent intent=new Intent();
					intent.setClass(SettingActivity.this, WebActivity.class);
					intent.putExtra("title", "用户协议");
					intent.putExtra("url", JSON.parseObject(response.getJson()).optString("url"));
					startActivity(intent);
				}
				
			}
		}, getLoadingView());
	}
}
