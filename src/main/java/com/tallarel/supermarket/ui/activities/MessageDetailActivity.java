/*
 * Shows one message, fetched by the id passed in the "messageid" extra. showDetail is the entry
 * point: it sets that extra and keeps the Message in the static msg field. After a successful
 * fetch, the page fills its title and content, marks the kept Message as read, posts
 * MsgCountUpdate so MainActivity reloads the unread count, and sets RESULT_OK. close() clears msg.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Message;
import com.tallarel.supermarket.eventbus.MsgCountUpdate;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class MessageDetailActivity extends BaseActivity {
    /**
     * Shared with the caller's list, so setting isRead here changes the row the caller redraws.
     * Each showDetail call replaces it.
     */
    private static Message msg;
    private TextView txtTitle;
    private TextView txtContent;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtContent = (TextView) findViewById(R.id.txt_content);
        request();
    }

    private void request() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("id", getIntent().getStringExtra("messageid"));
        RequestUtil.getmessagedetail(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                if (baseResponse.isFlag()) {
                    Message message = JSON.parseObject(baseResponse.getJson(), Message.class);
                    if (message != null) {
                        txtTitle.setText(message.getMessagetitle());
                        txtContent.setText(message.getMessagecontent());
                    }
                    // msg is null when the screen was not opened through showDetail or has already
                    // closed. The server fetch still counts as reading, so the count update is
                    // posted regardless.
                    if (msg != null) msg.setIsRead(1);
                    EventBus.getDefault().post(new MsgCountUpdate());
                    setResult(RESULT_OK);
                }
            }
        }, null);
    }

    @Override
    public void close() {
        super.close();
        // Dropping the static reference lets the list's Message be released once this screen
        // closes.
        msg = null;
    }

    public static void showDetail(Activity atv, Message message) {
        Intent intent = new Intent(atv, MessageDetailActivity.class);
        intent.putExtra("messageid", message.getMessageid());
        msg = message;
        atv.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_message_detail;
    }
}
