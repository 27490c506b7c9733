package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallarel.stubserver.ShopServer;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.ui.fragment.PersonalCenterFragment;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the personal centre, the profile and the photo library. */
final class Steps {
    private Steps() {
    }

    /**
     * Shows the personal centre tab of the main screen. Robolectric's TabHost shadow keeps the tab
     * views out of the TabWidget, so the tab is chosen as a tap on it would choose it.
     */
    static View openPersonalCenter(Activity main) {
        TabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTab(3);
        ShadowLooper.idleMainLooper();
        return PersonalCenterFragment.fragment.getView();
    }

    /**
     * Lets the clock run on a little, so that what waits on a delay (Picasso hands its images to
     * the views in batches, 200 ms apart) gets its turn.
     */
    static void tick() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Hands the result that the finished child screen set back to the screen that started it. */
    static void deliver(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Forgets the screens that this one has started so far (e.g. the permission request of the main screen). */
    static void forgetStarted(Activity activity) {
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // next
        }
    }

    /** Taps the row or cell at the position of a list or grid. */
    static void tapItem(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    /** The logged-in user as the server now holds it (its getUserInfo answer, asked directly). */
    static JsonObject serverUser(ShopServer server) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/index.php?g=API&m=userCenter&a=getUserInfo").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("token=" + URLEncoder.encode(MyApplication.getToken(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            byte[] body = in.readAllBytes();
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
