package com.tallarel.supermarket.ui;

import android.app.Activity;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends ShopTestBase {

    @Test
    public void loginOpensMainScreen() {
        Activity main = login();
        assertTrue(main instanceof MainActivity);
        assertTrue(MyApplication.isLogin());
        assertEquals(PHONE, MyApplication.getUser_2().getUserInfo().getMobile());
    }

    @Test
    public void secondLogin() {
        Activity main = login();
        assertTrue(main instanceof MainActivity);
    }
}
