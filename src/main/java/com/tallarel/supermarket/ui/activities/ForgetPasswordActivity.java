/*
 * Resets a password by phone number in two steps. Tapping the send-code text checks the phone
 * format, starts a 60-second countdown on that text, locks the phone field and asks the server for
 * a code. If the server rejects it, the field is unlocked and the countdown cancelled. Tapping the
 * submit button checks every field and that both passwords match, then sends the phone, the code
 * and the hashed new password.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.utils.CommonRegex;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.TimeCount;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.MD5Parse;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.view.MyToast;

import java.util.Map;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText edit_phone;
    private EditText edit_code;
    private TextView txt_send_code;
    private EditText edit_password;
    private EditText edit_password_ok;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
    }

    public void initView() {
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        txt_send_code = (TextView) findViewById(R.id.txt_send_code);

        edit_code = (EditText) findViewById(R.id.edit_code);
        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_password_ok = (EditText) findViewById(R.id.edit_password_ok);

        txt_send_code.setOnClickListener(this);
        findViewById(R.id.btn_click).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_send_code:
                send_code();
                break;
            case R.id.btn_click:
                request();
                break;
        }
    }

    /**
     * Kept as a field so the response callback in send_code can cancel the countdown it started.
     */
    private TimeCount timeCount;

    public void send_code() {
        if (!CommonRegex.matchCNMobileNumber(edit_phone.getText().toString().trim())) {
            MyToast.showBottom("请输入正确的手机号");
            return;
        }
        // 60000 ms total in 1000 ms ticks, shown on txt_send_code; it starts before the request is
        // sent.
        timeCount = new TimeCount(60000, 1000, txt_send_code);
        timeCount.start();
        // The phone field is locked so the number that gets the code matches the one submitted
        // later.
        edit_phone.setEnabled(false);

        Map<String, String> map = RequestUtil.getMap();
        map.put("mobile", edit_phone.getText().toString().trim());
        map.put("type", "p");
        RequestUtil.getvcode(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // On success the field stays locked; on failure it is unlocked and the
                    // countdown stopped so the user can correct the number and ask again.
                    edit_phone.setEnabled(false);
                } else {
                    edit_phone.setEnabled(true);
                    timeCount.cancel();
                }
            }
        }, null);
    }

    public void request() {
        // The phone is checked again here, since submit can be pressed without a code ever being
        // requested.
        if (!CommonRegex.matchCNMobileNumber(edit_phone.getText().toString().trim())) {
            MyToast.showBottom("请输入正确的手机号");
            return;
        }
        if (StringUtil.isNull(edit_code)) {
            MyToast.showBottom("验证码不能为空");
            return;
        }
        if (StringUtil.isNull(edit_password)) {
            MyToast.showBottom("密码不能为空");
            return;
        }
        if (StringUtil.isNull(edit_password_ok)) {
            MyToast.showBottom("确认密码不能为空");
            return;
        }
        // Compares the trimmed texts, so "abc " and "abc" count as equal.
        if (!TextUtils.equals(edit_password.getText().toString().trim(), edit_password_ok.getText()
                .toString().trim())) {
            MyToast.showBottom("两次密码不一致");
            return;
        }
        Map<String, String> map = RequestUtil.getMap();
        map.put("mobile", edit_phone.getText().toString().trim());
        map.put("vcode", edit_code.getText().toString().trim());
        // Only the MD5Parse.parseStrToMd5L32 hash of the trimmed password is put in the map; the
        // plain text is never sent.
        map.put("password", MD5Parse.parseStrToMd5L32(edit_password.getText().toString().trim()));
        RequestUtil.modifyPwd(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    MyToast.showBottom("修改密码成功");
                    // Closes only on success; a failure flag leaves the form filled in for another
                    // try.
                    close();
                }
            }
        }, getLoadingView());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_forget_password;
    }
}
