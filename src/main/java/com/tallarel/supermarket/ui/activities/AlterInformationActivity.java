/*
 * Form for editing the store owner's profile. The fields are prefilled from the store record of
 * MyApplication.getUser_2(). Tapping the non-focusable address field opens LocationActivity, whose
 * result sets the address and coordinates and starts a reverse geocode. When that geocode
 * succeeds, the listener prefixes the district to the address text if it is missing. On submit,
 * the required fields are checked in turn and the values are posted through
 * RequestUtil.updateMemberInfo; on success the user is reloaded and the screen closes. The
 * GeoCoder is created in initView and destroyed in onDestroy.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.view.MyToast;

import java.util.Map;

/**
 *@desc 修改资料
 */
public class AlterInformationActivity extends BaseActivity implements View.OnClickListener {

	private EditText edit_name;// 你的名字
	private EditText edit_store_name;// 店铺名称
	private EditText edit_store_area;// 店铺面积大小
	private EditText edit_address;// 定位地址
	private EditText edit_address_info;// 店铺地址
	private EditText edit_idcard;
	/**
	 * The coordinates are kept as strings and sent joined as "lat,lng". They come first from the
	 * saved store and are replaced by a picked location.
	 */
	private String lat;// 纬度
	private String lng;// 经度
	/**
	 * Holds the district from the last successful reverse geocode, or this text when the result
	 * has none.
	 */
	private String storequ = "无法获取地区信息";
	private GeoCoder mSearch;

	@Override
	protected void afterInject(Bundle savedInstanceState) {
		super.afterInject(savedInstanceState);
		initView();
		loadData();
	}

	public void initView() {
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_idcard = (EditText) findViewById(R.id.edit_idcard);
		edit_store_name = (EditText) findViewById(R.id.edit_store_name);
		edit_store_area = (EditText) findViewById(R.id.edit_store_area);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_address_info = (EditText) findViewById(R.id.edit_address_info);
		findViewById(R.id.btn_click).setOnClickListener(this);
		// Not focusable, so the field takes no typing, and a tap goes to onClick, which opens the
		// location picker.
		edit_address.setFocusable(false);
		edit_address.setOnClickListener(this);
		mSearch = GeoCoder.newInstance();
		// listener is a field initializer, so it already exists when initView runs.
		mSearch.setOnGetGeoCodeResultListener(listener);
	}

	public void loadData() {
		// If no user is loaded, the fields stay blank and lat and lng stay null.
		if(MyApplication.getUser_2()!=null){
		    edit_name.setText(MyApplication.getUser_2().getSotre().getStoreownername());
			edit_idcard.setText(MyApplication.getUser_2().getSotre().getStoreownercode());
		    edit_store_name.setText(MyApplication.getUser_2().getSotre().getStorename());
		    edit_store_area.setText(MyApplication.getUser_2().getSotre().getStoresize());
		    edit_address.setText(MyApplication.getUser_2().getSotre().getStorearea());
		    edit_address_info.setText(MyApplication.getUser_2().getSotre().getStoreaddress());
		    lat = MyApplication.getUser_2().getSotre().getLat();
		    lng = MyApplication.getUser_2().getSotre().getLng();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_click:
			request();
			break;
		case R.id.edit_address:
			Intent intent = new Intent();
			intent.setClass(this, LocationActivity.class);
			// Request code 10000 is not checked on return; any OK result is read as a
			// LocationInfo.
			startActivityForResult(intent, 10000);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			LocationInfo info = (LocationInfo) data.getSerializableExtra("data");
			edit_address.setText(info.getAddress());
			// The request coordinates come from the label getters, while the geocode below uses
			// the numeric getters.
			lat = info.getLatLabel();
			lng = info.getLngLabel();
			// The reverse geocode runs asynchronously; its result arrives in
			// listener.onGetReverseGeoCodeResult.
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(info.getLat(), info.getLng())));
		}
	}

	public void request() {
		// The checks run in order and stop at the first empty field with a toast. edit_idcard is
		// not checked, so its value is sent even when empty.
		if (StringUtil.isNull(edit_name)) {
			MyToast.showBottom("姓名不能为空");
			return;
		}
		if (StringUtil.isNull(edit_store_name)) {
			MyToast.showBottom("店名不能为空");
			return;
		}
		if (StringUtil.isNull(edit_store_name)) {
			MyToast.showBottom("店名不能为空");
			return;
		}
		if (StringUtil.isNull(edit_store_area)) {
			MyToast.showBottom("店铺面积不能为空");
			return;
		}
		if (StringUtil.isNull(edit_address)) {
			MyToast.showBottom("地址不能为空");
			return;
		}
		if (StringUtil.isNull(edit_address_info)) {
			MyToast.showBottom("地址不能为空");
			return;
		}
		Map<String, String> map = RequestUtil.getMap();
		map.put("storeownername", edit_name.getText().toString().trim());
		map.put("storeownercode", edit_idcard.getText().toString().trim());
		map.put("storename", edit_store_name.getText().toString().trim());
		map.put("storesize", edit_store_area.getText().toString().trim());
		// For example, lat "30.5" and lng "114.3" are sent as "30.5,114.3".
		map.put("storelocation", lat + "," + lng);
		map.put("storearea", edit_address.getText().toString().trim());
		map.put("storeaddress", edit_address_info.getText().toString().trim());
		RequestUtil.updateMemberInfo(map, new Response.Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse response) {
				if (response.isFlag()) {
					MyToast.showBottom("修改成功");
					// The user is reloaded through RequestUtil.getUser() before the screen closes.
					RequestUtil.getUser();
					close();

				}
			}
		}, getLoadingView());
	}

	private OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult data) {
			// For forward geocoding, only a failure has any effect: it shows a toast.
			if (data != null && data.error == SearchResult.ERRORNO.NO_ERROR) {
			} else {
				MyToast.showBottom("没有检索到结果");
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// For example, district "X" and address "Road 1" become "XRoad 1". Text that
				// already contains the district is left alone, so repeated picks do not stack the
				// prefix.
				storequ = result.getAddressDetail().district;
				if (TextUtils.isEmpty(storequ)) {
					storequ = "无法获取地区信息";
				} else {
					String address = edit_address.getText().toString().trim();
					if (!address.contains(storequ)) {
						edit_address.setText(storequ + address);
					}
				}
			} else {
				MyToast.showBottom("没有检索到结果");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The GeoCoder is released here, after the base class teardown.
		mSearch.destroy();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.aty_alter_infomation;
	}
}
