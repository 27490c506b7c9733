/*
 * Checks the personal centre after login: the texts it shows, where each menu cell leads, the
 * telephone dialog, the agreement page and the drawing of the custom progress bar. Menu taps are
 * checked through Robolectric's record of started activities. Steps.forgetStarted clears earlier
 * starts first, so getNextStartedActivity returns only starts caused by these taps.
 */
package com.tallarel.supermarket.personal;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.ui.activities.BackGoodsActivity;
import com.tallarel.supermarket.ui.activities.FavoritesActivity;
import com.tallarel.supermarket.ui.activities.FeeActivity;
import com.tallarel.supermarket.ui.activities.LessGoodsActivity;
import com.tallarel.supermarket.ui.activities.MessageActivity;
import com.tallarel.supermarket.ui.activities.OrdersActivity;
import com.tallarel.supermarket.ui.activities.RedPacketActivity;
import com.tallarel.supermarket.ui.activities.SettingActivity;
import com.tallarel.supermarket.ui.activities.WebActivity;
import com.tallarel.supermarket.view.MyProgressBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends ShopTestBase {

    @Test
    public void showsStoreFundsMonthAndMenu() {
        Activity main = login();
        View centre = Steps.openPersonalCenter(main);
        // The three awaited texts come from separate loads (owner, month percentage and phone), so
        // all of them must be present before the ordered snapshot is taken.
        await(() -> texts(centre).containsAll(Arrays.asList("张三", "2%", "客服电话：400-800-1234")));
        List<String> shown = texts(centre);
        // unread messages, owner, funds, this month's figures
        assertEquals(Arrays.asList("3", "张三", "红包\n￥15.00", "缺货款\n￥12.50", "应付款\n￥0.00", "2%",
                "本月下单5000元即可获得100元红包；还差4855元（不含促销商品）"), shown.subList(0, 7));
        // The first seven texts are header figures; the next eight are the menu labels in grid
        // order, which the screens array below follows index for index.
        assertEquals(Arrays.asList("我的订单", "缺货记录", "退货记录", "我的收藏", "我的红包", "联系公司", "售后承诺", "费用申请"),
                shown.subList(7, 15));

        Steps.forgetStarted(main);
        GridView menu = centre.findViewById(R.id.gridView);
        // A null entry marks a cell that starts no activity on its own: index 5 opens the phone
        // dialog and index 6 waits for an address. Both are tested after the loop.
        Class<?>[] screens = {OrdersActivity.class, LessGoodsActivity.class, BackGoodsActivity.class, FavoritesActivity.class,
                RedPacketActivity.class, null, null, FeeActivity.class};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] != null) {
                Steps.tapItem(menu, i);
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
                // Only the orders cell carries the tellInfo extra with the service number.
                if (i == 0) {
                    assertTrue(started.getStringExtra("tellInfo").contains("400-800-1234"));
                }
            }
        }

        // 联系公司: the telephone list
        Steps.tapItem(menu, 5);
        idle();
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("TellListDialog");
        assertTrue(dialog.getDialog().isShowing());
        // over a translucent black backdrop
        assertEquals(0x78000000, ((ColorDrawable) dialog.getDialog().getWindow().getDecorView().getBackground()).getColor());
        assertEquals(Arrays.asList("客服电话：400-800-1234", "配送部：", "021-55550101", "财务部：", "021-55550102", "售后部：", "021-55550103", "取消"),
                texts(dialog.getView()));
        // Tapping list position 1 starts ACTION_DIAL with the second department's number, which
        // opens the dialler rather than placing the call.
        Steps.tapItem((ListView) dialog.getView().findViewById(R.id.list), 1);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:021-55550102", dial.getDataString());

        // 售后承诺: the agreement page, once its address has come
        Steps.tapItem(menu, 6);
        // The agreement address is fetched before the page starts, so the start is awaited instead
        // of being read right after the tap.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("售后承诺", web.getStringExtra("title"));
        // The url is built from the test server's base url, so it follows whichever port the
        // server runs on.
        assertEquals(server.getBaseUrl() + "/agreement.html", web.getStringExtra("url"));

        centre.findViewById(R.id.message_layout).performClick();
        assertEquals(MessageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        centre.findViewById(R.id.img_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void progressBarDrawsItsBodyLevelWithItsHead() {
        Activity main = login();
        View centre = Steps.openPersonalCenter(main);
        MyProgressBar bar = centre.findViewById(R.id.progressbar);
        // Waiting for the loaded progress first keeps the late server value from overwriting the
        // forced 100 below.
        await(() -> bar.getProgress() > 0);
        // as for a store that has reached this month's target
        bar.setProgress(100);
        List<Rect> tiles = new ArrayList<>();
        Rect head = new Rect();
        // The recording Canvas keeps the geometry without drawing pixels: the stretched-bitmap
        // overload collects the body tiles and the positioned overload records the head's
        // rectangle.
        bar.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                tiles.add(new Rect(dst));
            }

            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                head.set((int) left, (int) top, (int) left + bitmap.getWidth(), (int) top + bitmap.getHeight());
            }
        });
        // The expected body height is the bitmap's own height, so a tile that is stretched
        // vertically fails the check.
        int bodyHeight = ((BitmapDrawable) bar.getResources().getDrawable(R.drawable.progress_center_bg)).getBitmap().getHeight();
        // head.top > 0 shows the head was drawn with a vertical offset, and a non-empty tile list
        // shows the body was drawn at all.
        assertTrue(head.top > 0 && !tiles.isEmpty());
        // the body is centred as the head is, at its own height
        for (Rect tile : tiles) {
            assertEquals(head.top, tile.top);
            assertEquals(bodyHeight, tile.height());
        }
    }
}
