/*
 * Shows the user's messages as a paged pull-to-refresh list. offset is the shared paging cursor.
 * Pulling down or marking all as read resets it to 0 and replaces the list; pulling up sets it to
 * the number of loaded items and appends the next page. After each response the list mode toggles
 * between pull-down only and both directions, depending on whether more messages may exist.
 * Tapping an item opens MessageDetailActivity for it, and "read all" posts MsgCountUpdate so
 * MainActivity refreshes its unread badge.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.MessageAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Constant;
import com.tallarel.supermarket.eneity.Message;
import com.tallarel.supermarket.eventbus.MsgCountUpdate;
import com.tallarel.supermarket.utils.RequestUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageActivity extends BaseActivity {
    private PullToRefreshListView mListView;
    private List<Message> mMessages;
    private MessageAdapter mAdapter;
    private TextView mReadAllText;
    /**
     * Number of messages to skip in the next request; 0 means the first page.
     */
    private int offset = 0;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // initView must run first, because initData attaches the adapter to mListView.
        initView();
        initData();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mReadAllText = (TextView) findViewById(R.id.read_all_text);
        mReadAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestReadAll();
            }
        });
        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Only pull-down is enabled until the first page shows that more messages may exist.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mListView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));
        mListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        mListView.getLoadingLayoutProxy(false, true).setPullLabel(UIUtil.getString(R.string.pull_up_load));
        mListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));
        mListView.getLoadingLayoutProxy(false, true).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));
        mListView.setOnRefreshListener(onRefreshListener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Message msg = (Message) mListView.getRefreshableView().getItemAtPosition(position);
                if (msg != null) {
                    // The tapped Message object is handed over, so the detail screen can mark it
                    // read.
                    MessageDetailActivity.showDetail(MessageActivity.this, msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws rows when returning from another screen. This shows read state changed on listed
        // Message objects, such as by MessageDetailActivity.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The list and adapter exist before the first request, so the response callback always has
        // a list to fill.
        mMessages = new ArrayList<>();
        mAdapter = new MessageAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setList(mMessages);
        request();
    }

    /**
     * 获取消息列表
     */
    private void request() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("pagesize", String.valueOf(Constant.PAGESIZE));
        map.put("offset", String.valueOf(offset));
        RequestUtil.getmessagelist(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                // Ends the refresh animation before the flag check, so it also stops when the
                // server reports failure.
                mListView.onRefreshComplete();
                if (baseResponse.isFlag()) {
                    List<Message> list = JSON.parseArray(baseResponse.getJson(), Message.class);
                    if (list != null) {
                        if (offset == 0) {
                            mMessages.clear();
                            mMessages.addAll(list);
                            // A full first page means another page may exist, so pull-up is
                            // enabled. A shorter page, including an empty one, shows "no more
                            // messages" and allows only pull-down.
                            if (list.size() == Constant.PAGESIZE) {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                MyToast.showBottom("无更多消息");
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {
                            mMessages.addAll(list);
                            // Later pages turn pull-up off only when a page comes back empty. A
                            // short but non-empty page leaves it on, so one more pull is needed to
                            // reach the end.
                            if (list.size() == 0) {
                                MyToast.showBottom("无更多消息");
                                mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, null);
    }

    /**
     * 全部已读
     */
    private void requestReadAll() {
        // This map carries only the token.
        Map<String, String> map = new HashMap();
        map.put("token", MyApplication.getToken());
        RequestUtil.setmessageReadAll(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                if (baseResponse.isFlag()) {
                    // After marking all as read, the first page is reloaded from offset 0 so every
                    // row shows the new state.
                    offset = 0;
                    EventBus.getDefault().post(new MsgCountUpdate());
                    request();
                }
            }
        }, getLoadingView());
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            String label = DateUtils.formatDateTime(MessageActivity.this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
            offset = 0;
            request();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // The next page starts after the rows already loaded. For example, with 20 messages
            // shown the request uses offset 20.
            offset = mAdapter.getList().size();
            request();
        }
    };

    @Override
    public int getLayoutRes() {
        return R.layout.aty_message;
    }
}
