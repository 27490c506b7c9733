/*
 * Tests the login screen: the terms dialog on first run and its links, and remembering or refusing
 * agreement. They also cover login by the form, automatic login from the phone and password hash
 * kept in SystemSP, and the one-time hashing of a plain stored password. The error paths must
 * leave the form in place with nothing saved. Helpers seed the preferences, fill and submit the
 * form, drain queued screen starts, and tap a link inside styled text.
 */
package com.tallarel.supermarket.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.HttpActivity;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.ui.activities.MainActivity;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.SystemSP;
import com.tallarel.supermarket.view.StartDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run (terms), login by the form, by the saved hash, and its error paths. */
public class LoginTest extends ShopTestBase {
    /** MD5 of 123456, as the seeded user's password is stored. */
    private static final String HASH = "e10adc3949ba59abbe56e057f20f883e";

    @Test
    public void firstRunShowsTermsWhoseLinksOpenThePages() {
        // The app's launch intent must resolve to the login screen.
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, launch);
        // on the way the location is fixed and kept
        assertEquals("黄浦区", MyApplication.getLocation().getStorequ());
        // The fix is kept in preferences as text that contains the street name.
        assertTrue(SystemSP.getStringValue("location").contains("人民大道"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StartDialog && dialog.isShowing());

        // The privacy link starts the page screen with type 1. getNextStartedActivity consumes
        // that start, so next(login) below gets the user agreement page.
        tap(dialog.findViewById(R.id.txt_desc), "《隐私政策》");
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(HttpActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("type", 0));
        tap(dialog.findViewById(R.id.txt_desc), "《用户协议》");
        HttpActivity http = (HttpActivity) next(login);
        assertEquals("用户协议", ((TextView) http.findViewById(R.id.txt_title)).getText().toString());
        // The agreement page loads a URL whose query ends with a=useragree.
        assertTrue(shadowOf((WebView) http.findViewById(R.id.content)).getLastLoadedUrl().endsWith("a=useragree"));
    }

    @Test
    public void agreeingIsRememberedAndRefusingLeaves() {
        LoginActivity first = open(LoginActivity.class);
        // Refusing closes the screen and does not record agreement.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertTrue(first.isFinishing());
        assertFalse(SystemSP.getBooleanValue("isAgreed"));

        LoginActivity second = open(LoginActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(second.isFinishing());
        assertTrue(SystemSP.getBooleanValue("isAgreed"));

        // Clears the last dialog recorded, so the null check sees only what the third open shows.
        ShadowDialog.reset();
        open(LoginActivity.class);
        // Once agreement is stored, the terms dialog is not shown again.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginOpensMainScreen() {
        Activity main = login();
        assertTrue(main instanceof MainActivity);
        assertTrue(MyApplication.isLogin());
        assertEquals(PHONE, MyApplication.getUser_2().getUserInfo().getMobile());
        assertEquals(PHONE, SystemSP.getStringValue("phone"));
        // The hash is saved, not the typed password.
        assertEquals(HASH, SystemSP.getStringValue("psd"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // pushes are addressed to the user once the alias is bound again (6 s later)
        await(() -> {
            // Each check moves the main looper one second forward, so the delayed alias binding is
            // reached after a few checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "1001".equals(PushManager.getInstance().getAlias());
        });
    }

    @Test
    public void nextStartLogsInWithTheSavedHashAndLoadsTheCart() {
        // The main screen also queues a permission request; those starts are drained here.
        dropStarted(login());
        Map<String, String> line = RequestUtil.getMap();
        line.put("goodsId", "10001");
        line.put("unitId", "10001-1");
        line.put("number", "2");
        line.put("isSelect", "1");
        // A one-element array so the lambda can set the flag.
        final boolean[] saved = {false};
        // Stores one cart line on the server, so the next start has something to load back.
        RequestUtil.updateCart(line, response -> saved[0] = true, null);
        await(() -> saved[0]);
        // the process ends: only the preferences stay
        MyApplication.setToken(null);
        MyApplication.setUser(null);
        // The cart in memory is emptied too, so the later count of 1 can only come from the
        // server.
        MyApplication.getGoods().clear();

        LoginActivity login = open(LoginActivity.class);
        // No form input: the saved phone and hash alone start the main screen. peek leaves the
        // start queued for the next line.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The cart is fetched again after the automatic login.
        await(() -> MyApplication.getGoods().size() == 1);
        assertEquals("10001", MyApplication.getGoods().get(0).getGoodsId());
    }

    @Test
    public void aStoredPlainPasswordBecomesItsHashOnce() {
        // Seeds the real password in plain text, as an older stored value would be.
        agreed(PHONE, PASSWORD);
        LoginActivity login = open(LoginActivity.class);
        // The hash is written as the screen opens, before login finishes.
        assertEquals(HASH, SystemSP.getStringValue("psd"));
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Still the same hash after login, so it was not hashed a second time.
        assertEquals(HASH, SystemSP.getStringValue("psd"));
        assertTrue(MyApplication.isLogin());
    }

    @Test
    public void badInputWrongPasswordAndNoNetworkStayOnTheForm() {
        // Empty saved values, so no automatic login starts.
        agreed("", "");
        LoginActivity login = open(LoginActivity.class);
        submit(login, "", PASSWORD);
        // The phone rule is checked before the password one, and both before any request.
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        submit(login, PHONE, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        submit(login, PHONE, "654321");
        awaitToast("手机号或密码错误");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app report no connection before sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit(login, PHONE, PASSWORD);
        assertEquals("网络连接不可用", ShadowToast.getTextOfLatestToast());

        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(MyApplication.isLogin());
        // Failed attempts leave the saved password empty.
        assertEquals("", SystemSP.getStringValue("psd"));
    }

    /** Drops the screens started so far (the main screen also asks for its permissions). */
    static void dropStarted(Activity any) {
        // getNextStartedActivity removes one queued start per call, so the loop ends when the
        // queue is empty.
        while (shadowOf(any).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * Seeds the preferences as if the terms were accepted and these credentials saved.
     */
    private static void agreed(String phone, String psd) {
        SystemSP.setBooleanValue("isAgreed", true);
        SystemSP.setStringValue("phone", phone);
        SystemSP.setStringValue("psd", psd);
    }

    private static void submit(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.edit_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_click).performClick();
        // Idles so toasts and any quick answers are in place before the caller checks.
        idle();
    }

    /** A tap on the words: LinkMovementMethod clicks the first ClickableSpan at the spot. */
    private static void tap(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        // Aims at the middle of the words. For example, words of 6 characters at index 10 give 10
        // + 3 = 13.
        int at = text.toString().indexOf(words) + words.length() / 2;
        ClickableSpan[] links = text.getSpans(at, at, ClickableSpan.class);
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod && links.length > 0);
        // Calls the span directly, as LinkMovementMethod would on a touch there.
        links[0].onClick(view);
        idle();
    }
}
