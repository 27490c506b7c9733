/*
 * Exercises favourites through the heart on GoodsDetailActivity, the list in FavoritesActivity,
 * and the favourites kept in MyApplication for the current user. A heart click changes both the
 * icon and MyApplication.getFavorites(), and the favourites screen reads that state again when it
 * comes back to the front. The per-user test swaps the user with MyApplication.setUser and checks
 * that each user gets their own list back.
 */
package com.tallarel.supermarket.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.framework.utils.JSON;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.User;
import com.tallarel.supermarket.ui.activities.FavoritesActivity;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites: the heart of the goods detail, their keeping per user and the favourites screen. */
public class FavoritesTest extends ShopTestBase {

    @Test
    public void heartFavouritesAndTheFavouritesScreenListsRemovesAndAddsToCart() {
        login();
        GoodsDetailActivity d = detail("20001");
        // Each click toggles: red after the first, plain after the second, and the third leaves
        // 20001 a favourite again before 10001 is added.
        d.findViewById(R.id.img_favorites).performClick();
        assertEquals(R.drawable.favorites_red, heart(d));
        d.findViewById(R.id.img_favorites).performClick();
        assertEquals(R.drawable.favorites, heart(d));
        d.findViewById(R.id.img_favorites).performClick();
        detail("10001").findViewById(R.id.img_favorites).performClick();

        FavoritesActivity f = open(FavoritesActivity.class);
        ListView list = f.findViewById(R.id.listview);
        // Two favourites are listed once the screen has loaded them.
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("奥利奥夹心饼干 97g", texts(list.getChildAt(0)).get(0));

        // Row 1 adds its goods to the cart; the wait then holds until the cart entry has an id,
        // i.e. the server has saved it.
        list.getChildAt(1).findViewById(R.id.img_goods_add).performClick();
        awaitToast("添加成功");
        await(() -> MyApplication.getGoods().size() == 1 && MyApplication.getGoods().get(0).getId() != null);
        assertEquals("10001", MyApplication.getGoods().get(0).getGoodsId());

        // A long click on a row asks before removing the favourite; accepting removes it from the
        // list and from MyApplication.
        list.getChildAt(0).findViewById(R.id.rl_goods).performLongClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定取消收藏?", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        dialog.findViewById(R.id.txt_ok).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, MyApplication.getFavorites().size());
        assertEquals("10001", MyApplication.getFavorites().get(0).getIteminfo().getItemid());

        // the last one is taken off on the goods page: back here, the list is empty
        detail("10001").findViewById(R.id.img_favorites).performClick();
        // Running the screen through stop and restart makes it reload the favourites, which are
        // now empty.
        controllerOf(f).pause().stop().restart().start().resume();
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void favouritesAreKeptPerUser() {
        login();
        detail("20001").findViewById(R.id.img_favorites).performClick();
        User me = MyApplication.getUser_2();

        // the profile refresh sets the same user again
        MyApplication.setUser(me);
        // Setting the same user again keeps the favourites already made.
        assertEquals(1, MyApplication.getFavorites().size());

        // another store owner on this phone has none, and the first one gets his back
        MyApplication.setUser(JSON.parseObject("{\"userinfo\":{\"userid\":\"2002\"}}", User.class));
        assertTrue(MyApplication.getFavorites().isEmpty());
        MyApplication.setUser(me);
        assertEquals(1, MyApplication.getFavorites().size());
        assertEquals("20001", MyApplication.getFavorites().get(0).getIteminfo().getItemid());
        // The restored favourite also shows as a red heart on a freshly opened detail.
        assertEquals(R.drawable.favorites_red, heart(detail("20001")));
    }

    private GoodsDetailActivity detail(String itemid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("itemid", itemid);
        GoodsDetailActivity d = open(GoodsDetailActivity.class, intent);
        // The detail is ready once its name text is filled from the server answer.
        await(() -> ((TextView) d.findViewById(R.id.txt_name)).length() > 0);
        return d;
    }

    private static int heart(Activity d) {
        // Robolectric's shadow of the drawable records the resource it was created from, telling
        // the red heart from the plain one.
        return shadowOf(((ImageView) d.findViewById(R.id.img_favorites)).getDrawable()).getCreatedFromResId();
    }
}
