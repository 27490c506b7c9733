/*
 * Sends requests through RequestUtil to the test server and checks what its response listener
 * hands on. On code 200 the caller gets a BaseResponse with the flag set and no toast. On other
 * codes it gets the code and message with the flag clear, and the message is toasted except for
 * code 3. On code -1 the caller gets nothing and the user is logged out, after a dialog when the
 * main screen is open. A body that is not JSON comes back with the flag clear and a toast. Replies
 * are appended to answers through a method reference, and answer() waits for one and takes it.
 */
package com.tallarel.supermarket.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.volley.Response;
import com.selvirel.framework.utils.HttpUtil;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.ShopTestBase;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.ui.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of RequestUtil.ResponseListener, on the replies of the stand-in server. */
public class ResponseListenerTest extends ShopTestBase {
    /**
     * Replies collected by the listener below; answer() empties it one at a time.
     */
    private final List<BaseResponse> answers = new ArrayList<>();
    /**
     * The method reference is the listener given to every request, so each reply the wrapper hands
     * on is appended here.
     */
    private final Response.Listener<BaseResponse> listener = answers::add;

    private BaseResponse answer() {
        // Waits until exactly one reply is present, then removes it so the list is empty for the
        // next request in the same test.
        await(() -> answers.size() == 1);
        return answers.remove(0);
    }

    private Map<String, String> credentials(String password) {
        // Starts from the map RequestUtil.getMap() returns and adds the mobile number and
        // password.
        Map<String, String> map = RequestUtil.getMap();
        map.put("mobile", PHONE);
        map.put("password", password);
        return map;
    }

    @Test
    public void code200HandsTheDataOnWithTheFlagSet() throws Exception {
        // The server answers this password with code 200 and user id 1001; no error listener is
        // given.
        RequestUtil.login(credentials("e14fcd72fc01736928c70c08a0328de5"), listener, null);
        BaseResponse ok = answer();
        assertTrue(ok.isFlag());
        assertEquals(200, ok.getCode());
        // getJson carries the reply's data as JSON text, parsed here to read the user id.
        assertEquals("1001", new org.json.JSONObject(ok.getJson()).getString("userid"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherCodesHandCodeAndMessageOnWithTheFlagClear() {
        // Any other password gets code 201 with its message, which is both toasted and handed on.
        RequestUtil.login(credentials("wrong"), listener, null);
        BaseResponse refused = answer();
        assertFalse(refused.isFlag());
        assertEquals(201, refused.getCode());
        assertEquals("手机号或密码错误", refused.getMessage());
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());

        // code 3 (no newer version) is handed on without a toast
        ShadowToast.reset();
        Map<String, String> map = RequestUtil.getMap();
        map.put("user_version", "1.0");
        // The server answers user_version 1.0 with code 3.
        RequestUtil.upApp(map, listener, null);
        BaseResponse same = answer();
        assertFalse(same.isFlag());
        assertEquals(3, same.getCode());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeMinusOneLogsOut() {
        // Stored credentials let the test see the password cleared by the logout.
        SystemSP.setStringValue("phone", PHONE);
        SystemSP.setStringValue("psd", "e14fcd72fc01736928c70c08a0328de5");
        // With this token the server answers code -1.
        MyApplication.setToken("expired");
        RequestUtil.setmessageReadAll(RequestUtil.getMap(), listener, null);
        // With no main screen open, code -1 starts the login screen at once, without a dialog.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // Code -1 is not handed to the listener.
        assertTrue(answers.isEmpty());
        assertFalse(MyApplication.isLogin());
        assertEquals("", SystemSP.getStringValue("psd"));

        // with the main screen open, the server's message is shown first and OK logs out
        Activity main = login();
        MyApplication.setToken("expired");
        RequestUtil.setmessageReadAll(RequestUtil.getMap(), listener, null);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Still logged in while the dialog shows: the logout waits for its OK button.
        assertTrue(MyApplication.isLogin());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
        assertFalse(MyApplication.isLogin());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void aBodyThatIsNotJsonIsReported() {
        // The wrapper is built directly so it can be given a String reply type and a URL that does
        // not serve JSON.
        RequestUtil.ResponseListener<String> respL = new RequestUtil.ResponseListener<>(listener);
        // The agreement page is HTML, so parsing its body as JSON fails.
        HttpUtil.post(server.getBaseUrl() + "/agreement.html", RequestUtil.getMap(), String.class, respL, null, respL, null);
        BaseResponse bad = answer();
        assertFalse(bad.isFlag());
        assertNull(bad.getJson());
        assertEquals("返回数据异常", ShadowToast.getTextOfLatestToast());
    }
}
