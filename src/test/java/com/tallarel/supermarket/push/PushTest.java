/*
 * Tests that a push payload turns into a notification and that tapping it opens the right screen.
 * push() hands the payload's UTF-8 bytes to PushManager, idles, and reads the notification posted
 * under id 0. Because of that, each push is read from the same slot. tap() sends the
 * notification's PendingIntent and takes the screen it started from the application's queue. The
 * tests cover the normal path to the main screen with an updated tab badge, the fall back to login
 * when the package lookup fails, and how request codes wrap.
 */
package com.tallarel.supermarket.push;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.service.PushDemoReceiver;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push payload (through the Getui stand-in) becomes a notification that opens the right screen. */
public class PushTest extends ShopTestBase {
    /**
     * One application context, shared by the helpers and the package-manager change.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands a payload to the app as the push service does, and returns the notification shown. */
    private Notification push(String payload) {
        PushManager.getInstance().deliverPayload(app, payload.getBytes(StandardCharsets.UTF_8));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 holds the latest notification; a later push is read from this same slot.
        return shadowOf(nm).getNotification(0);
    }

    /** Taps the notification: the screen it starts. */
    private Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        idle();
        // The intent is sent outside any activity, so the screen it starts is queued on the
        // application.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The badge of the personal tab (the fourth of the tabs' counts). */
    private static TextView tabBadge(Activity main) {
        // Gathers every tab count view in tree order; the personal tab's is the fourth, at index
        // 3.
        List<View> badges = new ArrayList<>();
        collect(main.findViewById(android.R.id.tabhost), badges);
        return (TextView) badges.get(3);
    }

    /**
     * Depth-first walk that adds each view whose id is txt_tab_count, parent before children.
     */
    private static void collect(View root, List<View> out) {
        if (root.getId() == R.id.txt_tab_count) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collect(((ViewGroup) root).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aPayloadBecomesANotificationThatOpensTheMainScreen() throws Exception {
        Activity main = login();
        TextView badge = tabBadge(main);
        // The badge first shows the count the server starts with.
        await(() -> badge.getText().toString().equals("3"));
        // The server records the message before the push, so the refreshed count can read 4.
        server.sendMessage(1, "到货通知", "您订购的商品已到货");

        Notification n = push("{\"eventtitle\":\"到货通知\",\"eventcontent\":\"您订购的商品已到货\"}");
        assertEquals("到货通知", shadowOf(n).getContentTitle().toString());
        assertEquals("您订购的商品已到货", shadowOf(n).getContentText().toString());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The push makes the badge refresh from the server, one more than before.
        await(() -> badge.getText().toString().equals("4"));

        Intent opened = tap(n);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Opening the main screen with the tapped intent still builds the tabs.
        Activity again = open(MainActivity.class, opened);
        assertTrue(again.findViewById(android.R.id.tabhost) != null);
    }

    @Test
    public void whenTheCheckFailsTheNotificationOpensLogin() throws Exception {
        // With the app's own package gone from the package manager, the check made when the
        // notification is built fails. The tap then leads to login, started as a new task.
        shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
        Intent opened = tap(push("{\"eventtitle\":\"活动\"}"));
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(open(LoginActivity.class, opened).findViewById(R.id.btn_click) != null);
    }

    @Test
    public void eachNotificationHasItsOwnRequestCodeAndTheCodesWrap() throws Exception {
        Field field = PushDemoReceiver.class.getDeclaredField("requestCode");
        field.setAccessible(true);
        // Sets the static counter just below the maximum through reflection.
        field.setInt(null, Integer.MAX_VALUE - 1);
        PendingIntent first = push("{\"eventtitle\":\"一\"}").contentIntent;
        PendingIntent second = push("{\"eventtitle\":\"二\"}").contentIntent;
        assertEquals(Integer.MAX_VALUE - 1, shadowOf(first).getRequestCode());
        // Traced: the first push takes MAX_VALUE-1 and the second takes 0, not MAX_VALUE. The
        // counter then stands at 1.
        assertEquals(0, shadowOf(second).getRequestCode());
        // Distinct request codes keep the two PendingIntents from being treated as one.
        assertNotEquals(first, second);
        assertEquals(1, PushDemoReceiver.getRequestCode());
    }
}
