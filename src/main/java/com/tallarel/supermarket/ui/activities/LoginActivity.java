/*
 * Runs the login screen: it restores the saved phone number and password digest from SystemSP,
 * logs in automatically once the start agreement has been accepted, and otherwise waits for the
 * login button. login() sends the phone and an MD5Parse digest of the password. On success it
 * saves both, stores the token in MyApplication, and calls getUser_2, which loads the user and
 * opens MainActivity. On failure it clears the saved credentials. location() runs alongside this
 * and stores the device location in MyApplication.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.baidu.location.LocationClient;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.tallarel.supermarket.eneity.User;
import com.tallarel.supermarket.utils.LocationUtil;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.SystemSP;
import com.tallarel.supermarket.view.StartDialog;
import com.igexin.sdk.PushManager;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.MD5Parse;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.view.MyToast;

import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_phone;
    private EditText edit_psd;
    private String phone;
    private String psd;
    /**
     * Digest of the last password that logged in, loaded from SystemSP "psd". login() falls back
     * to it when no password has been typed, and a rejected login clears it.
     */
    private String psdHash;
    public LocationClient mLocationClient = null;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        PushManager.getInstance().initialize(this.getApplicationContext(), null);
        initView();
        // The location request does not wait on the login result; its callback only writes to
        // MyApplication, so it can finish before or after login.
        location();
    }

    public  void initView(){
        edit_phone= (EditText) findViewById(R.id.edit_phone);
        edit_psd= (EditText) findViewById(R.id.edit_password);
        findViewById(R.id.btn_click).setOnClickListener(this);
        findViewById(R.id.txt_register).setOnClickListener(this);

        findViewById(R.id.txt_forget_password).setOnClickListener(this);
        phone = SystemSP.getStringValue("phone");
        psdHash = SystemSP.getStringValue("psd");
        // A saved value that is not exactly 32 hex characters is treated as a raw password: it is
        // hashed and written back, so later logins send the digest. A value that already matches
        // is used as it is.
        if (!TextUtils.isEmpty(psdHash) && !psdHash.matches("[0-9a-fA-F]{32}")) {
            psdHash = MD5Parse.parseStrToMd5L32(psdHash);
            SystemSP.setStringValue("psd", psdHash);
        }
        edit_phone.setText(phone);
        // Until the agreement flag is set, only StartDialog is shown and no automatic login
        // happens. Afterwards, login() runs with psd still null, so it sends the saved digest.
        if(!SystemSP.getBooleanValue("isAgreed")){
            StartDialog dialog = new StartDialog(this);
            dialog.show();
        }else{
            // Auto-login with the saved credentials
            if(!TextUtils.isEmpty(psdHash)) {
                login();
            }
        }

    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_click:
                // Typed values are read only here. Automatic login from initView relies on the
                // phone loaded from SystemSP instead.
                phone = edit_phone.getText().toString().trim();
                psd = edit_psd.getText().toString().trim();
                login();
                break;
            case R.id.txt_forget_password:
                intent.setClass(this, ForgetPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.txt_register:
                intent.setClass(this, RegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    public static void startLogin(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void login() {
        // The phone only has to be present and begin with "1"; length and other digits are left to
        // the server.
        if (StringUtil.isNull(phone) || !phone.startsWith("1")) {
            MyToast.showBottom("手机号码格式错误");
            return;
        }
        // Login is refused only when there is neither a typed password nor a saved digest.
        if (StringUtil.isNull(psd) && StringUtil.isNull(psdHash)) {
            MyToast.showBottom("请输入密码");
            return;
        }

        // A typed password wins and is hashed here. With nothing typed, the saved digest is sent
        // unchanged, so it is never hashed twice.
        final String passwordMd5 = StringUtil.isNull(psd) ? psdHash : MD5Parse.parseStrToMd5L32(psd);
        Map<String, String> map = RequestUtil.getMap();
        map.put("mobile", phone);
        map.put("password", passwordMd5);
        RequestUtil.login(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if(response.isFlag()){
                    SystemSP.setStringValue("phone", phone);
                    SystemSP.setStringValue("psd", passwordMd5);
                    // The in-memory digest is kept in step with SystemSP, so the next click with
                    // an empty password field reuses it.
                    psdHash = passwordMd5;
                    MyToast.showBottom("登录成功");
                    // The token must be stored before getUser_2, because that method reads it from
                    // MyApplication and does nothing when it is empty.
                    MyApplication.setToken(JSON.parseObject(response.getJson()).optString("token"));
                    getUser_2();
                }else{
                    // Clearing both keys stops the next start from repeating automatic login with
                    // credentials the server rejected.
                    SystemSP.setStringValue("phone", "");
                    SystemSP.setStringValue("psd", "");
                    psdHash = null;
                }
            }
        }, getLoadingView());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_login;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void location() {
        LocationUtil.getInstance().getLocation(new LocationUtil.LocationListener() {
            @Override
            public boolean sendLocation(String city, String address, double lat, double lng, String storequ) {
                LocationInfo locationInfo = new LocationInfo();
                locationInfo.setLng(lng);
                locationInfo.setLat(lat);
                locationInfo.setAddress(address);
                locationInfo.setCity(city);
                locationInfo.setName(address);
                locationInfo.setStorequ(storequ);
                MyApplication.setLocation(locationInfo);
                return true;
            }
        });
    }

    public void getUser_2(){

        // Runs only with a token set by a successful login. A failed user request leaves the login
        // screen open with no message.
        if(!TextUtils.isEmpty(MyApplication.getToken())){
            Map<String, String> map = RequestUtil.getMap();
            map.put("token", MyApplication.getToken());
            RequestUtil.getUserInfo(map, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if(response.isFlag()){
                        MyApplication.setUser(JSON.parseObject(response.getJson(), User.class));
                        // MainActivity is opened only after the user object is in MyApplication,
                        // so its tabs can read it. The login screen then closes itself.
                        LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        LoginActivity.this.close();
                    }
                }
            }, null);
        }
    }
}
