package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.AlterInformationActivity;
import com.tallarel.supermarket.ui.activities.LocationActivity;
import com.tallarel.supermarket.ui.activities.SearchAddressActivity;
import com.tallarel.supermarket.ui.activities.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends ShopTestBase {

    @Test
    public void editStoreAndPickPlaceOnMap() throws Exception {
        Activity main = login();
        View centre = Steps.openPersonalCenter(main);
        centre.findViewById(R.id.img_setting).performClick();
        Activity setting = next(main);
        assertTrue(setting instanceof SettingActivity);
        setting.findViewById(R.id.rl_info_change).performClick();
        Activity alter = next(setting);
        assertTrue(alter instanceof AlterInformationActivity);
        System.out.println("ALTER " + texts(alter.getWindow().getDecorView()));
        ((EditText) alter.findViewById(R.id.edit_name)).setText("李四");
        alter.findViewById(R.id.edit_address).performClick();
        Activity location = next(alter);
        assertTrue(location instanceof LocationActivity);
        ListView places = location.findViewById(R.id.listview);
        await(() -> places.getAdapter().getCount() > 1);
        System.out.println("LOCATION " + texts(location.getWindow().getDecorView()));
        location.findViewById(R.id.ll_search).performClick();
        Activity search = next(location);
        assertTrue(search instanceof SearchAddressActivity);
        ListView found = search.findViewById(R.id.listview);
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 1);
        System.out.println("SEARCH1 " + texts(search.getWindow().getDecorView()));
        EditText keyword = search.findViewById(R.id.edit_search_content);
        keyword.setText("外滩");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> texts(found).contains("上海市黄浦区中山东一路"));
        System.out.println("SEARCH2 " + texts(search.getWindow().getDecorView()));
        Steps.tapItem(found, 0);
        Steps.deliver(search, location);
        Steps.deliver(location, alter);
        idle();
        System.out.println("ALTER2 " + texts(alter.getWindow().getDecorView()));
        alter.findViewById(R.id.btn_click).performClick();
        awaitToast("修改成功");
        JsonObject store = Steps.serverUser(server).getAsJsonObject("sotre");
        System.out.println("STORE " + store);
        main.findViewById(android.R.id.tabhost);
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(0);
        idle();
        View again = Steps.openPersonalCenter(main);
        await(() -> texts(again).contains("李四"));
    }
}
