/*
 * Robolectric tests of editing a store's profile and of the place picker it uses. The first test
 * drives the whole chain. It opens settings, then the edit form, then the place list, then the
 * keyword search. The chosen result is handed back one screen at a time, the form is saved, and
 * the record the server now holds is checked. The other tests cover a blank required field that
 * blocks the save, and the place list ranking and highlighting the nearest place. They steer the
 * device position through two system properties, which the @After method clears again.
 */
package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.tallarel.supermarket.ui.activities.AlterInformationActivity;
import com.tallarel.supermarket.ui.activities.LocationActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends ShopTestBase {

    /**
     * Runs after every test, so a position set by one test never leaks into the next one, which
     * then falls back to its default fix.
     */
    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.PROP_LAT);
        System.clearProperty(LocationClient.PROP_LNG);
    }

    /**
     * Reads a field's current text as a plain String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editStoreAndSearchItsPlace() throws Exception {
        Activity main = login();
        // The settings icon sits on the personal centre tab, so that tab is shown first.
        Steps.openPersonalCenter(main).findViewById(R.id.img_setting).performClick();
        Activity setting = next(main);
        setting.findViewById(R.id.rl_info_change).performClick();
        Activity alter = next(setting);
        assertEquals("张三", text(alter, R.id.edit_name));
        assertEquals("好邻居便利店", text(alter, R.id.edit_store_name));
        ((EditText) alter.findViewById(R.id.edit_name)).setText("李四");
        ((EditText) alter.findViewById(R.id.edit_store_area)).setText("80");

        alter.findViewById(R.id.edit_address).performClick();
        Activity location = next(alter);
        ListView nearby = location.findViewById(R.id.listview);
        // Waits for at least two rows, so the places around the default fix have loaded before the
        // search screen is opened from this one.
        await(() -> nearby.getAdapter().getCount() > 1);
        location.findViewById(R.id.ll_search).performClick();
        Activity search = next(location);
        ListView found = search.findViewById(R.id.listview);
        EditText keyword = search.findViewById(R.id.edit_search_content);
        keyword.setText("外滩");
        // Fires the search as the keyboard's search key would; setting the text alone is not what
        // starts it.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> texts(found).contains("上海市黄浦区中山东一路"));
        Steps.tapItem(found, 0);
        // Results travel back one screen at a time. The place list gets the search result,
        // finishes itself, and only then has a result of its own to hand to the form.
        Steps.deliver(search, location);
        assertTrue(location.isFinishing());
        Steps.deliver(location, alter);
        // Lets the form apply the delivered result before its address field is read.
        idle();
        assertEquals("上海市黄浦区中山东一路", text(alter, R.id.edit_address));

        alter.findViewById(R.id.btn_click).performClick();
        awaitToast("修改成功");
        assertTrue(alter.isFinishing());
        // The save went to the server, so the record is read from there; "sotre" is the key the
        // answer uses.
        JsonObject store = Steps.serverUser(server).getAsJsonObject("sotre");
        assertEquals("李四", store.get("storeownername").getAsString());
        assertEquals("80", store.get("storesize").getAsString());
        assertEquals("上海市黄浦区中山东一路", store.get("storearea").getAsString());
        // The coordinates are not shown on the form, yet they arrive with the picked search result
        // and are saved with the address.
        assertEquals("31.2453", store.get("lat").getAsString());
        assertEquals("121.4971", store.get("lng").getAsString());

        // the personal centre shows the new name when it is shown again
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        View centre = Steps.openPersonalCenter(main);
        // The centre refreshes when shown again; the text may change a little later, hence the
        // wait.
        await(() -> texts(centre).contains("李四"));
    }

    @Test
    public void requiredFieldsStopTheSave() throws Exception {
        login();
        Activity alter = open(AlterInformationActivity.class);
        ((EditText) alter.findViewById(R.id.edit_store_area)).setText(" ");
        alter.findViewById(R.id.btn_click).performClick();
        assertEquals("店铺面积不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(alter.isFinishing());
        // The server still holds the size it started with, so nothing was sent.
        assertEquals("60", Steps.serverUser(server).getAsJsonObject("sotre").get("storesize").getAsString());
    }

    @Test
    public void nearestPlaceComesFirstAndIsPicked() {
        login();
        // beside 上海博物馆
        System.setProperty(LocationClient.PROP_LAT, "31.2337");
        System.setProperty(LocationClient.PROP_LNG, "121.4822");
        Activity location = open(LocationActivity.class);
        ListView nearby = location.findViewById(R.id.listview);
        await(() -> nearby.getAdapter().getCount() > 1);
        // getView with a null convertView builds fresh rows, read here without scrolling.
        View first = nearby.getAdapter().getView(0, null, nearby);
        View second = nearby.getAdapter().getView(1, null, nearby);
        assertEquals("上海博物馆", ((TextView) first.findViewById(R.id.txt_address)).getText().toString());
        // Only the nearest row is drawn in the highlight colour; the row after it keeps the grey
        // one.
        assertEquals(Color.parseColor("#FFE53935"), ((TextView) first.findViewById(R.id.txt_address)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF999999"), ((TextView) second.findViewById(R.id.txt_address)).getCurrentTextColor());
        Steps.tapItem(nearby, 0);
        // The picker's result intent carries the LocationInfo under "data".
        LocationInfo picked = (LocationInfo) shadowOf(location).getResultIntent().getSerializableExtra("data");
        assertEquals("上海市黄浦区人民大道201号", picked.getAddress());
        assertEquals("31.233835", picked.getLatLabel());
        assertEquals("上海市", picked.getCity());

        // far from every known place: no answer, nothing to pick
        System.setProperty(LocationClient.PROP_LAT, "10.0");
        System.setProperty(LocationClient.PROP_LNG, "10.0");
        Activity nowhere = open(LocationActivity.class);
        // A point with no known place nearby gives a toast and an empty list.
        awaitToast("没有检索到结果");
        assertEquals(0, ((ListView) nowhere.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
