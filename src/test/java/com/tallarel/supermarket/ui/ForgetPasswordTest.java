/*
 * Tests resetting a password with a code sent by SMS. The happy path requests a code and reads it
 * from the server's store. It then saves a new password and proves at login that the old one is
 * refused and the new one accepted. The error test checks the local phone and password-match
 * rules, which answer at once. It then checks the server's refusal of a wrong code, which arrives
 * later and leaves the screen open. The field helpers are those of RegisterTest.
 */
package com.tallarel.supermarket.ui;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.cart.CartTest;
import com.tallarel.supermarket.ui.activities.ForgetPasswordActivity;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.utils.SystemSP;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.tallarel.supermarket.ui.RegisterTest.set;
import static com.tallarel.supermarket.ui.RegisterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Resetting the password with a verification code. */
public class ForgetPasswordTest extends ShopTestBase {

    @Test
    public void theNewPasswordReplacesTheOldOne() {
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class);
        set(reset, R.id.edit_phone, PHONE);
        reset.findViewById(R.id.txt_send_code).performClick();
        // the code comes by SMS (the server's store), not from the answer into the field
        CartTest.settle();
        // The answer to the code request does not fill the field; the user must type the code.
        assertEquals("", text(reset, R.id.edit_code));
        set(reset, R.id.edit_code, server.getVerificationCode(PHONE));
        set(reset, R.id.edit_password, "778899");
        set(reset, R.id.edit_password_ok, "778899");
        reset.findViewById(R.id.btn_click).performClick();
        awaitToast("修改密码成功");
        assertTrue(reset.isFinishing());

        // Marks the terms as accepted, so the login screen opens without its dialog.
        SystemSP.setBooleanValue("isAgreed", true);
        LoginActivity login = open(LoginActivity.class);
        set(login, R.id.edit_phone, PHONE);
        set(login, R.id.edit_password, PASSWORD);
        login.findViewById(R.id.btn_click).performClick();
        // The old password stopped working after the reset.
        awaitToast("手机号或密码错误");
        set(login, R.id.edit_password, "778899");
        login.findViewById(R.id.btn_click).performClick();
        // Logging in with the new password succeeds.
        await(MyApplication::isLogin);
    }

    @Test
    public void mismatchedPasswordsABadPhoneAndAWrongCodeAreRefused() {
        ForgetPasswordActivity reset = open(ForgetPasswordActivity.class);
        set(reset, R.id.edit_phone, "1380013800");
        reset.findViewById(R.id.txt_send_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A refused number leaves the send button enabled, so no countdown started.
        assertTrue(reset.findViewById(R.id.txt_send_code).isEnabled());

        set(reset, R.id.edit_phone, PHONE);
        set(reset, R.id.edit_code, "000000");
        set(reset, R.id.edit_password, "778899");
        set(reset, R.id.edit_password_ok, "778890");
        reset.findViewById(R.id.btn_click).performClick();
        // Checked locally; the toast is there at once, with no server round trip.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        set(reset, R.id.edit_password_ok, "778899");
        reset.findViewById(R.id.btn_click).performClick();
        // Only the server can spot a wrong code, so its toast is awaited and the screen stays
        // open.
        awaitToast("验证码错误");
        assertFalse(reset.isFinishing());
    }
}
