package com.tallarel.supermarket.order;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.view.LoadingView;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.utils.RequestUtil;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Server calls through the app's RequestUtil and list helpers for the order screens' tests. */
public abstract class OrderTestBase extends ShopTestBase {
    /** The seeded completed order (state 5) and return. */
    static final String ORDER = "80001";
    static final String BACK = "90001";

    interface Api {
        void call(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView);
    }

    /** Sends one request through RequestUtil with the logged-in user's fields and waits for the answer. */
    protected static BaseResponse call(Api api, String... keyValues) {
        Map<String, String> map = RequestUtil.getMap();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        final BaseResponse[] answer = {null};
        api.call(map, r -> answer[0] = (BaseResponse) r, null);
        await(() -> answer[0] != null);
        return answer[0];
    }

    protected static JsonObject object(BaseResponse r) {
        assertTrue(r.getMessage(), r.isFlag());
        return JsonParser.parseString(r.getJson()).getAsJsonObject();
    }

    protected static JsonArray array(BaseResponse r) {
        assertTrue(r.getMessage(), r.isFlag());
        return JsonParser.parseString(r.getJson()).getAsJsonArray();
    }

    /** Places and confirms a fresh order (state 0, cancelable) of two bottles of 雪碧; returns its id. */
    protected static String placeOrder() {
        String id = object(call(RequestUtil::getorderid,
                "items", "[{\"itemid\":\"10002\",\"standardid\":\"10002-1\",\"count\":2}]")).get("orderid").getAsString();
        object(call(RequestUtil::confirmorder, "orderid", id, "message", ""));
        return id;
    }

    /** The cart as the server keeps it (Cart.getListWithPromotion). */
    protected static String cart() {
        return call(RequestUtil::getCartList).getJson();
    }

    protected static ListView listOf(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The laid-out row that shows the adapter item at this index (the list's header not counted). */
    protected static View row(ListView list, int index) {
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (list.getPositionForView(child) - list.getHeaderViewsCount() == index) {
                return child;
            }
        }
        fail("row " + index + " is not shown");
        return null;
    }

    /** Taps the middle of the view as a finger would. */
    protected static void tap(View view) {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Taps a list row on its first line (date and state), away from its own buttons and links. */
    protected static void tapRow(View row) {
        tap(((ViewGroup) row).getChildAt(0));
    }

    /** Drags the list's end upwards as a finger would, scrolled to its last row first. */
    protected static void pullUp(Activity activity) {
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.listview);
        ListView list = view.getRefreshableView();
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        idle();
        for (int i = 0; i < 20 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight());
            idle();
        }
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        idle();
    }
}
