/*
 * Shows the user's personal center: avatar, store owner name, three fund labels, an unread-message
 * badge, progress toward this month's red-packet bonus, and the sales contact's tappable phone
 * number, above an eight-entry grid of shortcuts. afterInject registers on EventBus, binds the
 * views, then sends getUser, requestMonthlyInfo and requestTellInfo, and loadData repeats getUser.
 * Each Volley listener writes its result straight into the views. A String posted on EventBus is
 * taken as a chosen image URI: the avatar updates locally and the image uploads on a background
 * thread. The static fragment field points at the latest instance until that instance is
 * destroyed.
 */
package com.tallarel.supermarket.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.PersonCenterAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.MonthlyInfo;
import com.tallarel.supermarket.eneity.TellInfo;
import com.tallarel.supermarket.eneity.User;
import com.tallarel.supermarket.ui.activities.BackGoodsActivity;
import com.tallarel.supermarket.ui.activities.FavoritesActivity;
import com.tallarel.supermarket.ui.activities.FeeActivity;
import com.tallarel.supermarket.ui.activities.LessGoodsActivity;
import com.tallarel.supermarket.ui.activities.MessageActivity;
import com.tallarel.supermarket.ui.activities.OrdersActivity;
import com.tallarel.supermarket.ui.activities.RedPacketActivity;
import com.tallarel.supermarket.ui.activities.SettingActivity;
import com.tallarel.supermarket.ui.activities.WebActivity;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.utils.PersonelSP;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.UpFile;
import com.tallarel.supermarket.view.InnerGridView;
import com.tallarel.supermarket.view.MyProgressBar;
import com.tallarel.supermarket.view.TelClickableSpan;
import com.tallarel.supermarket.view.TellListDialog;
import com.google.gson.Gson;
import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.framework.app.BaseFragmentV4;
import com.selvirel.framework.utils.JSON;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 描述：个人中心
 */
public class PersonalCenterFragment extends BaseFragmentV4 implements View.OnClickListener {

    private TextView txt_icode;
    private TextView txt_message_num;
    private ImageView img_head;
    private TextView txt_name;
    private TextView txt_red_packet;
    private TextView txt_dept;
    private TextView txt_pay_money;
    private InnerGridView mGridView;
    private PersonCenterAdapter mAdapter;
    /**
     * mStrings and mDrawables are parallel (eight entries each), and a grid position indexes both
     * as well as the switch in onItemClick, so reordering one means reordering all three.
     */
    private String[] mStrings = new String[]{"我的订单", "缺货记录", "退货记录", "我的收藏", "我的红包", "联系公司", "售后承诺", "费用申请"};
    private Integer[] mDrawables = new Integer[]{R.drawable.order, R.drawable.less_goods, R.drawable.return_goods, R.drawable.favorites,
            R.drawable.red_packet_f, R.drawable.call, R.drawable.commitment, R.drawable.mycentericon};
    private MyProgressBar mProgressBar;
    private TextView mProgressText;
    private TextView mProgressDescription;
    private LinearLayout mProgressLayout;
    private LinearLayout mSalesLayout;
    private TextView mSalesText;
    /**
     * Created in afterInject and reused for every tap on the contact entry.
     */
    private TellListDialog mDialog;
    /**
     * Null until requestTellInfo succeeds; while null, Gson serialises it for OrdersActivity as
     * the text "null".
     */
    private TellInfo mTellInfo;
    public static PersonalCenterFragment fragment;

    @Override
    public int getLayoutRes() {
        return R.layout.fgm_personal_center;
    }

    @Override
    protected void afterInject(Bundle savedInstanceState, View view) {
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.afterInject(savedInstanceState, view);
        mDialog = new TellListDialog();
        mDialog.setCancelable(true);
        initView(view);
        getUser();
        // The badge starts from the stored "msgcount" value, before any network reply arrives.
        updateMsgCount(PersonelSP.getIntValue("msgcount"));
        // Assigned after initView, so the views are already bound when other code reaches this
        // instance through the static field.
        fragment = this;
        requestMonthlyInfo();
        requestTellInfo();
    }

    public void initView(View view) {
        txt_icode = (TextView) view.findViewById(R.id.txt_icode);
        txt_message_num = (TextView) view.findViewById(R.id.txt_message_num);
        img_head = (ImageView) view.findViewById(R.id.img_head);
        txt_name = (TextView) view.findViewById(R.id.txt_name);
        txt_red_packet = (TextView) view.findViewById(R.id.txt_red_packet);
        txt_dept = (TextView) view.findViewById(R.id.txt_dept);
        txt_pay_money = (TextView) view.findViewById(R.id.txt_pay_money);
        img_head.setOnClickListener(this);
        mGridView = (InnerGridView) view.findViewById(R.id.gridView);
        mAdapter = new PersonCenterAdapter(getContext(), mStrings, mDrawables);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions follow the order of mStrings.
                switch (position) {
                    case 0:
                        intent.setClass(getActivity(), OrdersActivity.class);
                        intent.putExtra("tellInfo", new Gson().toJson(mTellInfo));
                        getActivity().startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(getActivity(), LessGoodsActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(getActivity(), BackGoodsActivity.class);
                        getActivity().startActivity(intent);

                        break;
                    case 3:
                        intent.setClass(getActivity(), FavoritesActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(getActivity(), RedPacketActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    case 5:
                        mDialog.setTellInfo(mTellInfo);
                        mDialog.show(getActivity().getFragmentManager(), "TellListDialog");
                        break;
                    case 6:
                        // No activity starts here; navigation happens in getUrl's callback once
                        // the URL arrives.
                        getUrl();
                        break;
                    case 7:
                        intent.setClass(getActivity(), FeeActivity.class);
                        getActivity().startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        view.findViewById(R.id.message_layout).setOnClickListener(this);
        view.findViewById(R.id.img_setting).setOnClickListener(this);
        mProgressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        mProgressText = (TextView) view.findViewById(R.id.progress_text);
        mProgressDescription = (TextView) view.findViewById(R.id.progress_description);
        mProgressBar = (MyProgressBar) view.findViewById(R.id.progressbar);
        mSalesLayout = (LinearLayout) view.findViewById(R.id.sales_layout);
        mSalesText = (TextView) view.findViewById(R.id.sales_text);
    }

    private void upDateProgressbar(MonthlyInfo info) {
        // Called only when rule_amount > 0, so the division is defined. For example, 300 ordered
        // against a 1000 rule gives 0.3: the bar is set to 30 and the text reads 700 short.
        double scale = info.getOrder_amount() / info.getRule_amount();
        mProgressBar.setProgress((int) (scale * 100));
        String description;
        if (scale < 1) {
            description = "本月下单" + ((int) info.getRule_amount()) + "元即可获得" + ((int) info.getBonus()) + "元红包；" + "还差" + ((int) (info.getRule_amount() - info.getOrder_amount())) + "元（不含促销商品）";
        } else {
            description = "本月下单" + ((int) info.getRule_amount()) + "元即可获得" + ((int) info.getBonus()) + "元红包；" + "已达标（不含促销商品）";
            // Once the target is reached the text is capped, so 1500 of 1000 shows "100%".
            scale = 1;
        }

        String text = (int) (scale * 100) + "%";
        SpannableString ss = new SpannableString(text);
        RelativeSizeSpan numSpan = new RelativeSizeSpan(1.88f);
        RelativeSizeSpan percentSpan = new RelativeSizeSpan(0.81f);
        // The indices assume the text ends in exactly one "%": for "30%" the digits get 1.88× size
        // and the "%" gets 0.81×.
        ss.setSpan(numSpan, 0, ss.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(percentSpan, ss.length() - 1, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mProgressText.setText(ss);
        mProgressDescription.setText(description);
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.message_layout:
                intent.setClass(getActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            case R.id.img_head:
                AddImageActivity.chooseSingleImages(getActivity());
                break;
            case R.id.img_setting:
                intent.setClass(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * EventBus delivers String events here on the main thread. The avatar and the stored user head
     * change at once, before the upload, so they stay even if the upload fails.
     */
    public void onEventMainThread(final String uri) {
        ImageLoader.loadHead(mActivity, Uri.parse(uri), img_head);
        MyApplication.getUser_2().getUserInfo().setHead(uri);
        // The upload runs on its own thread because Android forbids network I/O on the main
        // thread; exceptions are only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server base comes from the system property supermarket.server, with a
                    // fixed fallback.
                    UpFile.run(System.getProperty("supermarket.server", "https://api.market.example") + "/index.php?g=API&m=userCenter&a=modifyHeadImg", uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // Each data load re-requests the user, so the name and fund labels refresh.
        getUser();
    }

    public void updateMsgCount(int count) {
        // Zero or a negative count hides the badge.
        if (count > 0) {
            txt_message_num.setText(String.valueOf(count));
            txt_message_num.setVisibility(View.VISIBLE);
        } else {
            txt_message_num.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in afterInject, so no events reach a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        // The static reference goes with the fragment, so its views and activity can be freed.
        if (fragment == this) {
            fragment = null;
        }
        super.onDestroy();
    }

    public void getUser() {
        Map<String, String> map = RequestUtil.getMap();
        // The session token identifies the user. On success the global user is replaced and the
        // views are redrawn through initData; failures are ignored.
        map.put("token", MyApplication.getToken());
        RequestUtil.getUserInfo(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    MyApplication.setUser(JSON.parseObject(response.getJson(), User.class));
                    initData();
                }
            }
        }, null);
    }

    public void initData() {
        // Only the user itself is checked; its user info, store and funds info are read without
        // null checks.
        if (MyApplication.getUser_2() != null) {
            ImageLoader.loadHead(getActivity(), MyApplication.getUser_2().getUserInfo().getHead(), img_head);
            txt_name.setText(MyApplication.getUser_2().getSotre().getStoreownername());
            txt_red_packet.setText("红包" + "\n" + MyApplication.getUser_2().getFundsinfo().getRedLabel());
            txt_dept.setText("缺货款" + "\n" + MyApplication.getUser_2().getFundsinfo().getSuperfluousLabel());
            txt_pay_money.setText("应付款" + "\n" + MyApplication.getUser_2().getFundsinfo().getLackLabel());
        }
    }

    private void requestMonthlyInfo() {
        RequestUtil.getMonthlyInfo(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    MonthlyInfo info = JSON.parseObject(response.getJson(), MonthlyInfo.class);
                    // The progress block appears only when both the rule amount and the bonus are
                    // positive, which also keeps upDateProgressbar from dividing by zero.
                    if (info.getRule_amount() > 0 && info.getBonus() > 0) {
                        mProgressLayout.setVisibility(View.VISIBLE);
                        upDateProgressbar(info);
                    } else {
                        mProgressLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, null);
    }

    private void requestTellInfo() {
        RequestUtil.getTellInfo(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // Hidden first, so the block stays hidden when the flag is false, the info or its
                // sales entry is null, or the phone number is empty.
                mSalesLayout.setVisibility(View.GONE);
                if (response.isFlag()) {
                    TellInfo info = JSON.parseObject(response.getJson(), TellInfo.class);
                    // Stored even when null, replacing any earlier value.
                    mTellInfo = info;
                    if (info != null && info.getSales() != null) {
                        String tell = info.getSales().getTel();
                        if (!TextUtils.isEmpty(tell)) {
                            mSalesLayout.setVisibility(View.VISIBLE);
                            String text = info.getSales().getName() + "：" + tell;
                            SpannableString ss = new SpannableString(text);
                            // The span starts after the name and the full-width colon, so only the
                            // number is clickable: a two-character name gives a prefix length of
                            // 3, and the span covers index 3 to the end.
                            ss.setSpan(new TelClickableSpan(getContext(), tell), (info.getSales().getName() + "：").length(), ss.length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            // Without LinkMovementMethod the TextView does not pass taps to its
                            // ClickableSpan.
                            mSalesText.setMovementMethod(LinkMovementMethod.getInstance());
                            mSalesText.setText(ss);
                        }

                    }
                }
            }
        }, null);
    }
    public void getUrl() {
        RequestUtil.useragreement(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebActivity.class);
                    intent.putExtra("title", "售后承诺");
                    // The page title is fixed, and the URL comes from the "url" field of the
                    // response JSON.
                    intent.putExtra("url", JSON.parseObject(response.getJson()).optString("url"));
                    getActivity().startActivity(intent);
                }
            }
        }, getLoadingView());
    }
}
