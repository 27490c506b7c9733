/*
 * Builds the supermarket home screen by firing several server requests, storing each reply in a
 * field, and giving those fields to a RecyclerView adapter once a group of replies is in. getData
 * starts two counted groups. The first is level info, activity types and banners, tallied in
 * mResponses up to 3. The second is the announcement plus the message list, tallied in
 * mAnnouncementResponses up to 2. It also sends an uncounted service-phone request. Whichever
 * group fills calls initAdapter, and onComplete ends pull-to-refresh only when both tallies are
 * full.
 */
package com.tallarel.supermarket.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.HomeTypeAdapter;
import com.tallarel.supermarket.eneity.Banner;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Buyget;
import com.tallarel.supermarket.eneity.Combine;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.eneity.HomeActivityInfo;
import com.tallarel.supermarket.eneity.Level;
import com.tallarel.supermarket.eneity.Message;
import com.tallarel.supermarket.eneity.TellInfo;
import com.tallarel.supermarket.eventbus.CategoryEvent;
import com.tallarel.supermarket.ui.activities.MessageActivity;
import com.tallarel.supermarket.ui.activities.OrdersActivity;
import com.tallarel.supermarket.ui.activities.ScanActivity;
import com.tallarel.supermarket.ui.activities.SearchActivity;
import com.tallarel.supermarket.ui.activities.TypeGoodListActivity;
import com.tallarel.supermarket.utils.PersonelSP;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.TellListDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.UIUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TypeFragment extends BaseFragmentV4 implements View.OnClickListener {

    private RelativeLayout mMessageLayout;
    private RecyclerView mRecyclerView;
    private HomeTypeAdapter mAdapter;
    private TextView mNumTextView;
    private PullToRefreshScrollView mPullToRefreshScrollView;
    private TellListDialog mDialog;
    /**
     * Holds the instance that last ran afterInject; being static, it keeps pointing at that
     * instance until another one runs afterInject.
     */
    public static TypeFragment fragment;
    private HomeActivityInfo mHomeActivityInfo;
    /**
     * Replaced by a newly parsed list on each successful level reply rather than filled in place,
     * so an adapter built before that reply does not see the new list.
     */
    private ArrayList<Level> levels = new ArrayList<>();
    /**
     * Stays null until a banner reply succeeds, so an adapter built before then is handed null.
     */
    private List<Banner> mBanners;
    /**
     * Only its size matters: one entry per reply in the three-request group, cleared at the start
     * of every getData.
     */
    private ArrayList<String> mResponses = new ArrayList<>();
    /**
     * Tally for the announcement and message-list replies; full at 2.
     */
    private ArrayList<String> mAnnouncementResponses = new ArrayList<>();
    /**
     * Holds the announcement, if any, at index 0, followed by the fetched messages; cleared before
     * each refresh so replies do not pile onto the previous ones.
     */
    private List<Message> mMessages = new ArrayList<>();
    /**
     * Set only by a successful requestTellInfo reply; null until then, and passed on as null if
     * the dialog or order list opens first.
     */
    private TellInfo mTellInfo;

    @Override
    public int getLayoutRes() {
        return R.layout.fgm_gridview;
    }

    @Override
    protected void afterInject(Bundle savedInstanceState, View contentView) {
        super.afterInject(savedInstanceState, contentView);
        // One dialog per afterInject, reused for every after-sale tap; its tell info is refreshed
        // just before each show.
        mDialog = new TellListDialog();
        mDialog.setCancelable(true);
        fragment = this;
        // initView must run before getData, because the activity-type listener calls setters on
        // the mHomeActivityInfo created there and initAdapter needs mRecyclerView.
        initView(contentView);
        getData();
    }

    public void initView(final View view) {
        // A fresh info object per initView; requestActivityTypes fills it through setters, and
        // every adapter built afterwards receives this same object.
        mHomeActivityInfo = new HomeActivityInfo();
        mNumTextView = (TextView) view.findViewById(R.id.txt_message_num);
        mMessageLayout = (RelativeLayout) view.findViewById(R.id.message_layout);
        mMessageLayout.setOnClickListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.home_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Turns off the list's own nested scrolling so it moves with the enclosing pull-to-refresh
        // scroll view instead of scrolling separately.
        mRecyclerView.setNestedScrollingEnabled(false);
        view.findViewById(R.id.ll_search).setOnClickListener(this);
        view.findViewById(R.id.img_scan).setOnClickListener(this);
        mPullToRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.listview);
        // Only pulling down from the top starts a refresh, which is why onPullUpToRefresh below is
        // left empty.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel(UIUtil.getString(R.string.pull_to_refresh_pull_label));// 刚下拉时，显示的提示
        mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel(UIUtil.getString(R.string.pull_to_refresh_refreshing_label));// 刷新时
        mPullToRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel(UIUtil.getString(R.string.pull_to_refresh_release_label));// 下来达到一定距离时，显示的提示
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<NestedScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<NestedScrollView> refreshView) {
                // Stamps the moment the refresh starts, formatted as abbreviated date plus time,
                // into the last-updated label.
                String label = DateUtils.formatDateTime(getContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(UIUtil.getString(R.string.recent_update_time) + label);
                // Re-runs every request; getData resets the tallies itself, so nothing else needs
                // clearing here.
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<NestedScrollView> refreshView) {

            }
        });

        // Shows the unread count saved under "msgcount" in PersonelSP, so the badge is right
        // before any request answers.
        updateMsgCount(PersonelSP.getIntValue("msgcount"));

    }

    private void getData() {

        // Reset before the first request is sent, so a reply can never be counted against the old
        // tally.
        mResponses.clear();
        request(); // 等级信息
        requestActivityTypes();
        requestSlider();
        mAnnouncementResponses.clear();
        mMessages.clear();
        requestAnnouncement(); // 公告，返回 detail
        requestAnnouncementMessages(); // 消息列表
        // Not counted in either tally, so the refresh can finish before the phone list arrives.
        requestTellInfo(); // 获取服务电话列表

    }

    /**
     * Ends the spinner only when both groups are in: with three first-group replies and one
     * announcement reply the sizes are 3 and 1, so it waits; the second announcement reply makes
     * it 2 and the refresh completes.
     */
    private void onComplete() {
        if (mPullToRefreshScrollView != null && mAnnouncementResponses.size() == 2 && mResponses.size() == 3) {
            mPullToRefreshScrollView.onRefreshComplete();
        }
    }

    private void initAdapter() {
        // Builds a brand-new adapter on each call; with two groups this can happen twice per
        // refresh, and the later adapter replaces the earlier one on the RecyclerView.
        mAdapter = new HomeTypeAdapter(getContext(), mHomeActivityInfo, mBanners, levels, mMessages);
        mAdapter.setInterface(new HomeTypeAdapter.onInterface() {
            @Override
            public void onAfterSale() {
                // Hands over whatever tell info has arrived so far, just before showing.
                mDialog.setTellInfo(mTellInfo);
                mDialog.show(getActivity().getFragmentManager(), "TellListDialog");
            }

            @Override
            public void onGoodsCategory() {
                CategoryEvent event = new CategoryEvent(-1);
                // A sticky post keeps the event in EventBus, so subscribers that register later
                // still receive it.
                EventBus.getDefault().postSticky(event);
            }

            @Override
            public void onRegularList() {
                Intent intent = new Intent(getActivity(), TypeGoodListActivity.class);
                intent.putExtra("activityType", "history");
                getActivity().startActivity(intent);
            }

            @Override
            public void onOrderList() {
                Intent intent = new Intent(getActivity(), OrdersActivity.class);
                // The tell info travels as JSON text; Gson writes "null" when mTellInfo has not
                // been set yet.
                intent.putExtra("tellInfo", new Gson().toJson(mTellInfo));
                getActivity().startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    public void updateMsgCount(int msgCount) {

        // Zero or negative counts hide the badge; for example, 5 shows "5".
        if (msgCount > 0) {
            mNumTextView.setText(String.valueOf(msgCount));
            mNumTextView.setVisibility(View.VISIBLE);
        } else {
            mNumTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Built for every click, but only the message-layout branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.img_scan:
                ScanActivity.startScanActivity(getActivity());
                break;
            case R.id.ll_search:
                SearchActivity.startSearchActivity(getActivity());
                break;
            case R.id.message_layout:


                intent.setClass(getActivity(), MessageActivity.class);
                getContext().startActivity(intent);

                break;
            default:
                break;
        }
    }

    public void request() {
        HashMap<String, String> params = RequestUtil.getMap();
        RequestUtil.getlevelinfo(params, new Response.Listener<BaseResponse>() {

            @Override
            public void onResponse(BaseResponse response) {
                // Counted before the flag is checked, so a failed reply still moves the tally
                // toward 3 and the adapter is still built.
                mResponses.add("response");
                if (response.isFlag()) {
                    levels = (ArrayList<Level>) JSON.parseArray(response.getJson(), Level.class);
                    // The adapter is built by the last of the three replies to arrive; when that
                    // one failed, its else branch builds it from what the other two brought.
                    if (mResponses.size() == 3) {
                        initAdapter();
                        onComplete();
                    }
                } else {
                    if (mResponses.size() == 3) {
                        initAdapter();
                    }
                    // Tried after every failure; this is harmless because onComplete itself waits
                    // until both tallies are full.
                    onComplete();
                }

            }
        }, null);
    }

    public void requestSlider() {
        HashMap<String, String> params = RequestUtil.getMap();
        RequestUtil.getbanners(params, new Response.Listener<BaseResponse>() {

            @Override
            public void onResponse(BaseResponse response) {
                // On failure mBanners keeps its previous value, which is null on the first load.
                mResponses.add("response");
                if (response.isFlag()) {
                    mBanners = JSON.parseArray(response.getJson(), Banner.class);
                    if (mResponses.size() == 3) {
                        initAdapter();
                        onComplete();
                    }
                } else {
                    if (mResponses.size() == 3) {
                        initAdapter();
                    }
                    onComplete();
                }

            }
        }, null);
    }

    private void requestActivityTypes() {

        // Unlike request() and requestSlider(), this sends a plain map holding only the token
        // rather than RequestUtil.getMap().
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getToken());
        RequestUtil.getHomeTypes(params, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                mResponses.add("response");
                if (response.isFlag()) {
                    // Each section is read separately from the same JSON text; a missing or
                    // non-array key gives an empty list for that section alone, because the
                    // helpers catch JSONException.
                    mHomeActivityInfo.setBuygets(getBuygetList(response.getJson(), "buyget"));
                    mHomeActivityInfo.setReds(getArrayList(response.getJson(), "red"));
                    mHomeActivityInfo.setClearance(getArrayList(response.getJson(), "clearance"));
                    mHomeActivityInfo.setHot(getArrayList(response.getJson(), "hot"));
                    mHomeActivityInfo.setPrice(getArrayList(response.getJson(), "price"));
                    mHomeActivityInfo.setDiscount(getArrayList(response.getJson(), "discount"));
                    mHomeActivityInfo.setNewGoods(getArrayList(response.getJson(), "newGoods"));
                    mHomeActivityInfo.setRenew(getArrayList(response.getJson(), "renew"));
                    mHomeActivityInfo.setCombined(getCombineArrayList(response.getJson(), "combined"));
                    if (mResponses.size() == 3) {
                        initAdapter();
                        onComplete();
                    }
                } else {
                    if (mResponses.size() == 3) {
                        initAdapter();
                    }
                    onComplete();
                }
            }
        }, null);
    }

    private void requestAnnouncement() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getToken());
        RequestUtil.getAnnouncement(params, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Counted before parsing, so a failed or malformed reply still counts toward 2.
                mAnnouncementResponses.add("response");
                if (response.isFlag()) {
                    try {
                        //{"id":"","detail":"...","version":"","url":""}
                        JSONObject jsonObject = new JSONObject(response.getJson());
                        // getString throws when "detail" is absent; the catch below then logs it
                        // and inserts nothing, but the reply has already been counted.
                        String detail = jsonObject.getString("detail");
                        if (!TextUtils.isEmpty(detail)) {
                            Message message = new Message();
                            message.setMessagecontent(detail);
                            // Inserted at the front, so the announcement precedes the list
                            // messages whichever reply arrives first.
                            mMessages.add(0, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    onComplete();
                }
                // Runs on success and on failure alike, so the second reply of the pair always
                // builds the adapter.
                if (mAnnouncementResponses.size() == 2) {
                    initAdapter();
                    onComplete();
                }
            }
        }, null);
    }

    private void requestAnnouncementMessages() {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getToken());
        // Asks for a single page of at most 100 messages with these filter values.
        params.put("pagesize", "100");
        params.put("messagetype", "1");
        params.put("from", "index");
        RequestUtil.getmessagelist(params, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                mAnnouncementResponses.add("response");
                if (response.isFlag()) {
                    List<Message> messageList = JSON.parseArray(response.getJson(), Message.class);
                    if (messageList != null && messageList.size() > 0) {
                        for (Message message : messageList) {
                            // Appended after any announcement already placed at index 0.
                            mMessages.add(message);
                        }
                    }
                } else {
                    onComplete();
                }
                if (mAnnouncementResponses.size() == 2) {
                    initAdapter();
                    onComplete();
                }
            }
        }, null);
    }

    private void requestTellInfo() {
        HashMap<String, String> params = RequestUtil.getMap();
        RequestUtil.getTellInfo(params, new Response.Listener<BaseResponse>() {

            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    mTellInfo = JSON.parseObject(response.getJson(), TellInfo.class);
                } else {
                    // Does not touch either tally, so it ends the refresh only if both groups have
                    // already finished.
                    onComplete();
                }

            }
        }, null);
    }

    /**
     * Parses source as an object, takes the array under key, and re-serializes each element for
     * Gson to read as Goods. For {"hot":[{…},{…}],"red":[]}, key "hot" gives 2 Goods and "red"
     * gives an empty list. An absent key makes getJSONArray throw, which is caught, and an empty
     * list is returned.
     */
    private ArrayList<Goods> getArrayList(String source, String key) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(source);
            ArrayList<Goods> typeGoodsList = new ArrayList<Goods>();
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (typeGoodsList != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsongoods = jsonArray.getJSONObject(i);
                    Goods goods = gson.fromJson(jsongoods.toString(), Goods.class);
                    typeGoodsList.add(goods);
                }
            }
            return typeGoodsList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<Goods>();
    }

    /**
     * Same steps as getArrayList, but each element is read as a Buyget; used for the "buyget"
     * section.
     */
    private ArrayList<Buyget> getBuygetList(String source, String key) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(source);
            ArrayList<Buyget> typeGoodsList = new ArrayList<Buyget>();
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (typeGoodsList != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsongoods = jsonArray.getJSONObject(i);
                    Buyget goods = gson.fromJson(jsongoods.toString(), Buyget.class);
                    typeGoodsList.add(goods);
                }
            }
            return typeGoodsList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<Buyget>();
    }

    /**
     * Same steps again with Combine elements, used for the "combined" section; any JSONException
     * yields an empty list.
     */
    private ArrayList<Combine> getCombineArrayList(String source, String key) {
        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(source);
            ArrayList<Combine> typeGoodsList = new ArrayList<Combine>();
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (typeGoodsList != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsongoods = jsonArray.getJSONObject(i);
                    Combine goods = gson.fromJson(jsongoods.toString(), Combine.class);
                    typeGoodsList.add(goods);
                }
            }
            return typeGoodsList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new ArrayList<Combine>();
    }

}
