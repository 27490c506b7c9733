/*
 * Stand-in for the shop's API server, which cannot be had (RequestUtil.URL and the head-image
 * upload of PersonalCenterFragment point at it). A small working replacement written from the
 * app's callers, not the maker's server: a JDK HttpServer on the loopback that answers
 * index.php?g=API&m=<module>&a=<action> the way RequestUtil sends it (form-encoded POST fields,
 * getgoodsstatus by GET, uploads as multipart with the image in "file") with
 * {"code":...,"message":...,"data":...}, "data" shaped as each caller reads it (the eneity classes,
 * same key names). Everything is answered from one in-memory store seeded from shop-data.json
 * beside this class; logins, carts, orders, red packets, reports and read flags change it.
 *
 * Codes: 200 done; -1 unknown or missing token (the app logs out); 3 no newer app version (the app
 * stays silent); 400 a missing or malformed field; 404 an unknown id or action; 201 refused by a
 * shop rule (stock, limits, order state, wrong verification code, ...).
 *
 * Use: ShopServer.start(port) (0 = any free port) and point the app at getBaseUrl() through the
 * system property "supermarket.server" (PROPERTY) before RequestUtil is loaded; or run main(port).
 */
package com.tallarel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {
    /** The system property read by RequestUtil.URL and PersonalCenterFragment: set it to getBaseUrl(). */
    public static final String PROPERTY = "supermarket.server";

    /** Any /img/ path that was not uploaded answers this 1x1 PNG. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /** activitytype as the lists post it -> itemactivitytype of the goods. */
    private static final Map<String, String> ACTIVITY = new HashMap<>();
    /** showtype (TypeResultActivity) and the type of getgoodsstatus/viewgoods -> itemactivitytypes. */
    private static final Map<String, List<String>> SHOW = new HashMap<>();
    /** Promotion types: their goods do not count for red packets (促销商品不纳入红包优惠). */
    private static final Set<String> PROMO = new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "7"));
    private static final String[][] HOME = {{"red", "7"}, {"clearance", "1"}, {"hot", "2"}, {"price", "3"},
            {"discount", "4"}, {"newGoods", "11"}, {"renew", "12"}};

    static {
        for (String[] h : HOME) {
            ACTIVITY.put(h[0], h[1]);
        }
        SHOW.put("new", Arrays.asList("11", "12"));
        SHOW.put("news", SHOW.get("new"));
        SHOW.put("price", Collections.singletonList("3"));
        SHOW.put("best", SHOW.get("price"));
        SHOW.put("promotions", Arrays.asList("1", "2", "4", "7"));
        SHOW.put("promote", SHOW.get("promotions"));
    }

    private final HttpServer http;
    private final String base;
    private final JsonObject db;
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> vcodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    private int seq = 100000;
    private String okMessage;

    /** A refusal: answered as {"code":code,"message":message,"data":data}. */
    private static class ApiError extends RuntimeException {
        final int code;
        final JsonElement data;

        ApiError(int code, String message) {
            this(code, message, null);
        }

        ApiError(int code, String message, JsonElement data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    private ShopServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db = JsonParser.parseString(seed(base)).getAsJsonObject();
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a fresh server (fresh store) on the loopback; port 0 takes any free port. */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    /** java ... ShopServer [port]: serves on the port (8080 by default) until killed. */
    public static void main(String[] args) throws Exception {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("ShopServer: " + server.getBaseUrl() + "  (-D" + PROPERTY + "=" + server.getBaseUrl() + ")");
        Thread.currentThread().join();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:34567 — the value for the app's PROPERTY. */
    public String getBaseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last verification code issued to this phone (getvcode/sendcode), null if none is pending. */
    public synchronized String getVerificationCode(String mobile) {
        return vcodes.get(mobile);
    }

    /** The shop publishes a new app version (updateAPP offers it); isImposed 1 makes it a forced update. */
    public synchronized void publishApp(String clientVersion, int isImposed) {
        JsonObject app = db.getAsJsonObject("app");
        app.addProperty("clientVersion", clientVersion);
        app.addProperty("isImposed", isImposed);
    }

    /** The shop sends a message to every user, dated now; returns its messageid. */
    public synchronized String sendMessage(int messagetype, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("messageid", next());
        m.addProperty("messagetype", messagetype);
        m.addProperty("messagetitle", title);
        m.addProperty("messagecontent", content);
        m.addProperty("messagetime", now());
        arr(db, "messages").add(m);
        return s(m, "messageid");
    }

    /** The shop gives the user with this mobile a red packet valid for days from today (below 0: expired); returns its redid. */
    public synchronized String giveRedPacket(String mobile, double redprice, int days, boolean used) {
        JsonObject rp = new JsonObject();
        rp.addProperty("redid", next());
        rp.addProperty("userid", s(userByMobile(mobile), "userid"));
        rp.addProperty("redprice", redprice);
        rp.addProperty("reddate", day(days));
        rp.addProperty("redtitle", "测试红包");
        rp.addProperty("reddetail", "无门槛");
        rp.addProperty("used", used);
        arr(db, "redpackets").add(rp);
        return s(rp, "redid");
    }

    /** The feedback posted so far (postpinion), oldest first: userid, content, images, time. */
    public synchronized JsonArray getFeedbacks() {
        return arr(db, "feedbacks").deepCopy();
    }

    /** The cart lines of the user with this mobile: id, goodsId, unitId, activityid, number, isSelect. */
    public synchronized JsonArray getCart(String mobile) {
        return arr(userByMobile(mobile), "cart").deepCopy();
    }

    /** The order with this id as stored (a draft until confirmOrder), null if there is none. */
    public synchronized JsonObject getOrder(String orderid) {
        JsonObject o = find(db, "orders", "orderid", orderid);
        return o == null ? null : o.deepCopy();
    }

    /** The shop's stock of this goods changes to count small units. */
    public synchronized void setStock(String itemid, int count) {
        byId(db, "goods", "itemid", itemid).addProperty("itemstock", count);
    }

    // ------------------------------------------------------------------ HTTP

    private static String seed(String base) throws IOException {
        InputStream in = ShopServer.class.getResourceAsStream("shop-data.json");
        if (in == null) {
            throw new FileNotFoundException("com/tallarel/stubserver/shop-data.json");
        }
        String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", base);
        Matcher m = Pattern.compile("\\{(date|day)([+-]\\d+)\\}").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(2)));
            m.appendReplacement(sb, new SimpleDateFormat("date".equals(m.group(1)) ? "yyyy-MM-dd" : "yyyyMMdd").format(c.getTime()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (this) {
                    img = uploads.get(path);
                }
                boolean jpeg = img != null && img.length > 1 && (img[0] & 0xff) == 0xff && (img[1] & 0xff) == 0xd8;
                send(ex, 200, jpeg ? "image/jpeg" : "image/png", img == null ? PNG : img);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase(Locale.US).startsWith("multipart/")) {
                parseMultipart(body, type, p, files);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            String headerToken = ex.getRequestHeaders().getFirst("token");
            if (empty(p.get("token")) && !empty(headerToken)) {
                p.put("token", headerToken);
            }
            if (path.equals("/agreement.html") || path.equals("/privacy.html")) {
                send(ex, 200, "text/html; charset=utf-8", s(db, path.substring(1, path.indexOf('.'))).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.endsWith("/index.php")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("Home".equals(p.get("g"))) {
                // the agreement and privacy pages that HttpActivity opens
                String page = "privacy".equalsIgnoreCase(p.get("a")) ? "privacy" : "agreement";
                send(ex, 200, "text/html; charset=utf-8", s(db, page).getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = new JsonObject();
            synchronized (this) {
                okMessage = "操作成功";
                try {
                    Object data = api(p.get("m") + "." + p.get("a"), p, files);
                    reply.addProperty("code", 200);
                    reply.addProperty("message", okMessage);
                    if (data instanceof JsonElement) {
                        reply.add("data", (JsonElement) data);
                        // the feedback screen reads the uploaded address at the top level
                        if (data instanceof JsonObject && ((JsonObject) data).has("imgurl")) {
                            reply.add("imgurl", ((JsonObject) data).get("imgurl"));
                        }
                    } else if (data != null) {
                        reply.addProperty("data", data.toString());
                    }
                } catch (ApiError e) {
                    reply.addProperty("code", e.code);
                    reply.addProperty("message", e.getMessage());
                    if (e.data != null) {
                        reply.add("data", e.data);
                    }
                }
            }
            send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 500);
            reply.addProperty("message", "服务器错误：" + e);
            send(ex, 500, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) {
                p.put(decode(k), decode(v));
            }
        }
    }

    /** Decodes one part of a query or form body; a part that does not decode is kept as it is. */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, crlf2, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = name.matcher(head);
            String key = nm.find() ? nm.group(1) : "";
            if (head.contains("filename=")) {
                files.put(key, data);
            } else {
                p.put(key, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ the actions

    private Object api(String action, Map<String, String> p, Map<String, byte[]> files) {
        switch (action) {
            // common
            case "common.getvcode":
            case "user.sendcode":
                return vcode(p);
            case "common.tellist":
                return db.get("tell");
            case "common.postpinion":
                return postpinion(p);
            case "common.upload":
                return upload(auth(p), files, false);
            // user
            case "user.logins":
                return login(p);
            case "user.register":
                return register(p);
            // userCenter
            case "userCenter.modifyPwd":
                return modifyPwd(p);
            case "userCenter.getUserInfo":
                return userWire(auth(p));
            case "userCenter.updateMemberInfo":
                return updateMemberInfo(p);
            case "userCenter.modifyHeadImg":
                return upload(auth(p), files, true);
            case "userCenter.bonumo":
                return monthly(auth(p));
            case "userCenter.bonuso":
                return db.get("announcement");
            case "userCenter.getorderreslist":
                return usableReds(p);
            case "userCenter.getOrderid":
                return makeOrder(p);
            case "userCenter.confirmOrder":
                return confirmOrder(p);
            case "userCenter.cancelOrder":
                return cancelOrder(p);
            case "userCenter.getorderlist":
                return orderList(p);
            case "userCenter.getorderdetail":
                return orderDetail(userOrder(auth(p), req(p, "orderid")));
            case "userCenter.getbacklist":
                return backList(p);
            case "userCenter.getbackdetail":
                return backDetail(p);
            case "userCenter.getlacklist":
                return lackList(p);
            case "userCenter.getlackdetail":
                return lackDetail(p);
            case "userCenter.postlack":
                return postLack(p);
            case "userCenter.getBonusList":
                return redList(p);
            case "userCenter.getredinfo":
                return redInfo(auth(p));
            case "userCenter.getmessagelist":
                return messageList(p);
            case "userCenter.setUserReadAll":
                return readAll(auth(p));
            case "userCenter.getUserRead":
                return unread(auth(p));
            case "userCenter.getMessageInfo":
                return messageInfo(p);
            case "userCenter.getcomplain":
                return db.get("complaintypes");
            case "userCenter.setcomplain":
                return complain(p);
            case "userCenter.searchnear":
                return searchNear(p);
            case "userCenter.useragreement":
                return agreement();
            case "userCenter.getgoodsstatus":
                return goodsStatus(auth(p));
            case "userCenter.viewgoods":
                return viewGoods(p);
            // market
            case "market.getAdList":
                return db.get("banners");
            case "market.getIndexGoodsActivityList":
                return home();
            case "market.getGoodsList":
                return goodsList(p);
            case "market.getUserHistoryGoodsList":
                return history(p);
            case "market.getreCommend":
                return recommend(p);
            case "market.getGoodArticle":
                return article(p);
            case "market.searchhot":
                return db.get("searchhot");
            case "market.getlevelinfo":
                return db.get("levels");
            case "market.getfavoritelist":
                return favorites(p);
            // Cart
            case "Cart.addCart":
                return addCombo(p);
            case "Cart.updateCart":
                return updateCart(p);
            case "Cart.getListWithPromotion":
                return cartList(auth(p));
            case "Cart.checkedCart":
                return checkCart(p);
            case "Cart.delCart":
                return delCart(p);
            case "Cart.addCartByOrder":
                return cartByOrder(p);
            case "Cart.getListWithGroup":
                return groupTip(p);
            // fee
            case "fee.getFeeList":
                return feeList(p);
            case "fee.feeApply":
                return feeApply(p);
            // ForceUpdate
            case "ForceUpdate.updateAPP":
                return update(p);
            default:
                throw new ApiError(404, "未知接口：" + action);
        }
    }

    // ---- accounts

    private Object vcode(Map<String, String> p) {
        String mobile = mobile(p);
        String type = empty(p.get("type")) ? "r" : p.get("type");
        boolean known = userByMobile(mobile) != null;
        if ("r".equals(type) && known) {
            throw new ApiError(201, "该手机号已注册");
        }
        if ("p".equals(type) && !known) {
            throw new ApiError(201, "该手机号未注册");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        vcodes.put(mobile, code);
        System.out.println("ShopServer: 验证码 " + mobile + " -> " + code);
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        okMessage = "验证码已发送";
        return r;
    }

    private void checkVcode(String mobile, Map<String, String> p) {
        String vcode = req(p, "vcode");
        if (!vcode.equals(vcodes.get(mobile))) {
            throw new ApiError(201, "验证码错误");
        }
        vcodes.remove(mobile);
    }

    private Object login(Map<String, String> p) {
        String mobile = req(p, "mobile");
        String password = req(p, "password");
        JsonObject u = userByMobile(mobile);
        if (u != null && empty(s(u, "password"))) {
            throw new ApiError(201, "请先通过忘记密码设置登录密码");
        }
        if (u == null || !password.equalsIgnoreCase(s(u, "password"))) {
            throw new ApiError(201, "手机号或密码错误");
        }
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, s(u, "userid"));
        JsonObject r = new JsonObject();
        r.addProperty("token", token);
        r.addProperty("userid", s(u, "userid"));
        okMessage = "登录成功";
        return r;
    }

    private Object register(Map<String, String> p) {
        String mobile = mobile(p);
        if (userByMobile(mobile) != null) {
            throw new ApiError(201, "该手机号已注册");
        }
        JsonObject store = storeFields(p, new JsonObject());
        store.addProperty("storequ", s(p, "storequ"));
        checkVcode(mobile, p);
        JsonObject u = new JsonObject();
        u.addProperty("userid", next());
        u.addProperty("mobile", mobile);
        u.addProperty("password", "");
        u.addProperty("head", "");
        u.addProperty("invitation", s(p, "invitation"));
        u.add("store", store);
        u.addProperty("lack", 0);
        u.addProperty("superfluous", 0);
        arr(db, "users").add(u);
        okMessage = "申请成功";
        return null;
    }

    private Object modifyPwd(Map<String, String> p) {
        String mobile = mobile(p);
        String password = req(p, "password");
        if (!password.matches("[0-9a-fA-F]{32}")) {
            throw new ApiError(400, "密码格式错误");
        }
        JsonObject u = userByMobile(mobile);
        if (u == null) {
            throw new ApiError(201, "该手机号未注册");
        }
        checkVcode(mobile, p);
        u.addProperty("password", password.toLowerCase(Locale.US));
        okMessage = "密码修改成功";
        return null;
    }

    private Object updateMemberInfo(Map<String, String> p) {
        JsonObject u = auth(p);
        storeFields(p, u.getAsJsonObject("store"));
        okMessage = "修改成功";
        return null;
    }

    /** The store fields of register and updateMemberInfo; storelocation is "lat,lng". */
    private JsonObject storeFields(Map<String, String> p, JsonObject store) {
        for (String k : new String[]{"storeownername", "storename", "storesize", "storearea", "storeaddress"}) {
            store.addProperty(k, req(p, k));
        }
        store.addProperty("storeownercode", s(p, "storeownercode"));
        String[] loc = s(p, "storelocation").split(",");
        if (loc.length == 2) {
            try {
                Double.parseDouble(loc[0]);
                Double.parseDouble(loc[1]);
                store.addProperty("lat", loc[0].trim());
                store.addProperty("lng", loc[1].trim());
            } catch (NumberFormatException e) {
                // "null,null" when no place was picked: the old position stays
            }
        }
        return store;
    }

    private Object upload(JsonObject u, Map<String, byte[]> files, boolean head) {
        byte[] img = files.get("file");
        if (img == null && !files.isEmpty()) {
            img = files.values().iterator().next();
        }
        if (img == null || img.length == 0) {
            throw new ApiError(400, "缺少参数：file");
        }
        String path = "/img/upload/" + next() + ".png";
        uploads.put(path, img);
        if (head) {
            u.addProperty("head", base + path);
        }
        JsonObject r = new JsonObject();
        r.addProperty("imgurl", base + path);
        okMessage = "上传成功";
        return r;
    }

    private JsonObject userWire(JsonObject u) {
        JsonObject st = u.getAsJsonObject("store");
        JsonObject sotre = new JsonObject();
        for (String k : new String[]{"storename", "storeownername", "storeownercode", "storesize", "storearea", "storeaddress", "lat", "lng"}) {
            sotre.addProperty(k, s(st, k));
        }
        JsonObject info = new JsonObject();
        info.addProperty("userid", s(u, "userid"));
        info.addProperty("mobile", s(u, "mobile"));
        info.addProperty("head", s(u, "head"));
        JsonObject r = new JsonObject();
        r.add("sotre", sotre);
        r.add("userinfo", info);
        r.add("fundsinfo", funds(u));
        return r;
    }

    /** red: the usable red packets; lack: 应付款 (added to the next order); superfluous: 缺货款 (taken off it). */
    private JsonObject funds(JsonObject u) {
        JsonObject f = new JsonObject();
        double red = 0;
        for (JsonObject rp : reds(u)) {
            if (redState(rp) == 0) {
                red += d(rp, "redprice");
            }
        }
        f.addProperty("red", r2(red));
        f.addProperty("lack", r2(d(u, "lack")));
        f.addProperty("superfluous", r2(d(u, "superfluous")));
        return f;
    }

    private Object monthly(JsonObject u) {
        String month = now().substring(0, 7);
        double sum = 0;
        for (JsonObject o : orders(u)) {
            if (s(o, "orderdate").startsWith(month) && i(o, "orderstate") != -1) {
                sum += orderPrice(o);
            }
        }
        JsonObject r = db.getAsJsonObject("monthly").deepCopy();
        r.addProperty("order_amount", money(sum));
        return r;
    }

    private Object postpinion(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject f = new JsonObject();
        f.addProperty("userid", s(u, "userid"));
        f.addProperty("content", req(p, "content"));
        f.addProperty("images", s(p, "images"));
        f.addProperty("time", now());
        arr(db, "feedbacks").add(f);
        okMessage = "反馈成功";
        return null;
    }

    private Object agreement() {
        JsonObject r = new JsonObject();
        r.addProperty("url", base + "/agreement.html");
        return r;
    }

    private Object update(Map<String, String> p) {
        String mine = req(p, "user_version");
        JsonObject app = db.getAsJsonObject("app");
        if (compareVersions(mine, s(app, "clientVersion")) >= 0) {
            throw new ApiError(3, "已是最新版本");
        }
        return app;
    }

    // ---- goods

    private JsonObject home() {
        JsonObject r = new JsonObject();
        JsonArray zones = new JsonArray();
        for (JsonObject z : list(db, "buygets")) {
            JsonObject w = new JsonObject();
            for (String k : new String[]{"id", "image", "desc_home", "desc_list"}) {
                w.addProperty(k, s(z, k));
            }
            zones.add(w);
        }
        r.add("buyget", zones);
        for (String[] h : HOME) {
            JsonArray a = new JsonArray();
            for (JsonObject g : list(db, "goods")) {
                if (h[1].equals(s(g, "itemactivitytype")) && a.size() < 6) {
                    a.add(goodsWire(g));
                }
            }
            r.add(h[0], a);
        }
        JsonArray combined = new JsonArray();
        for (JsonObject c : list(db, "combos")) {
            combined.add(comboWire(c));
        }
        r.add("combined", combined);
        return r;
    }

    private Object goodsList(Map<String, String> p) {
        String type = s(p, "activitytype");
        if ("combined".equals(type)) {
            List<JsonElement> all = new ArrayList<>();
            for (JsonObject c : list(db, "combos")) {
                all.add(comboWire(c));
            }
            return page(all, p);
        }
        JsonObject zone = "buyget".equals(type) ? byId(db, "buygets", "id", req(p, "activitypid")) : null;
        if (!type.isEmpty() && !"buyget".equals(type) && !type.startsWith("coudan") && !ACTIVITY.containsKey(type)) {
            throw new ApiError(400, "参数错误：activitytype");
        }
        String showtype = s(p, "showtype");
        if (!showtype.isEmpty() && !SHOW.containsKey(showtype)) {
            throw new ApiError(400, "参数错误：showtype");
        }
        JsonObject u = tokens.containsKey(p.get("token")) ? user(tokens.get(p.get("token"))) : null;
        Set<String> inCart = new HashSet<>();
        if (u != null) {
            for (JsonObject line : list(u, "cart")) {
                inCart.add(s(line, "goodsId"));
            }
        }
        String keyword = s(p, "keyword");
        String code = first(p, "code", "itemcode", "barcode");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : list(db, "goods")) {
            String at = s(g, "itemactivitytype");
            if (!matches(p, g, "level1") || !matches(p, g, "level2") || !matches(p, g, "level3")
                    || !keyword.isEmpty() && !s(g, "itemname").contains(keyword) && !keyword.equals(s(g, "itemcode"))
                    || !code.isEmpty() && !code.equals(s(g, "itemcode"))
                    || ACTIVITY.containsKey(type) && !ACTIVITY.get(type).equals(at)
                    || zone != null && !contains(zone.getAsJsonArray("goods"), s(g, "itemid"))
                    || type.startsWith("coudan") && (i(g, "itemstock") <= 0 || inCart.contains(s(g, "itemid")))
                    || !showtype.isEmpty() && !SHOW.get(showtype).contains(at)
                    || !empty(p.get("memberbonusid")) && PROMO.contains(at)) {
                continue;
            }
            found.add(g);
        }
        sortGoods(found, s(p, "order"), !"0".equals(s(p, "desc")), type.startsWith("coudan"));
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject g : found) {
            all.add(goodsWire(g));
        }
        return page(all, p);
    }

    /** order: 0 销量, 1/4 最新, 3 价格, 2/5 人气; desc "0" ascending, else descending. */
    private void sortGoods(List<JsonObject> goods, String order, boolean desc, boolean cheapFirst) {
        final String key;
        switch (cheapFirst ? "3" : order) {
            case "0":
                key = "sales";
                break;
            case "1":
            case "4":
                key = "addtime";
                break;
            case "3":
                key = "price";
                break;
            case "2":
            case "5":
                key = "views";
                break;
            default:
                return;
        }
        Comparator<JsonObject> c = new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                if ("addtime".equals(key)) {
                    return s(a, key).compareTo(s(b, key));
                }
                return Double.compare(sortValue(a, key), sortValue(b, key));
            }
        };
        Collections.sort(goods, desc && !cheapFirst ? Collections.reverseOrder(c) : c);
    }

    private double sortValue(JsonObject g, String key) {
        return "price".equals(key) ? d(small(g), "newprice") : d(g, key);
    }

    private Object article(Map<String, String> p) {
        JsonObject g;
        if (!empty(p.get("itemid"))) {
            g = byId(db, "goods", "itemid", p.get("itemid"));
        } else {
            String code = first(p, "code", "itemcode", "barcode");
            if (code.isEmpty()) {
                throw new ApiError(400, "缺少参数：itemid");
            }
            g = null;
            for (JsonObject x : list(db, "goods")) {
                if (code.equals(s(x, "itemcode"))) {
                    g = x;
                }
            }
            if (g == null) {
                throw new ApiError(404, "没有找到该条码的商品");
            }
        }
        g.addProperty("views", i(g, "views") + 1);
        return goodsWire(g);
    }

    private Object recommend(Map<String, String> p) {
        JsonObject g = byId(db, "goods", "itemid", req(p, "itemid"));
        List<JsonObject> same = new ArrayList<>();
        for (String level : new String[]{"level2", "level1"}) {
            for (JsonObject x : list(db, "goods")) {
                if (x != g && !same.contains(x) && s(x, level).equals(s(g, level)) && same.size() < 6) {
                    same.add(x);
                }
            }
        }
        JsonArray r = new JsonArray();
        for (JsonObject x : same) {
            JsonObject w = new JsonObject();
            w.add("iteminfo", goodsWire(x).get("iteminfo"));
            w.add("standards", small(x).deepCopy());
            r.add(w);
        }
        return r;
    }

    private Object searchNear(Map<String, String> p) {
        String keyword = s(p, "keyword");
        JsonArray r = new JsonArray();
        for (JsonObject g : list(db, "goods")) {
            if (!keyword.isEmpty() && s(g, "itemname").contains(keyword) && r.size() < 10) {
                r.add(s(g, "itemname"));
            }
        }
        return r;
    }

    private Object history(Map<String, String> p) {
        JsonObject u = auth(p);
        Set<String> ids = new LinkedHashSet<>();
        List<JsonObject> orders = orders(u);
        Collections.reverse(orders);
        for (JsonObject o : orders) {
            if (i(o, "orderstate") != -1) {
                for (JsonObject line : list(o, "lines")) {
                    ids.add(s(line, "itemid"));
                }
            }
        }
        List<JsonElement> all = new ArrayList<>();
        for (String id : ids) {
            all.add(goodsWire(byId(db, "goods", "itemid", id)));
        }
        return page(all, p);
    }

    private Object favorites(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonArray ids = jsonArray(p, "itemids");
        u.add("favorites", ids);
        JsonArray r = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject g = find(db, "goods", "itemid", id.getAsString());
            if (g != null) {
                r.add(goodsWire(g));
            }
        }
        return r;
    }

    /** For each level1 id, how many goods of the kind the user has not looked at yet. */
    private Object goodsStatus(JsonObject u) {
        JsonObject r = new JsonObject();
        for (String kind : new String[]{"news", "best", "promote"}) {
            JsonObject counts = new JsonObject();
            JsonArray seen = arr(obj(u, "viewed"), kind);
            for (JsonObject level : list(db, "levels")) {
                int n = 0;
                for (JsonObject g : list(db, "goods")) {
                    if (s(g, "level1").equals(s(level, "levelid")) && SHOW.get(kind).contains(s(g, "itemactivitytype"))
                            && !contains(seen, s(g, "itemid"))) {
                        n++;
                    }
                }
                counts.addProperty(s(level, "levelid"), String.valueOf(n));
            }
            r.add(kind, counts);
        }
        return r;
    }

    private Object viewGoods(Map<String, String> p) {
        JsonObject u = auth(p);
        String kind = req(p, "type");
        if (!Arrays.asList("news", "best", "promote").contains(kind)) {
            throw new ApiError(400, "参数错误：type");
        }
        String level = req(p, "category_id");
        JsonArray seen = arr(obj(u, "viewed"), kind);
        for (JsonObject g : list(db, "goods")) {
            if (s(g, "level1").equals(level) && SHOW.get(kind).contains(s(g, "itemactivitytype")) && !contains(seen, s(g, "itemid"))) {
                seen.add(s(g, "itemid"));
            }
        }
        return null;
    }

    private JsonObject goodsWire(JsonObject g) {
        JsonObject info = new JsonObject();
        for (String k : new String[]{"itemid", "itemname", "itemimage", "itemself", "itemcanback", "itemstock", "itemcode",
                "t_specification", "itemactivitytype", "activityinfo"}) {
            if (g.has(k)) {
                info.add(k, g.get(k).deepCopy());
            }
        }
        JsonObject w = new JsonObject();
        w.add("iteminfo", info);
        w.addProperty("reddesc", s(g, "reddesc"));
        for (String k : new String[]{"standards", "restrict", "max", "min", "handsels"}) {
            if (g.has(k)) {
                w.add(k, g.get(k).deepCopy());
            }
        }
        return w;
    }

    /** A combo with its items: each item at its combo price (activityinfo), totals computed. */
    private JsonObject comboWire(JsonObject c) {
        JsonObject w = new JsonObject();
        for (String k : new String[]{"activityid", "good_code", "sort_num", "is_show", "combined_name", "type", "start_time", "end_time"}) {
            w.addProperty(k, s(c, k));
        }
        double original = 0;
        JsonArray items = new JsonArray();
        for (JsonObject ci : list(c, "items")) {
            JsonObject g = byId(db, "goods", "itemid", s(ci, "itemid"));
            JsonObject gw = goodsWire(g);
            JsonObject act = new JsonObject();
            act.addProperty("original_price", s(small(g), "newprice"));
            act.addProperty("current_price", s(ci, "price"));
            act.addProperty("num", i(ci, "num"));
            act.addProperty("specification", s(small(g), "unit"));
            act.addProperty("start_time", s(c, "start_time"));
            act.addProperty("end_time", s(c, "end_time"));
            JsonObject item = new JsonObject();
            item.add("activityinfo", act);
            item.add("iteminfo", gw.get("iteminfo"));
            for (String k : new String[]{"standards", "restrict", "max", "min"}) {
                if (gw.has(k)) {
                    item.add(k, gw.get(k));
                }
            }
            items.add(item);
            original += d(small(g), "newprice") * i(ci, "num");
        }
        w.addProperty("original_price", money(original));
        w.addProperty("current_price", money(comboPrice(c)));
        w.add("itemlist", items);
        w.addProperty("number", 1);
        return w;
    }

    private double comboPrice(JsonObject c) {
        double sum = 0;
        for (JsonObject ci : list(c, "items")) {
            sum += d(ci, "price") * i(ci, "num");
        }
        return r2(sum);
    }

    private static JsonObject small(JsonObject g) {
        return g.getAsJsonObject("standards").getAsJsonObject("small");
    }

    /** The unit of the goods with this id (small or big), null if it has none such. */
    private static JsonObject standard(JsonObject g, String standardid) {
        for (String k : new String[]{"small", "big"}) {
            JsonObject st = obj(g.getAsJsonObject("standards"), k, false);
            if (st != null && s(st, "standardid").equals(standardid)) {
                return st;
            }
        }
        return null;
    }

    /** How many small units one of this unit holds. */
    private static int factor(JsonObject g, String standardid) {
        JsonObject big = obj(g.getAsJsonObject("standards"), "big", false);
        return big != null && s(big, "standardid").equals(standardid) ? Math.max(1, i(g.getAsJsonObject("standards"), "number")) : 1;
    }

    /** Why this quantity of this unit can not be bought (limits, 限购, stock), or null. */
    private String quantityProblem(JsonObject g, String standardid, double number) {
        double units = number * factor(g, standardid);
        int max = g.has("max") ? i(g.getAsJsonObject("max"), "count") : 0;
        int min = g.has("min") ? i(g.getAsJsonObject("min"), "count") : 0;
        if (max > 0 && units > max) {
            return "此商品单次购买数量不能超过" + max;
        }
        if (min > 0 && units < min) {
            return "此商品单次购买数量不能低于" + min;
        }
        if (g.has("restrict") && s(g.getAsJsonObject("restrict"), "stoptime").compareTo(now()) > 0) {
            for (JsonObject m : list(g.getAsJsonObject("restrict"), "max")) {
                if (s(m, "standardid").equals(standardid) && i(m, "count") > 0 && number > i(m, "count")) {
                    return "此商品限购" + i(m, "count") + s(standard(g, standardid), "unit");
                }
            }
        }
        if (units > i(g, "itemstock")) {
            return "库存不足，无法加入购物车";
        }
        return null;
    }

    // ---- cart

    private Object updateCart(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject g = byId(db, "goods", "itemid", req(p, "goodsId"));
        String unit = req(p, "unitId");
        if (standard(g, unit) == null) {
            throw new ApiError(400, "参数错误：unitId");
        }
        double number = positive(p, "number");
        String problem = quantityProblem(g, unit, number);
        if (problem != null) {
            throw new ApiError(201, problem);
        }
        JsonObject line = null;
        for (JsonObject l : list(u, "cart")) {
            if (s(l, "goodsId").equals(s(g, "itemid"))) {
                line = l;
            }
        }
        if (line == null) {
            line = newLine(u);
            line.addProperty("goodsId", s(g, "itemid"));
            line.addProperty("activityid", "0");
        }
        line.addProperty("unitId", unit);
        line.addProperty("number", number);
        line.addProperty("isSelect", "0".equals(p.get("isSelect")) ? 0 : 1);
        JsonObject r = new JsonObject();
        r.addProperty("id", s(line, "id"));
        return r;
    }

    /**
     * addCart: a combo with the number it is to have in the cart. The app sends the total
     * (MyApplication.addGoods sums the same combo already in the cart; the cart screen sends the
     * edited number), so the number replaces the one of the same combo already in the cart.
     */
    private Object addCombo(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject c = byId(db, "combos", "activityid", req(p, "activityId"));
        double number = positive(p, "number");
        JsonObject line = null;
        for (JsonObject l : list(u, "cart")) {
            if (s(l, "activityid").equals(s(c, "activityid"))) {
                line = l;
            }
        }
        double total = number;
        for (JsonObject ci : list(c, "items")) {
            if (total * i(ci, "num") > i(byId(db, "goods", "itemid", s(ci, "itemid")), "itemstock")) {
                throw new ApiError(201, "库存不足，无法加入购物车");
            }
        }
        if (line == null) {
            line = newLine(u);
            line.addProperty("activityid", s(c, "activityid"));
        }
        line.addProperty("number", total);
        line.addProperty("isSelect", "0".equals(p.get("isSelect")) ? 0 : 1);
        JsonObject r = new JsonObject();
        r.addProperty("id", s(line, "id"));
        okMessage = "添加成功";
        return r;
    }

    private JsonObject newLine(JsonObject u) {
        JsonObject line = new JsonObject();
        line.addProperty("id", next());
        arr(u, "cart").add(line);
        return line;
    }

    private static boolean isCombo(JsonObject line) {
        return !empty(s(line, "activityid")) && !"0".equals(s(line, "activityid"));
    }

    private Object cartList(JsonObject u) {
        JsonArray goods = new JsonArray();
        for (JsonObject line : list(u, "cart")) {
            JsonObject w;
            if (isCombo(line)) {
                w = comboWire(byId(db, "combos", "activityid", s(line, "activityid")));
            } else {
                JsonObject g = byId(db, "goods", "itemid", s(line, "goodsId"));
                w = goodsWire(g);
                w.addProperty("goodsId", s(line, "goodsId"));
                w.addProperty("unitId", s(line, "unitId"));
                w.addProperty("activityid", "0");
            }
            w.addProperty("id", s(line, "id"));
            w.addProperty("isSelect", i(line, "isSelect"));
            w.addProperty("number", d(line, "number"));
            goods.add(w);
        }
        List<String> tips = new ArrayList<>();
        for (JsonObject z : list(db, "buygets")) {
            if (zoneAmount(u, z) > 0) {
                tips.add(zoneTip(u, z));
            }
        }
        JsonObject r = new JsonObject();
        r.add("goodslist", goods);
        r.addProperty("promotioninfo", String.join("；", tips));
        return r;
    }

    /** What the checked cart lines of the zone's goods come to. */
    private double zoneAmount(JsonObject u, JsonObject zone) {
        double sum = 0;
        for (JsonObject line : list(u, "cart")) {
            if (!isCombo(line) && i(line, "isSelect") == 1 && contains(zone.getAsJsonArray("goods"), s(line, "goodsId"))) {
                JsonObject g = byId(db, "goods", "itemid", s(line, "goodsId"));
                sum += d(standard(g, s(line, "unitId")), "newprice") * d(line, "number");
            }
        }
        return r2(sum);
    }

    private String zoneTip(JsonObject u, JsonObject zone) {
        double amount = zoneAmount(u, zone);
        double full = d(zone, "full");
        if (amount >= full) {
            return s(zone, "desc_home") + "：已购" + money(amount) + "元，满" + money(full) + "元可获赠" + s(zone, "gift");
        }
        return s(zone, "desc_home") + "：已购" + money(amount) + "元，再购" + money(full - amount) + "元即可获赠" + s(zone, "gift");
    }

    private Object groupTip(Map<String, String> p) {
        JsonObject u = auth(p);
        return zoneTip(u, byId(db, "buygets", "id", req(p, "aid")));
    }

    private Object checkCart(Map<String, String> p) {
        JsonObject u = auth(p);
        String select = req(p, "isSelect");
        if (!"0".equals(select) && !"1".equals(select)) {
            throw new ApiError(400, "参数错误：isSelect");
        }
        List<String> ids = empty(p.get("cidlist")) ? null : Arrays.asList(p.get("cidlist").split(","));
        for (JsonObject line : list(u, "cart")) {
            if (ids == null || ids.contains(s(line, "id"))) {
                line.addProperty("isSelect", Integer.parseInt(select));
            }
        }
        return null;
    }

    private Object delCart(Map<String, String> p) {
        JsonObject u = auth(p);
        List<String> ids = Arrays.asList(req(p, "cidlist").split(","));
        JsonArray keep = new JsonArray();
        for (JsonObject line : list(u, "cart")) {
            if (!ids.contains(s(line, "id"))) {
                keep.add(line);
            }
        }
        u.add("cart", keep);
        okMessage = "删除成功";
        return null;
    }

    /** 再次购买: the order's goods and combos go back into the cart; what is sold out is left out. */
    private Object cartByOrder(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject o = userOrder(u, req(p, "orderid"));
        int added = 0;
        for (JsonObject combo : list(o, "combos")) {
            try {
                Map<String, String> q = new HashMap<>();
                q.put("token", p.get("token"));
                q.put("activityId", s(combo, "activityid"));
                q.put("number", s(combo, "number"));
                addCombo(q);
                added++;
            } catch (ApiError e) {
                // sold out or gone: skipped
            }
        }
        for (JsonObject line : list(o, "lines")) {
            if (!empty(s(line, "activityid"))) {
                continue;
            }
            JsonObject g = byId(db, "goods", "itemid", s(line, "itemid"));
            double number = d(line, "count");
            for (JsonObject l : list(u, "cart")) {
                if (s(l, "goodsId").equals(s(g, "itemid"))) {
                    number += d(l, "number") * factor(g, s(l, "unitId")) / factor(g, s(line, "standardid"));
                }
            }
            if (quantityProblem(g, s(line, "standardid"), number) == null) {
                Map<String, String> q = new HashMap<>();
                q.put("token", p.get("token"));
                q.put("goodsId", s(g, "itemid"));
                q.put("unitId", s(line, "standardid"));
                q.put("number", String.valueOf(number));
                updateCart(q);
                added++;
            }
        }
        if (added == 0) {
            throw new ApiError(201, "订单中的商品已售罄");
        }
        okMessage = "添加购物车成功";
        return null;
    }

    // ---- orders

    /** getOrderid: a draft order from the posted cart items (Item: itemid, standardid, count, activityid). */
    private Object makeOrder(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonArray items = jsonArray(p, "items");
        if (items.size() == 0) {
            throw new ApiError(400, "请选择商品");
        }
        JsonArray lines = new JsonArray();
        JsonArray combos = new JsonArray();
        Set<String> bad = new LinkedHashSet<>();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            double count = d(it, "count");
            if (count <= 0) {
                throw new ApiError(400, "参数错误：count");
            }
            String aid = s(it, "activityid");
            if (!aid.isEmpty() && !"0".equals(aid)) {
                JsonObject c = find(db, "combos", "activityid", aid);
                if (c == null) {
                    bad.add(aid);
                    continue;
                }
                JsonObject combo = new JsonObject();
                combo.addProperty("activityid", aid);
                combo.addProperty("number", count);
                combos.add(combo);
                for (JsonObject ci : list(c, "items")) {
                    JsonObject g = byId(db, "goods", "itemid", s(ci, "itemid"));
                    lines.add(line(s(ci, "itemid"), s(small(g), "standardid"), count * i(ci, "num"), d(ci, "price"), aid));
                }
            } else {
                JsonObject g = find(db, "goods", "itemid", s(it, "itemid"));
                String sid = s(it, "standardid");
                if (g == null || standard(g, sid) == null || quantityProblem(g, sid, count) != null) {
                    bad.add(s(it, "itemid"));
                    continue;
                }
                lines.add(line(s(g, "itemid"), sid, count, d(standard(g, sid), "newprice"), null));
            }
        }
        bad.addAll(shortOf(lines));
        if (!bad.isEmpty()) {
            JsonArray ids = new JsonArray();
            for (String id : bad) {
                ids.add(id);
            }
            throw new ApiError(201, "部分商品库存不足或已下架，已为您取消勾选", ids);
        }
        // one draft per user: an older unconfirmed one is dropped
        JsonArray keep = new JsonArray();
        for (JsonObject o : list(db, "orders")) {
            if (!(s(o, "userid").equals(s(u, "userid")) && !o.get("confirmed").getAsBoolean())) {
                keep.add(o);
            }
        }
        db.add("orders", keep);
        JsonObject o = new JsonObject();
        String id = next();
        o.addProperty("orderid", id);
        o.addProperty("userid", s(u, "userid"));
        o.addProperty("ordercode", "SO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        o.addProperty("orderdate", now());
        o.addProperty("orderstate", 0);
        o.addProperty("cancelable", 1);
        o.addProperty("confirmed", false);
        o.addProperty("ordermessage", "");
        o.add("lines", lines);
        o.add("combos", combos);
        double total = orderPrice(o);
        o.addProperty("redprice", r2(nonPromo(o) * d(db.getAsJsonObject("rates"), "redrate")));
        o.addProperty("redused", 0);
        o.addProperty("lackprice", r2(d(u, "lack")));
        o.addProperty("superfluousprice", r2(Math.min(d(u, "superfluous"), total)));
        double gifts = 0;
        for (JsonObject z : list(db, "buygets")) {
            double sum = 0;
            for (JsonObject l : list(o, "lines")) {
                if (contains(z.getAsJsonArray("goods"), s(l, "itemid"))) {
                    sum += d(l, "count") * d(l, "price");
                }
            }
            if (sum >= d(z, "full")) {
                gifts += d(z, "giftprice");
            }
        }
        o.addProperty("buygetprice", r2(gifts));
        String date = empty(p.get("senddate")) ? day(1) : p.get("senddate");
        o.addProperty("sendinfo", "送货日期：" + date + (empty(p.get("sendtime")) ? "" : " " + p.get("sendtime")));
        o.addProperty("iscomplain", 0);
        o.addProperty("car_username", "");
        o.addProperty("car_userphone", "");
        arr(db, "orders").add(o);
        return orderDetail(o);
    }

    private static JsonObject line(String itemid, String standardid, double count, double price, String activityid) {
        JsonObject l = new JsonObject();
        l.addProperty("itemid", itemid);
        l.addProperty("standardid", standardid);
        l.addProperty("count", count);
        l.addProperty("price", price);
        if (activityid != null) {
            l.addProperty("activityid", activityid);
        }
        return l;
    }

    /** Ids of goods (and of the combos holding them) whose stock does not cover these lines. */
    private Set<String> shortOf(JsonArray lines) {
        Map<String, Double> need = new HashMap<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            JsonObject g = byId(db, "goods", "itemid", s(l, "itemid"));
            Double before = need.get(s(l, "itemid"));
            need.put(s(l, "itemid"), (before == null ? 0 : before) + d(l, "count") * factor(g, s(l, "standardid")));
        }
        Set<String> bad = new LinkedHashSet<>();
        for (JsonElement e : lines) {
            JsonObject l = e.getAsJsonObject();
            if (need.get(s(l, "itemid")) > i(byId(db, "goods", "itemid", s(l, "itemid")), "itemstock")) {
                bad.add(empty(s(l, "activityid")) ? s(l, "itemid") : s(l, "activityid"));
            }
        }
        return bad;
    }

    private Object confirmOrder(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject o = find(db, "orders", "orderid", req(p, "orderid"));
        if (o == null || !s(o, "userid").equals(s(u, "userid"))) {
            throw new ApiError(404, "订单不存在");
        }
        if (o.get("confirmed").getAsBoolean()) {
            throw new ApiError(201, "订单已提交，请勿重复提交");
        }
        Set<String> bad = shortOf(o.getAsJsonArray("lines"));
        if (!bad.isEmpty()) {
            JsonArray ids = new JsonArray();
            for (String id : bad) {
                ids.add(id);
            }
            throw new ApiError(201, "部分商品库存不足，请返回购物车修改", ids);
        }
        List<JsonObject> chosen = new ArrayList<>();
        double red = 0;
        if (!empty(p.get("red"))) {
            for (JsonElement id : jsonArray(p, "red")) {
                JsonObject rp = find(db, "redpackets", "redid", id.getAsString());
                if (rp == null || !s(rp, "userid").equals(s(u, "userid")) || redState(rp) != 0 || chosen.contains(rp)) {
                    throw new ApiError(201, "红包不可用：" + id.getAsString());
                }
                chosen.add(rp);
                red += d(rp, "redprice");
            }
        }
        for (JsonObject l : list(o, "lines")) {
            JsonObject g = byId(db, "goods", "itemid", s(l, "itemid"));
            double units = d(l, "count") * factor(g, s(l, "standardid"));
            g.addProperty("itemstock", (int) Math.round(i(g, "itemstock") - units));
            g.addProperty("sales", (int) Math.round(i(g, "sales") + units));
        }
        for (JsonObject rp : chosen) {
            rp.addProperty("used", true);
            rp.addProperty("usedorder", s(o, "orderid"));
        }
        o.addProperty("redused", r2(Math.min(red, d(o, "redprice"))));
        o.addProperty("ordermessage", s(p, "message"));
        o.addProperty("orderdate", now());
        o.addProperty("confirmed", true);
        u.addProperty("lack", r2(d(u, "lack") - d(o, "lackprice")));
        u.addProperty("superfluous", r2(d(u, "superfluous") - d(o, "superfluousprice")));
        double getred = r2(nonPromo(o) * d(db.getAsJsonObject("rates"), "giverate"));
        o.addProperty("getredprice", getred);
        JsonObject msg = new JsonObject();
        msg.addProperty("messageid", next());
        msg.addProperty("messagetype", 2);
        msg.addProperty("messagetitle", "订单已提交");
        msg.addProperty("messagecontent", "您的订单" + s(o, "ordercode") + "已提交，" + s(o, "sendinfo"));
        msg.addProperty("messagetime", now());
        msg.addProperty("userid", s(u, "userid"));
        arr(db, "messages").add(msg);
        JsonObject r = new JsonObject();
        r.addProperty("orderid", s(o, "orderid"));
        r.add("fundsinfo", funds(u));
        if (getred > 0) {
            r.addProperty("getredprice", money(getred));
        }
        okMessage = "下单成功";
        return r;
    }

    private Object cancelOrder(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject o = userOrder(u, req(p, "orderid"));
        if (i(o, "orderstate") != 0 || i(o, "cancelable") != 1) {
            throw new ApiError(201, "订单当前状态不能取消");
        }
        for (JsonObject l : list(o, "lines")) {
            JsonObject g = byId(db, "goods", "itemid", s(l, "itemid"));
            double units = d(l, "count") * factor(g, s(l, "standardid"));
            g.addProperty("itemstock", (int) Math.round(i(g, "itemstock") + units));
            g.addProperty("sales", (int) Math.max(0, Math.round(i(g, "sales") - units)));
        }
        for (JsonObject rp : list(db, "redpackets")) {
            if (s(rp, "usedorder").equals(s(o, "orderid"))) {
                rp.addProperty("used", false);
                rp.remove("usedorder");
            }
        }
        u.addProperty("lack", r2(d(u, "lack") + d(o, "lackprice")));
        u.addProperty("superfluous", r2(d(u, "superfluous") + d(o, "superfluousprice")));
        o.addProperty("orderstate", -1);
        o.addProperty("cancelable", 0);
        okMessage = "订单已取消";
        return null;
    }

    private Object orderList(Map<String, String> p) {
        JsonObject u = auth(p);
        String sn = s(p, "orderSn");
        boolean delivered = "2".equals(p.get("shippingStatus")) || "1".equals(p.get("status")) && "1".equals(p.get("payStatus"));
        List<JsonObject> orders = orders(u);
        Collections.reverse(orders);
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject o : orders) {
            if (inDates(p, s(o, "orderdate")) && (sn.isEmpty() || s(o, "ordercode").contains(sn) || s(o, "orderid").equals(sn))
                    && (!delivered || i(o, "orderstate") == 5)) {
                all.add(orderSummary(o));
            }
        }
        return page(all, p);
    }

    private JsonObject orderSummary(JsonObject o) {
        JsonObject w = new JsonObject();
        for (String k : new String[]{"orderid", "orderdate", "ordercode", "car_username", "car_userphone"}) {
            w.addProperty(k, s(o, k));
        }
        w.addProperty("orderprice", orderPrice(o));
        w.addProperty("orderstate", i(o, "orderstate"));
        w.addProperty("orderitemcount", list(o, "lines").size());
        w.addProperty("iscomplain", i(o, "iscomplain"));
        return w;
    }

    private JsonObject orderDetail(JsonObject o) {
        JsonObject w = new JsonObject();
        for (String k : new String[]{"orderid", "orderdate", "ordercode", "ordermessage", "sendinfo"}) {
            w.addProperty(k, s(o, k));
        }
        JsonArray items = new JsonArray();
        for (JsonObject l : list(o, "lines")) {
            items.add(orderGoods(l));
        }
        w.add("items", items);
        double total = orderPrice(o);
        w.addProperty("orderprice", total);
        // a draft offers the most its red packets may take off; a confirmed order shows what they took
        w.addProperty("redprice", o.get("confirmed").getAsBoolean() ? d(o, "redused") : d(o, "redprice"));
        w.addProperty("lackprice", d(o, "lackprice"));
        w.addProperty("superfluousprice", d(o, "superfluousprice"));
        w.addProperty("endprice", r2(total - d(o, "redused") - d(o, "superfluousprice") + d(o, "lackprice")));
        w.addProperty("buygetprice", d(o, "buygetprice"));
        w.addProperty("orderitemcount", items.size());
        w.addProperty("orderstate", i(o, "orderstate"));
        w.addProperty("cancelable", i(o, "cancelable"));
        return w;
    }

    /** An order, return or lack line as OrderGoods: the ordered unit selected in standards. */
    private JsonObject orderGoods(JsonObject l) {
        JsonObject g = byId(db, "goods", "itemid", s(l, "itemid"));
        String sid = s(l, "standardid");
        JsonObject standards = g.getAsJsonObject("standards").deepCopy();
        for (String k : new String[]{"small", "big"}) {
            JsonObject st = obj(standards, k, false);
            if (st != null) {
                st.addProperty("isSelect", s(st, "standardid").equals(sid));
            }
        }
        JsonObject w = new JsonObject();
        w.add("iteminfo", goodsWire(g).get("iteminfo"));
        w.addProperty("count", d(l, "count"));
        w.addProperty("itemprice", d(l, "price"));
        w.addProperty("num", 0);
        w.add("standards", standards);
        w.add("standard", standard(g, sid) == null ? null : standard(g, sid).deepCopy());
        w.addProperty("standardid", sid);
        return w;
    }

    private double orderPrice(JsonObject o) {
        double sum = 0;
        for (JsonObject l : list(o, "lines")) {
            sum += d(l, "count") * d(l, "price");
        }
        return r2(sum);
    }

    /** The part of the order that red packets apply to: goods bought outside any promotion. */
    private double nonPromo(JsonObject o) {
        double sum = 0;
        for (JsonObject l : list(o, "lines")) {
            JsonObject g = byId(db, "goods", "itemid", s(l, "itemid"));
            if (empty(s(l, "activityid")) && !PROMO.contains(s(g, "itemactivitytype"))) {
                sum += d(l, "count") * d(l, "price");
            }
        }
        return sum;
    }

    private List<JsonObject> orders(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : list(db, "orders")) {
            if (s(o, "userid").equals(s(u, "userid")) && o.get("confirmed").getAsBoolean()) {
                r.add(o);
            }
        }
        Collections.sort(r, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(a, "orderdate").compareTo(s(b, "orderdate"));
            }
        });
        return r;
    }

    /** A confirmed order of this user (getOrderid's draft counts too, for its red packets). */
    private JsonObject userOrder(JsonObject u, String orderid) {
        JsonObject o = find(db, "orders", "orderid", orderid);
        if (o == null || !s(o, "userid").equals(s(u, "userid"))) {
            throw new ApiError(404, "订单不存在");
        }
        return o;
    }

    private Object complain(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject o = userOrder(u, req(p, "order_id"));
        String detail = req(p, "detail");
        if (i(o, "iscomplain") == 1) {
            throw new ApiError(201, "该订单已投诉");
        }
        o.addProperty("iscomplain", 1);
        JsonObject c = new JsonObject();
        c.addProperty("orderid", s(o, "orderid"));
        c.addProperty("userid", s(u, "userid"));
        c.addProperty("detail", detail);
        c.addProperty("remark", s(p, "remark"));
        c.addProperty("time", now());
        arr(db, "complaints").add(c);
        okMessage = "提交成功";
        return null;
    }

    // ---- returns and lack reports

    private Object backList(Map<String, String> p) {
        JsonObject u = auth(p);
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject b : mine(u, "backs", "backdate")) {
            if (inDates(p, s(b, "backdate"))) {
                JsonObject w = new JsonObject();
                for (String k : new String[]{"backid", "backcode", "backdate"}) {
                    w.addProperty(k, s(b, k));
                }
                w.addProperty("backitemscount", list(b, "lines").size());
                w.addProperty("backprice", linesPrice(b));
                all.add(w);
            }
        }
        return page(all, p);
    }

    private Object backDetail(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject b = find(db, "backs", "backid", req(p, "backid"));
        if (b == null || !s(b, "userid").equals(s(u, "userid"))) {
            throw new ApiError(404, "退货单不存在");
        }
        JsonObject w = new JsonObject();
        for (String k : new String[]{"backid", "backcode", "backdate"}) {
            w.addProperty(k, s(b, k));
        }
        w.addProperty("backprice", money(linesPrice(b)));
        JsonArray items = new JsonArray();
        for (JsonObject l : list(b, "lines")) {
            items.add(orderGoods(l));
        }
        w.add("items", items);
        return w;
    }

    private Object postLack(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject o = userOrder(u, req(p, "orderid"));
        if (i(o, "orderstate") != 5) {
            throw new ApiError(201, "订单未完成配送，不能申报少货");
        }
        JsonArray items = jsonArray(p, "items");
        if (items.size() == 0) {
            throw new ApiError(400, "缺货数量为0,不能提交");
        }
        JsonArray lines = new JsonArray();
        for (JsonElement e : items) {
            JsonObject it = e.getAsJsonObject();
            String itemid = s(it, "itemid");
            String sid = s(it, "standardid");
            double count = d(it, "count");
            JsonObject g = find(db, "goods", "itemid", itemid);
            if (g == null || standard(g, sid) == null || count <= 0) {
                throw new ApiError(400, "参数错误：items");
            }
            double ordered = 0;
            double unitPrice = -1;
            for (JsonObject l : list(o, "lines")) {
                if (s(l, "itemid").equals(itemid)) {
                    ordered += d(l, "count") * factor(g, s(l, "standardid"));
                    unitPrice = d(l, "price") / factor(g, s(l, "standardid"));
                }
            }
            if (unitPrice < 0) {
                throw new ApiError(400, "订单中没有该商品：" + itemid);
            }
            if (count * factor(g, sid) > ordered) {
                throw new ApiError(201, "少货数量不能超过订货数量");
            }
            lines.add(line(itemid, sid, count, r2(unitPrice * factor(g, sid)), null));
        }
        JsonObject lack = new JsonObject();
        String id = next();
        lack.addProperty("lackid", id);
        lack.addProperty("userid", s(u, "userid"));
        lack.addProperty("orderid", s(o, "orderid"));
        lack.addProperty("lackcode", "QH" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + id);
        lack.addProperty("lackdate", now());
        lack.addProperty("lackstate", 0);
        lack.add("lines", lines);
        arr(db, "lacks").add(lack);
        JsonObject r = new JsonObject();
        r.addProperty("lackid", id);
        okMessage = "提交成功";
        return r;
    }

    private Object lackList(Map<String, String> p) {
        JsonObject u = auth(p);
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject l : mine(u, "lacks", "lackdate")) {
            if (inDates(p, s(l, "lackdate"))) {
                JsonObject w = new JsonObject();
                for (String k : new String[]{"lackid", "lackdate", "lackcode"}) {
                    w.addProperty(k, s(l, k));
                }
                w.addProperty("lackprice", money(linesPrice(l)));
                w.addProperty("lackstate", i(l, "lackstate"));
                w.addProperty("lackitemscount", list(l, "lines").size());
                all.add(w);
            }
        }
        return page(all, p);
    }

    private Object lackDetail(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject l = find(db, "lacks", "lackid", req(p, "lackid"));
        if (l == null || !s(l, "userid").equals(s(u, "userid"))) {
            throw new ApiError(404, "少货单不存在");
        }
        JsonObject w = new JsonObject();
        for (String k : new String[]{"lackid", "lackdate", "lackcode"}) {
            w.addProperty(k, s(l, k));
        }
        w.addProperty("lackprice", money(linesPrice(l)));
        w.addProperty("lackstate", i(l, "lackstate"));
        JsonArray items = new JsonArray();
        for (JsonObject x : list(l, "lines")) {
            items.add(orderGoods(x));
        }
        w.add("items", items);
        w.add("order", orderSummary(byId(db, "orders", "orderid", s(l, "orderid"))));
        return w;
    }

    private double linesPrice(JsonObject o) {
        return orderPrice(o);
    }

    /** This user's records of a kind, newest first. */
    private List<JsonObject> mine(JsonObject u, String kind, final String dateKey) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject x : list(db, kind)) {
            if (s(x, "userid").equals(s(u, "userid"))) {
                r.add(x);
            }
        }
        Collections.sort(r, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, dateKey).compareTo(s(a, dateKey));
            }
        });
        return r;
    }

    // ---- red packets

    private List<JsonObject> reds(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject rp : list(db, "redpackets")) {
            if (s(rp, "userid").equals(s(u, "userid"))) {
                r.add(rp);
            }
        }
        return r;
    }

    /** 0 usable, 1 used, 2 expired (reddate before today). */
    private static int redState(JsonObject rp) {
        if (rp.has("used") && rp.get("used").getAsBoolean()) {
            return 1;
        }
        return s(rp, "reddate").compareTo(day(0)) < 0 ? 2 : 0;
    }

    private Object redList(Map<String, String> p) {
        JsonObject u = auth(p);
        String state = empty(p.get("redstate")) ? "0" : p.get("redstate");
        if (!Arrays.asList("0", "1", "2").contains(state)) {
            throw new ApiError(400, "参数错误：redstate");
        }
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject rp : reds(u)) {
            if (redState(rp) == Integer.parseInt(state)) {
                JsonObject w = new JsonObject();
                for (String k : new String[]{"redid", "reddate", "redtitle", "reddetail"}) {
                    w.addProperty(k, s(rp, k));
                }
                w.addProperty("redprice", d(rp, "redprice"));
                if (rp.has("redsubs")) {
                    w.add("redsubs", rp.get("redsubs").deepCopy());
                }
                all.add(w);
            }
        }
        return page(all, p);
    }

    private Object redInfo(JsonObject u) {
        double[] sums = new double[3];
        for (JsonObject rp : reds(u)) {
            sums[redState(rp)] += d(rp, "redprice");
        }
        JsonObject r = new JsonObject();
        r.addProperty("red", r2(sums[0]));
        r.addProperty("redused", r2(sums[1]));
        r.addProperty("redfail", r2(sums[2]));
        return r;
    }

    /** getorderreslist: the user's usable red packets for this order, biggest first. */
    private Object usableReds(Map<String, String> p) {
        JsonObject u = auth(p);
        userOrder(u, req(p, "orderid"));
        List<JsonObject> usable = new ArrayList<>();
        for (JsonObject rp : reds(u)) {
            if (redState(rp) == 0) {
                usable.add(rp);
            }
        }
        Collections.sort(usable, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(d(b, "redprice"), d(a, "redprice"));
            }
        });
        JsonArray r = new JsonArray();
        for (JsonObject rp : usable) {
            JsonObject w = new JsonObject();
            w.addProperty("redid", s(rp, "redid"));
            w.addProperty("redprice", d(rp, "redprice"));
            w.addProperty("reddate", s(rp, "reddate"));
            w.addProperty("select", false);
            r.add(w);
        }
        return r;
    }

    // ---- messages

    /** Messages without a userid are for everybody; read flags are kept per user. */
    private List<JsonObject> messages(JsonObject u) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject m : list(db, "messages")) {
            if (empty(s(m, "userid")) || s(m, "userid").equals(s(u, "userid"))) {
                r.add(m);
            }
        }
        Collections.sort(r, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, "messagetime").compareTo(s(a, "messagetime"));
            }
        });
        return r;
    }

    private JsonObject messageWire(JsonObject u, JsonObject m) {
        JsonObject w = new JsonObject();
        for (String k : new String[]{"messageid", "messagetitle", "messagecontent", "messagetime"}) {
            w.addProperty(k, s(m, k));
        }
        w.addProperty("messagetype", i(m, "messagetype"));
        w.addProperty("isRead", contains(arr(u, "read"), s(m, "messageid")) ? 1 : 0);
        return w;
    }

    private Object messageList(Map<String, String> p) {
        JsonObject u = auth(p);
        String type = s(p, "messagetype");
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject m : messages(u)) {
            if (type.isEmpty() || type.equals(s(m, "messagetype"))) {
                all.add(messageWire(u, m));
            }
        }
        return page(all, p);
    }

    private Object messageInfo(Map<String, String> p) {
        JsonObject u = auth(p);
        String id = req(p, "id");
        for (JsonObject m : messages(u)) {
            if (s(m, "messageid").equals(id)) {
                if (!contains(arr(u, "read"), id)) {
                    arr(u, "read").add(id);
                }
                return messageWire(u, m);
            }
        }
        throw new ApiError(404, "消息不存在");
    }

    private Object readAll(JsonObject u) {
        for (JsonObject m : messages(u)) {
            if (!contains(arr(u, "read"), s(m, "messageid"))) {
                arr(u, "read").add(s(m, "messageid"));
            }
        }
        return null;
    }

    private Object unread(JsonObject u) {
        int n = 0;
        for (JsonObject m : messages(u)) {
            if (!contains(arr(u, "read"), s(m, "messageid"))) {
                n++;
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("num", n);
        return r;
    }

    // ---- fees

    private Object feeList(Map<String, String> p) {
        JsonObject u = auth(p);
        List<JsonElement> all = new ArrayList<>();
        for (JsonObject f : list(db, "fees")) {
            JsonObject w = f.deepCopy();
            w.addProperty("state", applied(u, s(f, "id")) == null ? "-1" : "0");
            all.add(w);
        }
        return page(all, p);
    }

    private JsonObject applied(JsonObject u, String feeid) {
        for (JsonObject a : list(db, "feeapplies")) {
            if (s(a, "userid").equals(s(u, "userid")) && s(a, "id").equals(feeid)) {
                return a;
            }
        }
        return null;
    }

    private Object feeApply(Map<String, String> p) {
        JsonObject u = auth(p);
        JsonObject f = byId(db, "fees", "id", req(p, "id"));
        double area = positive(p, "mianji");
        double turnover = positive(p, "yy_amount");
        if (applied(u, s(f, "id")) != null) {
            throw new ApiError(201, "已申请，请勿重复申请");
        }
        JsonObject a = new JsonObject();
        a.addProperty("id", s(f, "id"));
        a.addProperty("userid", s(u, "userid"));
        a.addProperty("mianji", area);
        a.addProperty("yy_amount", turnover);
        a.addProperty("time", now());
        arr(db, "feeapplies").add(a);
        okMessage = "申请成功";
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject auth(Map<String, String> p) {
        String userid = tokens.get(p.get("token"));
        if (userid == null) {
            throw new ApiError(-1, "登录已失效，请重新登录");
        }
        return user(userid);
    }

    private JsonObject user(String userid) {
        return byId(db, "users", "userid", userid);
    }

    private JsonObject userByMobile(String mobile) {
        return find(db, "users", "mobile", mobile);
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private static String mobile(Map<String, String> p) {
        String mobile = req(p, "mobile");
        if (!mobile.matches("1\\d{10}")) {
            throw new ApiError(400, "请输入正确的手机号");
        }
        return mobile;
    }

    private static String req(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(400, "缺少参数：" + k);
        }
        return v.trim();
    }

    private static double positive(Map<String, String> p, String k) {
        double v;
        try {
            v = Double.parseDouble(req(p, k));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式错误：" + k);
        }
        if (!(v > 0)) {
            throw new ApiError(400, "参数错误：" + k);
        }
        return v;
    }

    private static JsonArray jsonArray(Map<String, String> p, String k) {
        try {
            return JsonParser.parseString(req(p, k)).getAsJsonArray();
        } catch (RuntimeException e) {
            if (e instanceof ApiError) {
                throw e;
            }
            throw new ApiError(400, "参数格式错误：" + k);
        }
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (!empty(p.get(k))) {
                return p.get(k).trim();
            }
        }
        return "";
    }

    private static boolean matches(Map<String, String> p, JsonObject g, String level) {
        return empty(p.get(level)) || p.get(level).equals(s(g, level));
    }

    /** offset/pagesize as the lists post them (10 a page when absent). */
    private static JsonArray page(List<JsonElement> all, Map<String, String> p) {
        int offset;
        int size;
        try {
            offset = empty(p.get("offset")) ? 0 : Integer.parseInt(p.get("offset").trim());
            size = empty(p.get("pagesize")) ? 10 : Integer.parseInt(p.get("pagesize").trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "参数格式错误：offset/pagesize");
        }
        if (offset < 0 || size <= 0) {
            throw new ApiError(400, "参数错误：offset/pagesize");
        }
        JsonArray r = new JsonArray();
        for (int k = offset; k < Math.min(all.size(), offset + size); k++) {
            r.add(all.get(k));
        }
        return r;
    }

    /** startdate/enddate as the date dialogs send them ("2024-5-1"), both ends included. */
    private static boolean inDates(Map<String, String> p, String datetime) {
        String date = datetime.length() >= 10 ? datetime.substring(0, 10) : datetime;
        String from = normalDate(p, "startdate");
        String to = normalDate(p, "enddate");
        return (from == null || date.compareTo(from) >= 0) && (to == null || date.compareTo(to) <= 0);
    }

    private static String normalDate(Map<String, String> p, String k) {
        if (empty(p.get(k))) {
            return null;
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat("yyyy-M-d");
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(p.get(k).trim()));
        } catch (ParseException e) {
            throw new ApiError(400, "参数格式错误：" + k);
        }
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int u = k < x.length ? parseIntOr(x[k]) : 0;
            int v = k < y.length ? parseIntOr(y[k]) : 0;
            if (u != v) {
                return u < v ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseIntOr(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    private static String s(Map<String, String> p, String k) {
        return p.get(k) == null ? "" : p.get(k).trim();
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double d(JsonObject o, String k) {
        String v = s(o, k).replace(",", "");
        return v.isEmpty() ? 0 : Double.parseDouble(v);
    }

    private static int i(JsonObject o, String k) {
        return (int) Math.round(d(o, k));
    }

    private static JsonArray arr(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonArray()) {
            o.add(k, new JsonArray());
        }
        return o.getAsJsonArray(k);
    }

    private static JsonObject obj(JsonObject o, String k) {
        if (!o.has(k) || !o.get(k).isJsonObject()) {
            o.add(k, new JsonObject());
        }
        return o.getAsJsonObject(k);
    }

    private static JsonObject obj(JsonObject o, String k, boolean create) {
        return create || o.has(k) && o.get(k).isJsonObject() ? obj(o, k) : null;
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : arr(o, k)) {
            r.add(e.getAsJsonObject());
        }
        return r;
    }

    private static boolean contains(JsonArray a, String v) {
        return a != null && a.contains(new JsonPrimitive(v));
    }

    private static JsonObject find(JsonObject o, String kind, String key, String value) {
        for (JsonObject x : list(o, kind)) {
            if (s(x, key).equals(value)) {
                return x;
            }
        }
        return null;
    }

    /** find, or 404. */
    private static JsonObject byId(JsonObject o, String kind, String key, String value) {
        JsonObject x = find(o, kind, key, value);
        if (x == null) {
            throw new ApiError(404, "不存在：" + key + "=" + value);
        }
        return x;
    }
}
