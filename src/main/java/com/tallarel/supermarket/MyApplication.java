/*
 * Application subclass that keeps the process-wide session state in static fields: login token,
 * user, per-user favourites, location, and the shopping cart with its promotion text. It keeps
 * these in step with local preferences and the server. On creation it installs itself as the
 * default uncaught-exception handler, starts the framework, map and location libraries and the
 * system preferences, and sets a hidden-API warning flag by reflection. setUser drives login: it
 * rebinds the push alias, posts a Login event, opens that user's preferences, reloads favourites
 * and refetches the cart; quit undoes this and returns to the login screen. Cart additions pass a
 * duplicate-confirmation dialog, then quantity, limit and stock checks in small units, then a
 * server request whose reply stores the entry id and posts a count refresh.
 */
package com.tallarel.supermarket;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.volley.Response;
import com.baidu.mapapi.SDKInitializer;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.GoodListWithPromotion;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.LocationInfo;
import com.tallarel.supermarket.eneity.ShoppingCarGoods;
import com.tallarel.supermarket.eneity.User;
import com.tallarel.supermarket.eventbus.Login;
import com.tallarel.supermarket.eventbus.PromotionChanged;
import com.tallarel.supermarket.eventbus.RefreshCountEvent;
import com.tallarel.supermarket.ui.activities.LoginActivity;
import com.tallarel.supermarket.utils.LocationUtil;
import com.tallarel.supermarket.utils.PersonelSP;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.SystemSP;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.igexin.sdk.PushManager;
import com.selvirel.framework.MyFramwork;
import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.SystemUtil;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler {

    /**
     * Session token; null or empty means logged out, as isLogin reads it.
     */
    private static String token;
    private static User user;

    /**
     * Created in initApp, so the favourites methods, setUser and quit must not run before
     * onCreate.
     */
    private static ArrayList<Goods> favorites;

    /**
     * 当前百度自动定位到的所在地
     */
    private static LocationInfo location;

    /**
     * Promotion text from the last successful cart fetch; read through getPromotioninfo, which
     * turns null into an empty string.
     */
    private static String promotioninfo;

    /**
     * Cart entries shared across screens, created lazily by getGoods; always reach it through
     * getGoods so it is never null.
     */
    private static ArrayList<ShoppingCarGoods> goods;

    /**
     * The application instance, assigned in initApp after the location and preference setup, so
     * getContext returns null during those calls.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        initApp();
        closeAndroidPDialog();
    }

    /**
     * Deletes the whole shared-preferences directory when the installed version code is at or
     * below the threshold; a failed delete is only printed.
     */
    private void update() {
        if (SystemUtil.getVersionCode() <= 20170512) {
            File file = new File("/data/data/com.tallarel.supermarket/shared_prefs/");
            try {
                FileUtils.deleteDirectory(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void initApp() {
        // Installed first so a crash during the rest of initialisation also goes to
        // uncaughtException and exits the process.
        Thread.setDefaultUncaughtExceptionHandler(this);
        MyFramwork.init(getApplicationContext());
        // Runs before SystemSP.newInstance, so any old preference files are removed before the
        // system preferences are set up.
        update();
        SDKInitializer.initialize(getApplicationContext());
        LocationUtil.initialize(this);
        SystemSP.newInstance(this);
        context = this;
        favorites = new ArrayList<>();
    }

    /**
     * Each reflective step sits in its own try block, so a missing class, method or field only
     * prints a stack trace and does not stop startup.
     */
    private void closeAndroidPDialog() {
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {

            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread through its static accessor and sets its
            // mHiddenApiWarningShown field to true.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static LocationInfo getLocation() {
        return location;
    }

    /**
     * A null location is not persisted, but it still clears the in-memory value.
     */
    public static void setLocation(LocationInfo location) {
        if (location != null) {
            SystemSP.setStringValue("location", JSON.toJSONString(location));
        }
        MyApplication.location = location;
    }

    /**
     * Mirrors the token into the "token" system property; a null or empty token clears that
     * property instead.
     */
    public static void setToken(String token) {
        MyApplication.token = token;
        if (TextUtils.isEmpty(token)) {
            System.clearProperty("token");
        } else {
            System.setProperty("token", token);
        }
    }

    public static boolean isLogin() {
        return !TextUtils.isEmpty(token);
    }

    public static String getToken() {
        return token;
    }

    public static User getUser_2() {
        return user;
    }

    /**
     * Clears the saved phone and password, the token, the user, favourites and cart, then opens
     * the login screen and finishes every tracked activity.
     */
    public static void quit() {
        SystemSP.setStringValue("phone", "");
        SystemSP.setStringValue("psd", "");
        token = "";
        // setUser(null) also posts Login(false) and binds the push alias back to the device id.
        setUser(null);
        favorites.clear();
        getGoods().clear();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        ActivityManager.finishAll();
    }

    /**
     * Order matters: the alias is rebound first, then the per-user preferences are opened before
     * compareTime and the favourites read use them.
     */
    public static void setUser(User user) {
        MyApplication.user = user;
        setAlias();
        if (user == null) {
            EventBus.getDefault().post(new Login(false));
        } else {
            EventBus.getDefault().post(new Login(true));
            PersonelSP.newInstance(getContext(), user.getUserInfo().getUserid());
            compareTime();
            // The stored favourites of this user replace the list, so a second setUser (the profile
            // refresh) does not add them twice.
            favorites.clear();
            favorites.addAll(JSON.parseArray(PersonelSP.getStringValue("favorites", "[]"), Goods.class));
            getGoods().clear();
            // The cart is emptied at once and refilled when the server answers; no callback is
            // passed, so only the PromotionChanged event reports completion.
            getCartList(null);
        }
    }

    /**
     * Fetches the cart from the server; a reply whose flag is false changes nothing and never
     * calls the listener, and no error listener is given.
     */
    public static void getCartList(final CartListCallback listener) {
        RequestUtil.getCartList(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    GoodListWithPromotion cart = JSON.parseObject(response.getJson(), GoodListWithPromotion.class);
                    // The local list is replaced, not merged; a null cart or null goods list gives
                    // an empty cart and an empty promotion text.
                    getGoods().clear();
                    if (cart == null) {
                        cart = new GoodListWithPromotion(new ArrayList<ShoppingCarGoods>(), "");
                    } else if (cart.getGoodslist() == null) {
                        cart.setGoodslist(new ArrayList<>());
                    }
                    getGoods().addAll(cart.getGoodslist());
                    promotioninfo = cart.getPromotioninfo();
                    EventBus.getDefault().post(new PromotionChanged());
                    if (listener != null) {
                        listener.loadComplete();
                    }
                }
            }
        }, null);
    }

    public interface CartListCallback {
        void loadComplete();
    }

    /**
     * Stores the current time in milliseconds under "order_time" in the user's preferences, which
     * compareTime measures against.
     */
    public static void setCompareTime() {
        PersonelSP.setStringValue("order_time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * If no time is stored, the current time is saved first, so elapsed time is 0 and nothing is
     * reset.
     */
    public static void compareTime() {
        String time = PersonelSP.getStringValue("order_time", "");
        if (TextUtils.isEmpty(time)) {
            time = String.valueOf(System.currentTimeMillis());
            PersonelSP.setStringValue("order_time", time);
        }
        // A stored value that is not a number makes Long.parseLong throw NumberFormatException.
        long t = System.currentTimeMillis() - Long.parseLong(time);
        // 1000*60*60*24*7 is 604,800,000 ms, seven days; once more time has passed, the stored
        // "goods" value is reset to an empty JSON array.
        if (t > 1000 * 60 * 60 * 24 * 7) {
            PersonelSP.setStringValue("goods", "[]");
        }

    }

    public static Context getContext() {
        return context;
    }

    /**
     * Without a logged-in user id, the push alias is the Android id with hyphens removed; with
     * one, the old alias is unbound off the main thread and rebound six seconds later.
     */
    private static void setAlias() {
        if (user == null || TextUtils.isEmpty(user.getUserInfo().getUserid())) {
            PushManager.getInstance().bindAlias(context, SystemUtil.getAndroidId().replace("-", ""));
        } else {

            new Thread() {
                public void run() {
                    // The user is checked again inside the thread and again in the delayed task,
                    // because setUser or quit may change it in between.
                    if (user != null && !TextUtils.isEmpty(user.getUserInfo().getUserid())) {
                        PushManager.getInstance().unBindAlias(context, user.getUserInfo().getUserid(), false);
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (user != null && !TextUtils.isEmpty(user.getUserInfo().getUserid())) {
                                    PushManager.getInstance().bindAlias(context, user.getUserInfo().getUserid());
                                }
                            }
                        }, 6000);
                    }
                }
            }.start();
        }
    }

    /**
     * Lazily creates the cart list, so callers always receive a non-null list.
     */
    public static ArrayList<ShoppingCarGoods> getGoods() {
        if (goods == null) {
            goods = new ArrayList<>();
        }
        return goods;
    }

    public static String getPromotioninfo() {
        if (promotioninfo == null) {
            promotioninfo = "";
        }
        return promotioninfo;
    }

    /**
     * The duplicate dialog is asynchronous, so when the item is already in the cart this returns
     * at once and the add happens only if the user confirms; either choice finishes the activity
     * when isclose is true.
     */
    public static void addGoods(final Activity context, final Goods goods, final boolean isclose) {
        final ShoppingCarGoods scg = new ShoppingCarGoods(goods);
        boolean needAdd = true;
        for (ShoppingCarGoods scg1 : getGoods()) {
            // Matching uses ShoppingCarGoods.equals, and only the first match opens a dialog
            // because of the break.
            if (scg1.equals(scg)) {
                UsuallyDialog.Show(context, "购物车中已有此商品,是否重复添加？", "取消", "确定", new UsuallyDialog.UsuallyCallBack() {
                    @Override
                    public void ok(Dialog dialog) {
                        dialog.dismiss();
                        addGoods(scg, false);
                        if (isclose) {
                            context.finish();
                        }
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        if (isclose) {
                            context.finish();
                        }
                    }
                });
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            addGoods(scg, false);
            if (isclose) {
                context.finish();
            }
        }
    }

    /**
     * Same flow as the goods variant, but the entry is built from a combo and added with isCombine
     * true, so it is saved through saveCombine.
     */
    public static void addGoods(final Activity context, final Combine combine, final boolean isclose) {
        final ShoppingCarGoods scg = new ShoppingCarGoods(combine);
        boolean needAdd = true;
        for (ShoppingCarGoods scg1 : getGoods()) {
            if (scg1.equals(scg)) {
                needAdd = false;
                UsuallyDialog.Show(context, "购物车中已有此商品,是否重复添加？", "取消", "确定", new UsuallyDialog.UsuallyCallBack() {
                    @Override
                    public void ok(Dialog dialog) {
                        dialog.dismiss();
                        addGoods(scg, true);
                        if (isclose) {
                            context.finish();
                        }
                    }

                    @Override
                    public void cancel(Dialog dialog) {
                        if (isclose) {
                            context.finish();
                        }
                    }
                });
                break;
            }
        }
        if (needAdd) {
            addGoods(scg, true);
            if (isclose) {
                context.finish();
            }
        }
    }

    /**
     * Adds a new entry, or merges it into an equal one already in the cart, after checking max,
     * min and stock in small units; a failed check shows a toast and leaves the cart unchanged.
     */
    private static void addGoods(ShoppingCarGoods goods, boolean isCombine) {
        // New or merged entries are always marked selected.
        goods.setIsSelect(1);
        double mum;
        double p;
        for (ShoppingCarGoods scg : getGoods()) {
            if (scg.equals(goods)) {
                // For combos every matching entry adds its quantity to the new one, which is then
                // appended after the loop with the summed number; existing entries stay in the
                // list.
                if (isCombine) {
                    // combos already in the cart are folded into the new entry's quantity
                    goods.setNumber(goods.getNumber() + scg.getNumber());
                    continue;
                }
                // Same unit: quantities are summed, and with the big unit p converts to small
                // units; for example 1 in the cart plus 2 more, at 12 per big unit, gives mum 3
                // and p 36.
                if (scg.isStandardEqual(goods)) {
                    if (goods.getSmallSelect()) {
                        mum = scg.getNumber() + goods.getNumber();
                        p = mum;
                    } else {
                        mum = scg.getNumber() + goods.getNumber();
                        p = mum * scg.getStandards().getNumber();
                    }
                    // A null limit or a count of 0 means no limit, so that check is skipped.
                    if (scg.getMax() != null && scg.getMax().getCount() != 0 && p > scg.getMax().getCount()) {
                        MyToast.showBottom("此商品单次购买数量不能超过" + scg.getMax().getCount());
                        return;
                    }
                    if (scg.getMin() != null && scg.getMin().getCount() != 0 && p < scg.getMin().getCount()) {
                        MyToast.showBottom("此商品单次购买数量不能低于" + scg.getMin().getCount());
                        return;
                    }
                    if (p > scg.getIteminfo().getItemstock()) {
                        MyToast.showBottom("库存不足，无法加入购物车");
                        return;
                    }
                    // On success the existing entry is updated and saved and the method returns,
                    // so the new object is never appended.
                    scg.setNumber(mum);
                    scg.setIsSelect(1);
                    MyToast.showBottom("添加成功");
                    saveGoods(scg);
                    return;
                } else {
                    // Different units: the total is converted to small units; for example 2 big in
                    // the cart at 6 per big, plus 3 small, gives 2*6+3 = 15.
                    if (goods.getSmallSelect()) {
                        mum = scg.getNumber() * scg.getStandards().getNumber() + goods.getNumber();
                        p = mum;
                    } else {
                        mum = scg.getNumber() + goods.getNumber() * goods.getStandards().getNumber();
                        p = mum;
                    }
                    if (scg.getMax() != null && scg.getMax().getCount() != 0 && p > scg.getMax().getCount()) {
                        MyToast.showBottom("此商品单次购买数量不能超过" + scg.getMax().getCount());
                        return;
                    }
                    if (scg.getMin() != null && scg.getMin().getCount() != 0 && p < scg.getMin().getCount()) {
                        MyToast.showBottom("此商品单次购买数量不能低于" + scg.getMin().getCount());
                        return;
                    }
                    if (p > scg.getIteminfo().getItemstock()) {
                        MyToast.showBottom("库存不足，无法加入购物车");
                        return;
                    }
                    // The merged entry is switched to the small unit so its number, now in small
                    // units, matches its unit id.
                    scg.getStandards().getSmall().setSelect(true);
                    scg.getStandards().getBig().setSelect(false);
                    scg.setUnitId(scg.getStandards().getSmall().getStandardid());
                    scg.setNumber(mum);
                    scg.setIsSelect(1);
                    MyToast.showBottom("添加成功");
                    saveGoods(scg);
                    return;
                }

            }
        }
        // An item not yet in the cart is checked the same way; combos skip all limit and stock
        // checks.
        if (!isCombine) {
            if (goods.getSmallSelect()) {
                p = goods.getNumber();
                if (goods.getMax() != null && goods.getMax().getCount() != 0 && p > goods.getMax().getCount()) {
                    MyToast.showBottom("此商品单次购买数量不能超过" + goods.getMax().getCount());
                    return;
                }
                if (goods.getMin() != null && goods.getMin().getCount() != 0 && p < goods.getMin().getCount()) {
                    MyToast.showBottom("此商品单次购买数量不能低于" + goods.getMin().getCount());
                    return;
                }
                if (p > goods.getIteminfo().getItemstock()) {
                    MyToast.showBottom("库存不足，无法加入购物车");
                    return;
                }
            } else {
                // The big-unit quantity is turned into small units before the comparisons; for
                // example 2 at 12 per big unit gives p 24.
                p = goods.getNumber() * goods.getStandards().getNumber();
                if (goods.getMax() != null && goods.getMax().getCount() != 0 && p > goods.getMax().getCount()) {
                    MyToast.showBottom("此商品单次购买数量不能超过" + goods.getMax().getCount());
                    return;
                }
                if (goods.getMin() != null && goods.getMin().getCount() != 0 && p < goods.getMin().getCount()) {
                    MyToast.showBottom("此商品单次购买数量不能低于" + goods.getMin().getCount());
                    return;
                }
                if (p > goods.getIteminfo().getItemstock()) {
                    MyToast.showBottom("库存不足，无法加入购物车");
                    return;
                }
            }

        }
        // The entry is added locally before the server answers; the server id is filled in later
        // by the save callback.
        getGoods().add(goods);
        MyToast.showBottom("添加成功");
        if (isCombine) {
            saveCombine(goods);
        } else {
            saveGoods(goods);
        }
    }

    /**
     * Sends the entry's goods id, unit id, quantity and selection state; on a successful reply it
     * stores the returned id on this same object and posts RefreshCountEvent.
     */
    public static void saveGoods(final ShoppingCarGoods shoppingCarGoods) {
        Map<String, String> map = RequestUtil.getMap();
        map.put("goodsId", shoppingCarGoods.getGoodsId());
        map.put("unitId", shoppingCarGoods.getUnitId());
        map.put("number", "" + shoppingCarGoods.getNumber());
        map.put("isSelect", "" + shoppingCarGoods.getIsSelect());
        RequestUtil.updateCart(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    try {
                        // A reply body that is not valid JSON is only printed, and the count
                        // refresh is then not posted.
                        JSONObject j = new JSONObject(response.getJson());
                        shoppingCarGoods.setId(j.optString("id"));
                        EventBus.getDefault().post(new RefreshCountEvent());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, null);
    }

    /**
     * Adds a combo by its activity id with the session token, always as selected.
     */
    public static void saveCombine(final ShoppingCarGoods shoppingCarGoods) {
        Map<String, String> map = RequestUtil.getMap();
        map.put("activityId", shoppingCarGoods.getActivityid());
        map.put("number", "" + shoppingCarGoods.getNumber());
        map.put("token", getToken());
        map.put("isSelect", "1");
        RequestUtil.addCart(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    // A flag of true with a code other than 200 shows the server message, if any,
                    // instead of storing an id.
                    if (response.getCode() == 200) {
                        try {
                            JSONObject j = new JSONObject(response.getJson());
                            shoppingCarGoods.setId(j.optString("id"));
                            EventBus.getDefault().post(new RefreshCountEvent());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        final String msg = response.getMessage();
                        if (!TextUtils.isEmpty(msg)) {
                            MyToast.showBottom(msg);
                        }
                    }
                }
            }
        }, null);
    }

    /**
     * No duplicate check is done here; isFavorites compares by item id.
     */
    public static void addFavorites(Goods goods) {
        favorites.add(goods);
        saveFavorites();
    }

    /**
     * Writes the whole list as JSON under "favorites" in the current user's preferences, the same
     * key setUser reads back.
     */
    public static void saveFavorites() {
        PersonelSP.setStringValue("favorites", JSON.toJSONString(favorites));
    }

    /**
     * Removes only the first entry with a matching item id; the break right after removal also
     * ends the for-each before the changed list is iterated again, which would otherwise throw
     * ConcurrentModificationException.
     */
    public static void removeFavorites(Goods goods) {
        for (Goods g : favorites) {
            if (TextUtils.equals(g.getIteminfo().getItemid(), goods.getIteminfo().getItemid())) {
                favorites.remove(g);
                saveFavorites();
                break;
            }
        }
    }

    public static boolean isFavorites(Goods goods) {
        for (Goods g : favorites) {
            if (TextUtils.equals(g.getIteminfo().getItemid(), goods.getIteminfo().getItemid())) {
                return true;
            }
        }
        return false;
    }

    public static ArrayList<Goods> getFavorites() {
        return favorites;
    }

    /**
     * Finishes the tracked activities and kills the process; any exception on the way is ignored.
     */
    public void AppExit() {
        try {
            ActivityManager.finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ignored) {

        }

    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppExit();
    }

}
