/*
 * Tests registering a store and its checks. The main test fills the form with a code read from the
 * server. It takes the address from the place picker, handing the result back with the request
 * intent, and applies. It then sets a first password through the forgotten-password screen and
 * logs in, checking the store data the login returns. The other tests cover the code button's
 * 60-second countdown and its early reset on refusal, and the phone and ID card rules. The set and
 * text helpers are static for the other tests of this package.
 */
package com.tallarel.supermarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.Store;
import com.tallarel.supermarket.ui.activities.ForgetPasswordActivity;
import com.tallarel.supermarket.ui.activities.LocationActivity;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.ui.activities.MainActivity;
import com.tallarel.supermarket.ui.activities.RegisterActivity;
import com.tallarel.supermarket.utils.SystemSP;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a store (code, store data, location), then its owner setting a password and logging in. */
public class RegisterTest extends ShopTestBase {
    /**
     * A phone not yet registered, unlike PHONE.
     */
    private static final String NEW_PHONE = "13900139000";

    @Test
    public void aRegisteredStoreCanLogIn() {
        SystemSP.setBooleanValue("isAgreed", true);
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.txt_register).performClick();
        RegisterActivity register = (RegisterActivity) next(login);
        set(register, R.id.edit_phone, NEW_PHONE);
        register.findViewById(R.id.txt_send_code).performClick();
        // The code is sent to the phone, so the test waits until the server holds one and reads it
        // there.
        await(() -> server.getVerificationCode(NEW_PHONE) != null);
        set(register, R.id.edit_code, server.getVerificationCode(NEW_PHONE));
        set(register, R.id.edit_name, "李四");
        set(register, R.id.edit_store_name, "李四便利店");
        set(register, R.id.edit_store_area, "40");
        set(register, R.id.edit_address_info, "2号铺");

        // the address comes from the map screen: the places around the located point
        register.findViewById(R.id.edit_address).performClick();
        // Peek keeps the request intent, because next() takes the start and the intent is needed
        // to return the result.
        Intent pick = shadowOf(register).peekNextStartedActivityForResult().intent;
        LocationActivity location = (LocationActivity) next(register);
        ListView places = (ListView) location.findViewById(R.id.listview);
        await(() -> places.getAdapter().getCount() > 0);
        // Picks the first place around the located point.
        places.performItemClick(places.getAdapter().getView(0, null, places), 0, 0);
        assertTrue(location.isFinishing());
        // Hands the picker's result back with the request intent it answers.
        shadowOf(register).receiveResult(pick, shadowOf(location).getResultCode(), shadowOf(location).getResultIntent());
        idle();
        assertEquals("上海市黄浦区人民大道120号", text(register, R.id.edit_address));

        register.findViewById(R.id.btn_click).performClick();
        // A successful application closes the form.
        awaitToast("申请成功");
        assertTrue(register.isFinishing());

        // a new store has no password yet: its owner sets one through 忘记密码, then logs in
        login.findViewById(R.id.txt_forget_password).performClick();
        // The form for the forgotten password also sets a first password.
        ForgetPasswordActivity reset = (ForgetPasswordActivity) next(login);
        set(reset, R.id.edit_phone, NEW_PHONE);
        reset.findViewById(R.id.txt_send_code).performClick();
        await(() -> server.getVerificationCode(NEW_PHONE) != null);
        set(reset, R.id.edit_code, server.getVerificationCode(NEW_PHONE));
        set(reset, R.id.edit_password, "abc123");
        set(reset, R.id.edit_password_ok, "abc123");
        reset.findViewById(R.id.btn_click).performClick();
        awaitToast("修改密码成功");
        assertTrue(reset.isFinishing());

        set(login, R.id.edit_phone, NEW_PHONE);
        set(login, R.id.edit_password, "abc123");
        login.findViewById(R.id.btn_click).performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Logging in with the new password opens the main screen.
        assertTrue(next(login) instanceof MainActivity);
        Store store = MyApplication.getUser_2().getSotre();
        assertEquals("李四便利店", store.getStorename());
        assertEquals("李四", store.getStoreownername());
        assertEquals("上海市黄浦区人民大道120号", store.getStorearea());
        assertEquals("2号铺", store.getStoreaddress());
        // The latitude is stored as text, so it is compared as a number within 1e-6.
        assertEquals(31.236951, Double.parseDouble(store.getLat()), 1e-6);
    }

    @Test
    public void theCodeButtonCountsDownAndComesBack() {
        RegisterActivity register = open(RegisterActivity.class);
        TextView button = (TextView) register.findViewById(R.id.txt_send_code);
        set(register, R.id.edit_phone, NEW_PHONE);
        button.performClick();
        idle();
        // The countdown starts at 60 at once and locks the button and the phone field.
        assertEquals("60秒后重新获取", button.getText().toString());
        assertFalse(button.isEnabled());
        assertFalse(register.findViewById(R.id.edit_phone).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second on, it reads 59.
        assertEquals("59秒后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 more seconds the label is back.
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());

        // a refused code (the phone is registered already) gives the button and the phone back at once
        RegisterActivity again = open(RegisterActivity.class);
        TextView button2 = (TextView) again.findViewById(R.id.txt_send_code);
        set(again, R.id.edit_phone, PHONE);
        button2.performClick();
        // The button locks as soon as it is tapped, before the server answers.
        assertFalse(button2.isEnabled());
        awaitToast("该手机号已注册");
        assertEquals("获取验证码", button2.getText().toString());
        assertTrue(button2.isEnabled());
        // The refusal unlocks both at once instead of waiting out the countdown.
        assertTrue(again.findViewById(R.id.edit_phone).isEnabled());
    }

    @Test
    public void thePhoneAndIdCardRules() {
        RegisterActivity register = open(RegisterActivity.class);
        set(register, R.id.edit_phone, "23900139000");
        register.findViewById(R.id.txt_send_code).performClick();
        // A number not starting with 1 is refused before any code is requested, and the button
        // stays enabled.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(register.findViewById(R.id.txt_send_code).isEnabled());

        // the full rule: eleven digits
        set(register, R.id.edit_phone, "1390013900");
        register.findViewById(R.id.btn_click).performClick();
        // The submit check refuses ten digits.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        set(register, R.id.edit_phone, NEW_PHONE);
        set(register, R.id.edit_code, "123456");
        set(register, R.id.edit_name, "李四");
        set(register, R.id.edit_idcard, "31010119900101123");
        register.findViewById(R.id.btn_click).performClick();
        // Seventeen characters are refused.
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        set(register, R.id.edit_idcard, "31010119900101123X");
        register.findViewById(R.id.btn_click).performClick();
        // Eighteen characters ending in X pass; the next empty field, the store name, is reported.
        assertEquals("请输入店名", ShadowToast.getTextOfLatestToast());
        // The failed checks start no screen.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    /**
     * Shared with ForgetPasswordTest.
     */
    static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
