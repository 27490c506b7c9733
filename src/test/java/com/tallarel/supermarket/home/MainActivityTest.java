/*
 * Exercises the main screen's tab host and how it reacts to login state, app updates and EventBus
 * events. Tab indicators are the tab host's children that lack the content frame. Touches are
 * dispatched as down/up pairs so that the screen's own touch handling runs. started drains
 * Robolectric's started-activity queue, so each call sees only the intents since the previous one.
 * The update tests wait for the latest AlertDialog after the server publishes a newer version.
 */
package com.tallarel.supermarket.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eventbus.CategoryEvent;
import com.tallarel.supermarket.eventbus.Home;
import com.tallarel.supermarket.eventbus.ShopCartEvent;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.ui.activities.MessageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends ShopTestBase {

    private static FragmentTabHost tabHost(Activity main) {
        return (FragmentTabHost) main.findViewById(android.R.id.tabhost);
    }

    /** The tab indicators in order (under Robolectric they sit in the tab host itself, after its content). */
    private static List<View> tabs(Activity main) {
        List<View> out = new ArrayList<>();
        FragmentTabHost host = tabHost(main);
        for (int i = 0; i < host.getChildCount(); i++) {
            // A child holding realtabcontent is the content frame; every other child is an
            // indicator.
            if (host.getChildAt(i).findViewById(R.id.realtabcontent) == null) {
                out.add(host.getChildAt(i));
            }
        }
        return out;
    }

    private static TextView tabName(Activity main, int index) {
        return (TextView) tabs(main).get(index).findViewById(R.id.txt_tab_name);
    }

    /** Takes the activities started so far (the permission request among them), emptying the list. */
    private static List<Intent> started(Activity activity) {
        List<Intent> out = new ArrayList<>();
        // Loops until getNextStartedActivity returns null, which leaves the shadow's queue empty.
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            out.add(i);
        }
        return out;
    }

    private static Intent startedView(Activity activity) {
        for (Intent i : started(activity)) {
            // Returns the first ACTION_VIEW intent among those started, or null; other starts,
            // such as the permission request, are skipped.
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private static void touch(View view) {
        // Sends a down and an up at (1,1) with the same times, then idles so work posted by the
        // listener runs. Calling setCurrentTab directly would bypass any touch handling on the
        // tab.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private static AlertDialog awaitDialog() {
        // The latest dialog can exist before it is shown, so the poll checks both conditions.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void fourTabsHighlightTheChosenOne() {
        Activity main = login();
        String[] names = {"首页", "分类", "购物车", "个人中心"};
        assertEquals(4, tabs(main).size());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabName(main, i).getText().toString());
            assertNotNull(((ImageView) tabs(main).get(i).findViewById(R.id.img_tab)).getDrawable());
        }
        // The chosen tab's name is dark red and the others are grey.
        int red = main.getResources().getColor(R.color.txt_dark_red);
        int grey = main.getResources().getColor(R.color.txt_grey);
        assertEquals(red, tabName(main, 0).getCurrentTextColor());
        assertEquals(grey, tabName(main, 2).getCurrentTextColor());

        // what a tap on a tab does; a tab shown before comes back too
        for (int tab : new int[]{1, 0, 1}) {
            // The sequence 1, 0, 1 revisits a tab already shown once, which must still take the
            // chosen colour.
            tabHost(main).setCurrentTab(tab);
            idle();
        }
        assertEquals(1, tabHost(main).getCurrentTab());
        assertEquals(red, tabName(main, 1).getCurrentTextColor());
        assertEquals(grey, tabName(main, 0).getCurrentTextColor());
    }

    @Test
    public void personalTabSendsLoggedOutUserToLogin() {
        Activity main = login();
        // Clearing the token logs the user out. Draining the queue next leaves only the intents
        // the touch causes.
        MyApplication.setToken(null);
        started(main);
        touch(tabs(main).get(3));
        assertEquals(LoginActivity.class.getName(), started(main).get(0).getComponent().getClassName());
        // The tab stays on home, so the touch never reached the tab switch.
        assertEquals(0, tabHost(main).getCurrentTab());
    }

    @Test
    public void optionalUpdateCanBeIgnored() {
        // Version 1.1 with flag 0 is an optional update, and the dialog message compares it with
        // the current 1.0.
        server.publishApp("1.1", 0);
        Activity main = login();
        AlertDialog dialog = awaitDialog();
        assertEquals("当前版本1.0,最新版本1.1", shadowOf(dialog).getMessage().toString());
        assertEquals("更新", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Button ignore = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("忽略", ignore.getText().toString());
        ignore.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Ignoring starts no view intent and leaves the screen open.
        assertNull(startedView(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateOnlyUpdatesAndClosesTheApp() {
        // Flag 1 makes the update forced: the ignore button is gone, and updating opens the APK
        // download URL and finishes the activity.
        server.publishApp("1.1", 1);
        Activity main = login();
        AlertDialog dialog = awaitDialog();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent view = startedView(main);
        assertEquals(server.getBaseUrl() + "/download/supermarket.apk", view.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void eventsSwitchTabsAndHomeReturnsToTheFirst() {
        Activity main = login();
        // The sticky CategoryEvent selects the category tab; the ShopCartEvent that follows
        // selects the cart tab.
        EventBus.getDefault().postSticky(new CategoryEvent(-1));
        idle();
        assertEquals(1, tabHost(main).getCurrentTab());
        EventBus.getDefault().post(new ShopCartEvent());
        idle();
        assertEquals(2, tabHost(main).getCurrentTab());

        // another screen opens over the main one, whose Home event closes it and shows the first tab
        controllerOf(main).pause();
        Activity messages = open(MessageActivity.class);
        EventBus.getDefault().post(new Home());
        idle();
        assertTrue(messages.isFinishing());
        controllerOf(main).resume();
        assertEquals(0, tabHost(main).getCurrentTab());
    }
}
