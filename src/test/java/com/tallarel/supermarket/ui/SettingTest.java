/*
 * Drives the settings screen after a login and checks what each of its rows and buttons leads to.
 * The first test reads the version label, follows the agreement and privacy rows to their web
 * pages, checks which screens the profile and password rows start, and reads the cache label after
 * clearing. The second presses the logout button and checks that every open activity finishes, the
 * login screen is started, and the stored user, credentials and goods are emptied. Both tests pass
 * what login() returns through dropStarted before opening the settings screen, so the
 * started-intent checks below see only the settings screen's own.
 */
package com.tallarel.supermarket.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvirel.framework.app.ActivityManager;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.AlterInformationActivity;
import com.tallarel.supermarket.ui.activities.ForgetPasswordActivity;
import com.tallarel.supermarket.ui.activities.HttpActivity;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.ui.activities.SettingActivity;
import com.tallarel.supermarket.ui.activities.WebActivity;
import com.tallarel.supermarket.utils.SystemSP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.tallarel.supermarket.ui.LoginTest.dropStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: its pages and links, clearing the cache, and logging out. */
public class SettingTest extends ShopTestBase {

    @Test
    public void pagesLinksAndClearingTheCache() {
        dropStarted(login());
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("1.0", ((TextView) setting.findViewById(R.id.txt_code)).getText().toString());

        setting.findViewById(R.id.rl_user_agreement).performClick();
        // Only this first click is waited on: next(setting) runs once a start request is queued,
        // and the later clicks are asserted without waiting.
        await(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Activity agreement = next(setting);
        assertTrue(agreement instanceof WebActivity);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.txt_title)).getText().toString());
        // The agreement page comes from the test server, so the expected URL is built from its
        // base URL.
        assertEquals(server.getBaseUrl() + "/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());

        setting.findViewById(R.id.rl_user_ys).performClick();
        Activity privacy = next(setting);
        assertTrue(privacy instanceof HttpActivity);
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.txt_title)).getText().toString());
        // Only the query ending is compared, so the rest of the privacy URL is left free.
        assertTrue(shadowOf((WebView) privacy.findViewById(R.id.content)).getLastLoadedUrl().endsWith("a=privacy"));

        setting.findViewById(R.id.rl_info_change).performClick();
        // started() pops the queued intent, so each assertion sees only the intent of the click
        // just before it.
        assertEquals(AlterInformationActivity.class.getName(), started(setting));
        setting.findViewById(R.id.rl_psd_change).performClick();
        assertEquals(ForgetPasswordActivity.class.getName(), started(setting));

        setting.findViewById(R.id.rl_clear_cache).performClick();
        // Runs all main-looper work due within the next 1.5 s of clock time, so the cache clearing
        // has updated the label before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0M", ((TextView) setting.findViewById(R.id.txt_cache)).getText().toString());
    }

    @Test
    public void logoutForgetsTheUserAndClosesEveryScreen() {
        // Kept so the test can check afterwards that logout finished this screen too.
        Activity main = login();
        dropStarted(main);
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.btn_click).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertTrue(ActivityManager.getActivities().isEmpty());
        // The login intent is taken from the application's queue, not from the settings
        // activity's.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(MyApplication.isLogin());
        assertNull(MyApplication.getUser_2());
        // The stored phone and password are expected as empty strings after logout, not as missing
        // values.
        assertEquals("", SystemSP.getStringValue("phone"));
        assertEquals("", SystemSP.getStringValue("psd"));
        assertTrue(MyApplication.getGoods().isEmpty());

        // the login screen that opens does not log in again by itself
        LoginActivity again = open(LoginActivity.class, login);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /**
     * Pops the next intent started from the activity and returns its target class name; with no
     * intent queued the shadow returns null and this throws NullPointerException.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }
}
