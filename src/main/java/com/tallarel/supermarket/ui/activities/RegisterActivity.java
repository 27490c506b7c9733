/*
 * Registers a store owner from a form. The phone number gets a verification code, and a 60-second
 * countdown runs on the send button. The address comes from LocationActivity rather than typing.
 * After a pick, the Baidu GeoCoder reverse-geocodes the point to fill storequ with the district
 * and add the district in front of the address. register() checks the fields in order, stops at
 * the first bad one with a toast, and posts the whole form. The GeoCoder is created in initView
 * and released in onDestroy.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.tallarel.supermarket.utils.CommonRegex;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.TimeCount;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.view.MyToast;

import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView txt_send_code;
    private EditText edit_phone, edit_name, edit_code, edit_idcard, edit_store_name, edit_store_area, edit_address,
            edit_address_info, edit_invite_code;
    private TimeCount timeCount;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_register;
    }

    public void initView() {
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_name = (EditText) findViewById(R.id.edit_name);
        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_idcard = (EditText) findViewById(R.id.edit_idcard);
        edit_store_name = (EditText) findViewById(R.id.edit_store_name);
        edit_store_area = (EditText) findViewById(R.id.edit_store_area);
        edit_address = (EditText) findViewById(R.id.edit_address);
        edit_address_info = (EditText) findViewById(R.id.edit_address_info);
        edit_invite_code = (EditText) findViewById(R.id.edit_invite_code);

        txt_send_code = (TextView) findViewById(R.id.txt_send_code);
        txt_send_code.setOnClickListener(this);

        // Without focus the keyboard does not open, so a tap reaches the click handler and opens
        // the location picker instead.
        edit_address.setFocusable(false);
        edit_address.setOnClickListener(this);

        findViewById(R.id.btn_click).setOnClickListener(this);

        // The listener field is set by its initializer when the object is built, so it is already
        // non-null here.
        mSearch = GeoCoder.newInstance();//创建搜索实例
        mSearch.setOnGetGeoCodeResultListener(listener);//设置监听回调
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_send_code:
                send_code();
                break;
            case R.id.btn_click:
                register();
                break;
            case R.id.edit_address:
                Intent intent = new Intent();
                intent.setClass(this, LocationActivity.class);
                startActivityForResult(intent, 10000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The address text is displayed and the lat/lng labels are kept for storelocation,
            // while the numeric coordinates go to the reverse geocoder.
            LocationInfo info = (LocationInfo) data.getSerializableExtra("data");
            edit_address.setText(info.getAddress());
            lat = info.getLatLabel();
            lng = info.getLngLabel();
            // The reply comes later. storequ keeps its placeholder if the user registers before
            // the reply arrives, or if the lookup fails.
            storequ = "无法获取地区信息";
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(new LatLng(info.getLat(), info.getLng())));
        }
    }

    public void send_code() {
        // Only checks that the number is non-empty and starts with "1"; register() applies the
        // full mobile-number pattern.
        if (StringUtil.isNull(edit_phone.getText().toString().trim()) || !edit_phone.getText().toString().trim().startsWith("1")) {
            MyToast.showBottom("请输入正确的手机号");
            return;
        }
        // Counts down 60000 ms in 1000 ms ticks on the send button, and the phone field is locked
        // so the number cannot change during the countdown.
        timeCount = new TimeCount(60 * 1000, 1000, txt_send_code);
        timeCount.start();
        edit_phone.setEnabled(false);
        Map<String, String> map = RequestUtil.getMap();
        map.put("mobile", edit_phone.getText().toString().trim());
        map.put("type", "r");
        RequestUtil.getvcode(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // On failure the field is unlocked and the countdown cancelled, so the user can
                // correct the number and request again.
                if (response.isFlag()) {
                    edit_phone.setEnabled(false);
                } else {
                    edit_phone.setEnabled(true);
                    timeCount.cancel();
                }
            }
        }, null);
    }

    public void register() {

        // The checks run in order and return at the first failure; the ID card is optional and is
        // matched against the pattern only when filled in.
        if (!CommonRegex.matchCNMobileNumber(edit_phone.getText().toString().trim())) {
            MyToast.showBottom("请输入正确的手机号");
            return;
        }
        if (StringUtil.isNull(edit_code)) {
            MyToast.showBottom("请输入验证码");
            return;
        }
        if (StringUtil.isNull(edit_name)) {
            MyToast.showBottom("请输入姓名");
            return;
        }
        if (!StringUtil.isNull(edit_idcard)) {
            if (!CommonRegex.matchID(edit_idcard.getText().toString().trim())) {
                MyToast.showBottom("请输入正确的身份证号码");
                return;
            }
        }
        if (StringUtil.isNull(edit_store_name)) {
            MyToast.showBottom("请输入店名");
            return;
        }
        if (StringUtil.isNull(edit_store_area)) {
            MyToast.showBottom("请输入店铺面积");
            return;
        }
        if (StringUtil.isNull(edit_address)) {
            MyToast.showBottom("请选择地址");
            return;
        }
        if (StringUtil.isNull(edit_address_info)) {
            MyToast.showBottom("请输入详细地址");
            return;
        }
        Map<String, String> map = RequestUtil.getMap();
        map.put("mobile", edit_phone.getText().toString().trim());
        map.put("vcode", edit_code.getText().toString().trim());
        // The ID card number is sent even when empty.
        map.put("storeownercode", edit_idcard.getText().toString().trim());
        map.put("storeownername", edit_name.getText().toString().trim());
        // The owner's name is sent under two keys.
        map.put("name", edit_name.getText().toString().trim());
        map.put("storename", edit_store_name.getText().toString().trim());
        map.put("storesize", edit_store_area.getText().toString().trim());
        // storeaddress carries the typed detail, while storearea carries the picked address,
        // possibly prefixed with the district.
        map.put("storeaddress", edit_address_info.getText().toString().trim());
        map.put("storearea", edit_address.getText().toString().trim());
        map.put("invitation", edit_invite_code.getText().toString().trim());
        map.put("storequ", storequ);
        // The address field can only be filled through the picker, so passing the address check
        // means lat and lng were set by onActivityResult.
        map.put("storelocation", lat + "," + lng);

        RequestUtil.register(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    MyToast.showBottom("申请成功");
                    close();
                }
            }
        }, getLoadingView());
    }

    private String lat;
    private String lng;
    private GeoCoder mSearch;
    /**
     * Placeholder sent as storequ until a district lookup succeeds. It is also restored when a
     * location is picked and when the district comes back empty.
     */
    private String storequ = "无法获取地区信息";

    /**
     * Only reverse lookups are started in this class; the forward-geocode callback merely shows a
     * toast when a result is missing or has an error.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                return;
            }
            MyToast.showBottom("没有检索到结果");
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                // An empty district restores the placeholder; otherwise the district is put in
                // front of the address unless the address already contains it. With district "A"
                // and address "B road", the field becomes "AB road", and a second lookup for the
                // same place leaves it unchanged.
                storequ = result.getAddressDetail().district;
                if (TextUtils.isEmpty(storequ)) {
                    storequ = "无法获取地区信息";
                } else {
                    String address = edit_address.getText().toString().trim();
                    if (!address.contains(storequ)) {
                        edit_address.setText(storequ + address);
                    }
                }
                return;
            }
            MyToast.showBottom("没有检索到结果");
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the GeoCoder created in initView.
        mSearch.destroy();
    }
}
