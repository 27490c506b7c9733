/*
 * Tests GoodsDetailActivity and adding to the cart from it: shown data, pictures, recommendations,
 * units, quantity limits, stock, and combos. Each add is confirmed by counting RefreshCountEvent
 * deliveries in refreshed; addAndWait notes the count before the click and waits for it to rise,
 * and serverCart then reloads the cart through MyApplication.getCartList to see what the server
 * kept. Units and quantities are set through the GoodsSubAddLayout under goods_sub_add, whose
 * number dialog is filled and confirmed by quantity(). Limits are checked in bottles even when the
 * chosen unit is boxes, as the worked numbers in the tests show.
 */
package com.tallarel.supermarket.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvirel.choiceimage.GalleryUrlActivity;
import com.selvirel.framework.utils.JSON;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eventbus.RefreshCountEvent;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.tallarel.supermarket.ui.activities.ShoppingCartActivity;
import com.tallarel.supermarket.utils.RequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail screen and adding to the cart through it (MyApplication.addGoods). */
public class GoodsDetailTest extends ShopTestBase {

    /**
     * Count of RefreshCountEvent deliveries; tests compare it before and after a click to know a
     * save has been answered.
     */
    private int refreshed;

    @Before
    public void listen() {
        // Registered before each test so onEventMainThread below receives the events posted while
        // it runs.
        EventBus.getDefault().register(this);
    }

    /** The cart was saved on the server (MyApplication.saveGoods / saveCombine answered). */
    public void onEventMainThread(RefreshCountEvent event) {
        // Counts one answered cart save per delivery of the event.
        refreshed++;
    }

    @Test
    public void detailShowsGoodsPicturesRecommendationsAndOpensCart() {
        login();
        GoodsDetailActivity d = detail("10001");
        // containsAll ignores order and any other texts on the screen.
        assertTrue(texts(d.findViewById(R.id.ll_null)).containsAll(Arrays.asList("可口可乐 330ml", "自营",
                "规格：24瓶/箱", "￥2.50/瓶", "￥3.00/瓶", "￥56.00/箱", "￥72.00/箱", "6954767410173", "[满2箱赠开瓶器1个]")));

        ViewPager pager = d.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Tapping a picture opens the image gallery screen.
        pager.getChildAt(0).performClick();
        assertEquals(GalleryUrlActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        d.findViewById(R.id.rl_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        LinearLayout recommended = d.findViewById(R.id.ll_recommended);
        // Recommendations load separately, so their three rows are awaited.
        await(() -> recommended.getChildCount() == 3);
        assertEquals(Arrays.asList("雪碧 330ml", "￥2.50"), texts(recommended.getChildAt(0)));
        // Tapping a recommendation opens a new detail for that goods, here 10002.
        recommended.getChildAt(0).findViewById(R.id.img_recommend).performClick();
        GoodsDetailActivity other = (GoodsDetailActivity) next(d);
        assertEquals("10002", other.getIntent().getStringExtra("itemid"));
        await(() -> "雪碧 330ml".equals(text(other, R.id.txt_name)));
    }

    @Test
    public void addsTheChosenUnitAndQuantityToTheCart() {
        login();
        GoodsDetailActivity d = detail("10002");
        // txt_unit_2 picks the second, larger unit, which ends up in the cart as 10002-2.
        unit(d, R.id.txt_unit_2);
        quantity(d, "2");
        addAndWait(d, false);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The cart badge counts cart entries, one after this add.
        assertEquals("1", text(d, R.id.txt_goods_num));
        assertCart(serverCart(), "10002", "10002-2", 2);
    }

    @Test
    public void sameGoodsAgainAsksThenAddsUpInTheSameUnit() {
        login();
        GoodsDetailActivity d = detail("10002");
        // The first add needs no question, as the goods are not yet in the cart.
        quantity(d, "3");
        addAndWait(d, false);

        quantity(d, "2");
        d.findViewById(R.id.btn_click).performClick();
        // Declining the repeat question leaves the cart at the first 3.
        answer(false);
        assertCart(serverCart(), "10002", "10002-1", 3);

        // Accepting adds the 2 to the same entry and unit: 3 + 2 = 5.
        addAndWait(d, true);
        assertCart(serverCart(), "10002", "10002-1", 5);
    }

    @Test
    public void differentUnitsAreAddedUpInSmallUnits() {
        login();
        GoodsDetailActivity d = detail("10002");
        unit(d, R.id.txt_unit_2);
        quantity(d, "2");
        addAndWait(d, false);

        // 2 boxes of 24 in the cart and 5 bottles more
        unit(d, R.id.txt_unit_1);
        quantity(d, "5");
        addAndWait(d, true);
        // The two units merge into the small one: 2 boxes × 24 + 5 = 53 bottles as 10002-1.
        assertCart(serverCart(), "10002", "10002-1", 53);

        // 53 bottles in the cart and a box more
        unit(d, R.id.txt_unit_2);
        quantity(d, "1");
        addAndWait(d, true);
        // 53 + 24 = 77 bottles.
        assertCart(serverCart(), "10002", "10002-1", 77);
    }

    @Test
    public void limitsAndStockRefuseWithTheirMessages() {
        login();
        // at most 30 bottles, counting those already in the cart
        GoodsDetailActivity juice = detail("10003");
        quantity(juice, "20");
        addAndWait(juice, false);
        quantity(juice, "15");
        juice.findViewById(R.id.btn_click).performClick();
        // 20 already in the cart + 15 = 35, over the limit of 30, so the add is refused after the
        // question.
        answer(true);
        awaitToast("此商品单次购买数量不能超过30");

        // at least 2 bottles
        GoodsDetailActivity oil = detail("30001");
        // Adding without first setting a quantity is refused as below the minimum of 2.
        oil.findViewById(R.id.btn_click).performClick();
        awaitToast("此商品单次购买数量不能低于2");

        // 40 bottles in stock, counted in bottles: 9 boxes of 4 in the cart and 5 bottles more
        unit(oil, R.id.txt_unit_2);
        quantity(oil, "9");
        addAndWait(oil, false);
        unit(oil, R.id.txt_unit_1);
        quantity(oil, "5");
        oil.findViewById(R.id.btn_click).performClick();
        answer(true);
        // 9 boxes × 4 = 36 bottles + 5 = 41, above the 40 in stock.
        awaitToast("库存不足，无法加入购物车");

        List<ShoppingCarGoods> cart = serverCart();
        // Only the accepted adds stay: 20 bottles of juice and 9 boxes of oil, kept in their box
        // unit 30001-2.
        assertEquals(2, cart.size());
        assertEquals(20, cart.get(0).getNumber(), 0);
        assertEquals("30001-2", cart.get(1).getUnitId());
        assertEquals(9, cart.get(1).getNumber(), 0);
    }

    @Test
    public void aQuantityOverTheLimitInBoxesIsCutToTheLimitInBoxes() {
        login();
        // at most 30 bottles, 15 to a box: 3 boxes are cut to 2
        GoodsDetailActivity juice = detail("10003");
        unit(juice, R.id.txt_unit_2);
        quantity(juice, "3");
        // 3 boxes × 15 = 45 bottles, over 30; the dialog shows the most whole boxes that fit, 30 /
        // 15 = 2.
        assertEquals("此商品单次购买数量不能超过30", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(juice, R.id.edit_goods_num));
        addAndWait(juice, false);
        assertCart(serverCart(), "10003", "10003-2", 2);
    }

    @Test
    public void aQuantityUnderTheMinimumInBoxesIsRaisedToWholeBoxes() {
        login();
        // at least 2 bottles, 4 to a box: no box becomes 1 box, not 2
        GoodsDetailActivity oil = detail("30001");
        unit(oil, R.id.txt_unit_2);
        quantity(oil, "0");
        assertEquals("此商品单次购买数量不能低于2", ShadowToast.getTextOfLatestToast());
        // 0 boxes is below 2 bottles; one box holds 4, so the count becomes 1.
        assertEquals("1", text(oil, R.id.edit_goods_num));
        // a lone decimal point is no quantity: the box count stays
        quantity(oil, ".");
        assertEquals("1", text(oil, R.id.edit_goods_num));
    }

    @Test
    public void theNumberDialogFocusesItsFieldOnTheMainThread() throws InterruptedException {
        login();
        GoodsDetailActivity oil = detail("30001");
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects exceptions thrown on any thread while the dialog opens; it is
        // restored in finally so other tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        try {
            oil.findViewById(R.id.goods_sub_add).findViewById(R.id.edit_goods_num).performClick();
            // Real time lets any background thread started by the click run, then the main looper
            // is advanced by as much.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(new ArrayList<Throwable>(), thrown);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.edit_goods_num).hasFocus());
    }

    @Test
    public void comboIsSentThroughAddCartWithTheNumberItIsToHave() {
        Activity main = login();
        // the cart tab reloads the cart when a save is answered
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        idle();
        // Opens the detail for the first combo that the combined activity list returns.
        GoodsDetailActivity.startGoodsDetailActivity(main, combos().get(0));
        GoodsDetailActivity d = (GoodsDetailActivity) next(main);
        await(() -> "可口可乐 330ml".equals(text(d, R.id.txt_name)));
        assertTrue(text(d, R.id.combine_text).startsWith("套组价：￥11.50"));
        android.widget.ListView others = d.findViewById(R.id.ll_listview);
        // The combo's other goods are listed below; the one shown above is not among them.
        assertEquals(1, others.getAdapter().getCount());
        // the other goods of the combo: its combo price in red, its own price struck through
        Spanned price = (Spanned) ((TextView) others.getAdapter().getView(0, null, others).findViewById(R.id.txt_price)).getText();
        assertEquals("￥6.90(1袋) ￥7.50", price.toString());
        // The red span runs from the start up to the space, covering the combo price and its unit.
        assertEquals(price.toString().indexOf(' '), price.getSpanEnd(price.getSpans(0, 1, ForegroundColorSpan.class)[0]));
        // The strikethrough starts at the second ￥, the goods' own price.
        assertEquals(price.toString().lastIndexOf('￥'), price.getSpanStart(price.getSpans(0, price.length(), StrikethroughSpan.class)[0]));

        final int before = refreshed;
        d.findViewById(R.id.btn_click).performClick();
        // the combo put in the cart keeps all its goods, the one shown above too
        assertEquals(2, MyApplication.getGoods().get(MyApplication.getGoods().size() - 1).getItemlist().size());
        // The combo save is awaited through refreshed, as addAndWait does for single goods.
        await(() -> refreshed > before);
        assertCombo(serverCart(), 1);

        addAndWait(d, true);
        // Adding again after the repeat question raises the same combo entry to 2.
        assertCombo(serverCart(), 2);
    }

    private GoodsDetailActivity detail(String itemid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
        intent.putExtra("itemid", itemid);
        GoodsDetailActivity d = open(GoodsDetailActivity.class, intent);
        await(() -> text(d, R.id.txt_name).length() > 0);
        return d;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void unit(Activity d, int id) {
        // Taps one of the unit buttons inside GoodsSubAddLayout; idle lets the layout apply the
        // change.
        d.findViewById(R.id.goods_sub_add).findViewById(id).performClick();
        idle();
    }

    /** Types the quantity into the number dialog of the goods' GoodsSubAddLayout. */
    private static void quantity(Activity d, String number) {
        // Tapping the number field opens the dialog; the value is typed into the dialog's own
        // edit_goods_num, not the layout's.
        d.findViewById(R.id.goods_sub_add).findViewById(R.id.edit_goods_num).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_goods_num)).setText(number);
        dialog.findViewById(R.id.txt_ok).performClick();
        idle();
    }

    /** Answers the question about goods already in the cart. */
    private static void answer(boolean again) {
        // Idle first so the dialog raised by the preceding click exists; the text check makes sure
        // it is the repeat question.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("购物车中已有此商品,是否重复添加？", ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        dialog.findViewById(again ? R.id.txt_ok : R.id.txt_cancel).performClick();
        idle();
    }

    /** Taps 加入购物车, says yes when asked about goods already in the cart, waits for the save. */
    private void addAndWait(Activity d, boolean asked) {
        // The count is taken before the click so an earlier event cannot end the wait.
        final int before = refreshed;
        d.findViewById(R.id.btn_click).performClick();
        if (asked) {
            answer(true);
        }
        await(() -> refreshed > before);
    }

    /** The cart as the server keeps it, read through the app's cart refresh. */
    private static List<ShoppingCarGoods> serverCart() {
        final boolean[] done = {false};
        // The callback flags that the reload is done; the copy keeps later reloads from changing
        // the returned list.
        MyApplication.getCartList(() -> done[0] = true);
        await(() -> done[0]);
        return new ArrayList<>(MyApplication.getGoods());
    }

    private static void assertCart(List<ShoppingCarGoods> cart, String goodsId, String unitId, double number) {
        // Expects a single cart entry, with the number compared exactly.
        assertEquals(1, cart.size());
        assertEquals(goodsId, cart.get(0).getGoodsId());
        assertEquals(unitId, cart.get(0).getUnitId());
        assertEquals(number, cart.get(0).getNumber(), 0);
    }

    private static void assertCombo(List<ShoppingCarGoods> cart, double number) {
        assertEquals(1, cart.size());
        assertEquals("40001", cart.get(0).getActivityid());
        assertEquals(number, cart.get(0).getNumber(), 0);
    }

    private static List<Combine> combos() {
        // Asks the item list for combined activities and parses the response JSON as Combine
        // objects; await holds until the callback has run.
        Map<String, String> map = RequestUtil.getMap();
        map.put("activitytype", "combined");
        final List<Combine> out = new ArrayList<>();
        final boolean[] done = {false};
        RequestUtil.getitemlist(map, r -> {
            out.addAll(JSON.parseArray(((BaseResponse) r).getJson(), Combine.class));
            done[0] = true;
        }, null);
        await(() -> done[0]);
        return out;
    }
}
