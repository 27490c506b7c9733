/*
 * Sends the app's HTTP API requests and turns each raw reply into a BaseResponse for the caller.
 * Each endpoint method builds a URL from API_HOST plus module and action query parameters and
 * wraps the caller's listener in a ResponseListener. It passes that same object twice to HttpUtil,
 * since it implements both Volley's Listener and ErrorListener. getMap supplies common parameters
 * (user id, token, location, device id, platform) that callers can start their request maps from.
 * ResponseListener reads the JSON envelope and shows toasts for failures; on code -1 it routes to
 * a shared quit listener that closes the app instead of notifying the caller.
 */
package com.tallarel.supermarket.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.User;
import com.tallarel.supermarket.ui.activities.MainActivity;
import com.tallarel.supermarket.view.ThemeDialog;
import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.exception.NetWorkNotActiveError;
import com.selvirel.framework.utils.HttpUtil;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.MyLog;
import com.selvirel.framework.utils.SystemUtil;
import com.selvirel.framework.view.LoadingView;
import com.selvirel.framework.view.MyToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestUtil {
    /**
     * Null until the first code -1 reply; getQuitListener then creates it once and reuses it for
     * every later one.
     */
    private static Response.Listener<String> quitListener;
    /**
     * The server address comes from the supermarket.server system property, falling back to the
     * built-in host when the property is unset; every request path ends in /index.php.
     */
    public static final String URL = System.getProperty("supermarket.server", "https://api.shop-service.example") + "/index.php";
    /**
     * Ends with '&' so endpoint methods can append 'm=<module>&a=<action>' directly, e.g. login
     * produces URL + '?g=API&m=user&a=logins'.
     */
    public static final String API_HOST = URL + "?g=API&";
    public static final boolean isDebug = false;

    /**
     * Returns the shared listener that ends the app after a server-forced logout, creating it on
     * first use; the String it receives is the server's message text, not a JSON body.
     */
    private static Response.Listener<String> getQuitListener() {
        if (quitListener == null) {
            quitListener = new Response.Listener<String>() {
                @Override
                public void onResponse(String message) {
                    // With no main activity alive there is no screen to host a dialog, so the app
                    // quits at once and the server message is never shown.
                    if (MainActivity.mainActivity == null) {
                        MyApplication.quit();
                    } else {
                        // The last entry of ActivityManager's list is taken as the top activity,
                        // so the list must not be empty here; the app quits only when the dialog
                        // button is pressed.
                        ThemeDialog.showConfirm(ActivityManager.getActivities().get(ActivityManager.getActivities().size() - 1), "提示", message, null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MyApplication.quit();
                            }
                        });
                    }
                }
            };
        }

        return quitListener;
    }

    /**
     * A map whose put drops null values, so getMap can pass possibly-null getters straight in
     * without a key ending up mapped to null.
     */
    public static class MyHashMap extends HashMap<String, String> {
        @Override
        public String put(String key, String value) {
            // A null value is not stored and any existing entry for the key is left untouched;
            // null is returned rather than the previous value, so a caller can't tell a dropped
            // put from a new key.
            if (value == null) {
                return null;
            }
            return super.put(key, value);
        }
    }

    /**
     * 获取用户ID，登录令牌，经纬度，手机等信息
     */
    public static HashMap<String, String> getMap() {
        // Uses MyHashMap so a null user id, location label or device id is left out of the request
        // instead of being sent as null.
        HashMap<String, String> map = new MyHashMap();
        if (MyApplication.getUser_2() != null) {
            // Assumes getUserInfo() is non-null whenever a user is present; only a null userid
            // itself is skipped.
            map.put("userid", MyApplication.getUser_2().getUserInfo().getUserid());
        }
        // A null or empty token is left out rather than sent as an empty parameter, so guest
        // requests carry no token key.
        if (!TextUtils.isEmpty(MyApplication.getToken()))
            map.put("token", MyApplication.getToken());
        // Both coordinates come from the same location object, so they are sent together or not at
        // all, apart from a null label being dropped by MyHashMap.
        if (MyApplication.getLocation() != null) {
            map.put("lng", MyApplication.getLocation().getLngLabel());
            map.put("lat", MyApplication.getLocation().getLatLabel());
        }
        // These keys go on every map built here, even for a guest with no user, token or location;
        // deviceid is dropped if SystemUtil returns null, while version and platform are always
        // present.
        map.put("deviceid", SystemUtil.getAndroidId());
        map.put("version", "");
        map.put("platform", "android");
        return map;
    }

    /**
     * Refreshes the cached User from the server when a token exists; it does nothing without one,
     * and a failed reply leaves the cached user as it was.
     */
    public static void getUser() {
        if (!TextUtils.isEmpty(MyApplication.getToken())) {
            Map<String, String> map = getMap();
            map.put("token", MyApplication.getToken());
            // The anonymous listener receives the BaseResponse that ResponseListener builds, so
            // getJson() here is the reply's data field as a string.
            RequestUtil.getUserInfo(map, new Response.Listener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    // isFlag is set true only for a code 200 reply, so error codes and unparsable
                    // bodies never replace the stored user.
                    if (response.isFlag()) {
                        MyApplication.setUser(JSON.parseObject(response.getJson(), User.class));
                    }
                }
            }, null);
        }
    }

    /**
     * Turns Volley's raw String callbacks into the app's BaseResponse listener. It handles both
     * success and transport errors, decides success from the JSON envelope's code, and shows the
     * failure toasts itself, so callers only inspect isFlag, getCode, getMessage and getJson.
     */
    public static class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {
        /**
         * Fixed at construction time: true when the network was already down as the request was
         * made; used only to pick which parse-failure toast to show.
         */
        private boolean dataFromCache = false;
        private Response.Listener<BaseResponse> listener;
        /**
         * Replaced with a fresh BaseResponse at the start of each onResponse call.
         */
        private BaseResponse res;

        public ResponseListener(Response.Listener<?> listener) {
            // Unchecked cast: the caller's listener is stored as accepting BaseResponse, so a
            // listener typed for anything else fails with ClassCastException only when a reply is
            // delivered, not here.
            this.listener = (Response.Listener<BaseResponse>) listener;
            // Connectivity is checked once here, not when the reply arrives, so a network that
            // drops after the request starts still counts as online.
            if (!SystemUtil.isNetActive()) dataFromCache = true;
        }

        @Override
        public void onResponse(T response) {
            res = new BaseResponse();
            // A null listener (as from checkedCart) ends handling here, before any parsing, so no
            // toast is shown even for a failed reply.
            if (listener == null) return;

            JSONObject reply;
            try {
                // not JSON.parseObject: it answers a body that is not JSON with an empty object
                reply = new JSONObject((String) response);
            } catch (Exception e) {
                // Parse failures, including an empty body or a non-String response (the cast is
                // inside the try), are only logged; reply becomes null and is handled below.
                e.printStackTrace();
                reply = null;
            }
            // Unparsable body: flag false and json null, code left unset; the toast blames the
            // network if it was down when the request started, otherwise the reply data.
            if (reply == null) {
                res.setFlag(false);
                res.setJson(null);
                if (dataFromCache) MyToast.showBottom("网络连接不可用");
                else MyToast.showBottom("返回数据异常");
            } else if (reply.optInt("code") != 200) {
                // Any code other than 200, including a missing code field that optInt reads as 0,
                // is a failure. The caller still gets the code, message and data: e.g.
                // {"code":5,"message":"m"} yields flag false, code 5, message m and json ""
                // because optString returns an empty string for a missing key.
                res.setCode(reply.optInt("code"));
                res.setMessage(reply.optString("message"));
                res.setFlag(false);
                res.setJson(reply.optString("data"));
                // Code -1 hands the server message to the quit listener and returns without
                // calling the caller's listener, so a screen waiting on this request gets no
                // callback.
                if (reply.optInt("code") == -1) {
                    getQuitListener().onResponse(reply.optString("message"));
                    return;
                } else if (reply.optInt("code") != 3) {
                    MyToast.showBottom(reply.optString("message"));
                }
            } else {
                // Success path: no message is set, and optString turns a JSON object or array
                // under data into its text form, e.g. {"code":200,"data":{"id":1}} gives json
                // {"id":1}, ready for JSON.parseObject as getUser does.
                res.setCode(reply.optInt("code"));
                res.setJson(reply.optString("data"));
                res.setFlag(true);
            }
            // Reached for parse failures and for non-200 codes other than -1 as well as success,
            // so the caller must check isFlag before trusting getJson.
            listener.onResponse(res);
        }

        /**
         * Transport failures: after logging, the caller receives a BaseResponse on which this
         * class sets nothing, and only then is a network toast shown, only for
         * NetWorkNotActiveError; other errors show nothing.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            MyLog.e("Network response error" + ":" + error.getMessage());
            // Checked after logging, so failures of requests with no listener are still logged.
            if (listener == null) return;
            listener.onResponse(new BaseResponse());
            if (error instanceof NetWorkNotActiveError) {
                MyToast.showBottom("网络连接不可用");
            }
        }
    }


    /**
     * Endpoint methods share one shape: build the URL, wrap the listener, and post the caller's
     * map as given with String.class so ResponseListener receives the raw body. Here and in login
     * and register the final HttpUtil.post argument is the URL; in the later endpoints it is the
     * caller's listener.
     */
    public static void getvcode(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=common&a=getvcode";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, url);
    }

    public static void login(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=user&a=logins";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, url);
    }

    public static void register(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=user&a=register";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, url);
    }

    /**
     * Same shape as register apart from the action, with the caller's listener rather than the URL
     * as the final HttpUtil argument.
     */
    public static void sendcode(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=user&a=sendcode";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    // 用户中心
    public static void modifyPwd(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=modifyPwd";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Used by getUser to refresh the cached user; the data field of a successful reply is parsed
     * into a User there.
     */
    public static void getUserInfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getUserInfo";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void updateMemberInfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=updateMemberInfo";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Posts to the userCenter bonumo action; getAnnouncement uses the bonuso action under the same
     * module.
     */
    public static void getMonthlyInfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=bonumo";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Goes to the common module, like getvcode and postpinion, rather than userCenter or market.
     */
    public static void getTellInfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=common&a=tellist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getorderreslist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getorderreslist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    // 商城首页
    public static void getbanners(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getAdList";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getHomeTypes(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getIndexGoodsActivityList";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getAnnouncement(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=bonuso";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getitemlist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getGoodsList";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getHistorylist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getUserHistoryGoodsList";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getorderid(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getOrderid";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getbacklist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getbacklist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getbackdetail(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getbackdetail";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getrecommend(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getreCommend";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void confirmorder(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=confirmOrder";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getredlist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getBonusList";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * As with every endpoint here, the reply reaches the listener only through ResponseListener,
     * so a code -1 reply closes the app instead of delivering update data.
     */
    public static void upApp(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=ForceUpdate&a=updateAPP";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getredinfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getredinfo";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Item detail comes from the market getGoodArticle action; as with other reads, its data
     * arrives as a string in getJson.
     */
    public static void getiteminfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getGoodArticle";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getorderlist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getorderlist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getorderdetail(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getorderdetail";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void searchhot(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=searchhot";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getlevelinfo(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getlevelinfo";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getlacklist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getlacklist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getlackdetail(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getlackdetail";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getmessagelist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getmessagelist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Maps to the setUserReadAll action, the write counterpart of the getUserRead action used by
     * unReadMsgCount.
     */
    public static void setmessageReadAll(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=setUserReadAll";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void postlack(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=postlack";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void cancelorder(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=cancelOrder";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getfavoritelist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=market&a=getfavoritelist";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void searchnear(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=searchnear";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void useragreement(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=useragreement";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * The only endpoint sent with HttpUtil.get: the map's entries are also appended to the URL as
     * query parameters.
     */
    public static void getgoodsstatus(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getgoodsstatus";
        ResponseListener respL = new ResponseListener(listener);
        String query = "";
        // Values are percent-encoded with Uri.encode but keys are appended as they are, in the
        // map's iteration order, e.g. {goodsid: "a b"} adds &goodsid=a%20b after a=getgoodsstatus;
        // an empty map leaves the URL unchanged.
        for (Map.Entry<String, String> param : map.entrySet()) {
            query += "&" + param.getKey() + "=" + Uri.encode(param.getValue());
        }
        // The map is passed along as well as the built query string.
        HttpUtil.get(url + query, map, String.class, respL, loadingView, respL, listener);
    }

    public static void viewgoods(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=viewgoods";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void postpinion(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=common&a=postpinion";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Takes no map: the request carries only getMap's common parameters, so the user is identified
     * only by the userid and token that getMap finds in MyApplication.
     */
    public static void unReadMsgCount(Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getUserRead";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, getMap(), String.class, respL, loadingView, respL, listener);
    }

    public static void getmessagedetail(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getMessageInfo";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    // 购物车
    public static void addCart(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=Cart&a=addCart";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void updateCart(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=Cart&a=updateCart";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Requests the getListWithPromotion action; getListWithGroup further down is a separate action
     * on the same Cart module.
     */
    public static void getCartList(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=Cart&a=getListWithPromotion";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * Fire-and-forget: with a null listener ResponseListener drops the reply before any toast, and
     * null is passed for the loading view and the last two arguments, so the caller learns nothing
     * of the outcome.
     */
    public static void checkedCart(Map<String, String> map) {
        String url = API_HOST + "m=Cart&a=checkedCart";
        ResponseListener respL = new ResponseListener(null);
        HttpUtil.post(url, map, String.class, respL, null, null, null);
    }

    public static void delCart(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=Cart&a=delCart";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void addCartByOrder(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=Cart&a=addCartByOrder";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * getcomplain reads complaints and commitComplaint sends them with setcomplain; both take the
     * caller's map unchanged.
     */
    public static void getComplaintList(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=getcomplain";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void commitComplaint(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=userCenter&a=setcomplain";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void getListWithGroup(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=Cart&a=getListWithGroup";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    /**
     * The fee module pair: getFeelist reads the list and applyFee posts an application to
     * feeApply; both take the caller's map unchanged.
     */
    public static void getFeelist(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=fee&a=getFeeList";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }

    public static void applyFee(Map<String, String> map, Response.Listener<?> listener, LoadingView loadingView) {
        String url = API_HOST + "m=fee&a=feeApply";
        ResponseListener respL = new ResponseListener(listener);
        HttpUtil.post(url, map, String.class, respL, loadingView, respL, listener);
    }
}
