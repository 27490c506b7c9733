/*
 * Hosts the app's four tabs in a FragmentTabHost and reacts to app-wide EventBus events. tabName,
 * tabRes and tabFragment are parallel arrays indexed by tab position, and each name doubles as the
 * tab tag. textViews is filled in that same order, so onTabChanged can colour the label at the
 * matching index. On start it registers with EventBus, builds the tabs, asks the server about a
 * newer app version, loads the unread message count and requests runtime permissions. Events
 * switch tabs, refresh the badge or return to the home tab. The static mainActivity field serves
 * as the context for the update dialog.
 */
package com.tallarel.supermarket.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.UpApp;
import com.tallarel.supermarket.eventbus.CategoryEvent;
import com.tallarel.supermarket.eventbus.Home;
import com.tallarel.supermarket.eventbus.MsgCountUpdate;
import com.tallarel.supermarket.eventbus.ShopCartEvent;
import com.tallarel.supermarket.ui.fragment.CategoryFragment;
import com.tallarel.supermarket.ui.fragment.PersonalCenterFragment;
import com.tallarel.supermarket.ui.fragment.ShoppingCartFragment;
import com.tallarel.supermarket.ui.fragment.TypeFragment;
import com.tallarel.supermarket.utils.PersonelSP;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.view.ThemeDialog;
import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.app.BaseFragmentActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.SystemUtil;
import com.selvirel.framework.utils.UIUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Map;

public class MainActivity extends BaseFragmentActivity implements TabHost.OnTabChangeListener {
    /**
     * Set in afterInject and cleared in onDestroy. updata's dialogs use it as their context.
     */
    public static Context mainActivity;
    private FragmentTabHost tabHost;
    private String[] tabName = {"首页", "分类", "购物车", "个人中心"};
    private Integer[] tabRes = {R.drawable.selector_tab_home, R.drawable.selector_tab_class, R.drawable.selector_tab_shopping, R.drawable.selector_tab_mine};
    private Class[] tabFragment = {TypeFragment.class, CategoryFragment.class, ShoppingCartFragment.class, PersonalCenterFragment.class};
    private ArrayList<TextView> textViews = new ArrayList<>();

    /**
     * Requested together under request code 9999 as soon as any one of them is missing.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Unread-count badge on the personal center tab, filled by unReadMsg.
     */
    private TextView txtMineCount;


    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        EventBus.getDefault().register(this);
        mainActivity = this;
        initView();
        updata();
        unReadMsg();
        getPermiss();
    }

    private void getPermiss() {
        // The loop only looks for the first permission not yet granted. The break makes sure the
        // whole array is requested once, not once per missing permission.
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 9999);
                break;
            }
        }
    }

    public void initView() {
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        for (int i = 0; i < tabName.length; i++) {
            View v = getTabView(tabRes[i], tabName[i]);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabName[i]).setIndicator(v);
            tabHost.addTab(tabSpec, tabFragment[i], null);
            // Only the personal center tab gets the badge view and the login check.
            if (TextUtils.equals(tabName[i], "个人中心")) {
                txtMineCount = (TextView) v.findViewById(R.id.txt_tab_count);
                // Send users who are not logged in to the login screen instead of the personal tab
                v.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Consuming ACTION_DOWN when no one is logged in keeps the tab from
                        // switching and opens LoginActivity instead. Logged-in users get false, so
                        // the tab handles the touch normally.
                        if (event.getAction() == MotionEvent.ACTION_DOWN && !MyApplication.isLogin()) {
                            LoginActivity.startLogin(MainActivity.this);
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
        tabHost.setOnTabChangedListener(this);
        // The listener is set after the tabs are added, so this call gives the first tab its
        // selected colour at start.
        onTabChanged(tabName[0]);
    }

    public View getTabView(int res, String name) {
        View view = getLayoutInflater().inflate(R.layout.lay_tab, null);
        ImageView img = (ImageView) view.findViewById(R.id.img_tab);
        img.setImageResource(res);
        TextView txt = (TextView) view.findViewById(R.id.txt_tab_name);
        txt.setText(name);
        txt.setTextColor(UIUtil.getColor(R.color.txt_grey));
        // Labels are appended in the order tabs are created, which is what lets onTabChanged treat
        // a list index as a tab position.
        textViews.add(txt);
        return view;
    }

    @Override
    public void onTabChanged(String tabId) {
        int index = 0;
        for (int i = 0; i < tabName.length; i++) {
            // tabId is the tag, which is the tab's name. An unknown tag leaves index at 0, so the
            // first label is highlighted.
            if (TextUtils.equals(tabId, tabName[i])) {
                index = i;
                break;
            }
        }
        for (int i = 0; i < textViews.size(); i++) {
            if (i == index) {
                textViews.get(i).setTextColor(UIUtil.getColor(R.color.txt_dark_red));
            } else {
                textViews.get(i).setTextColor(UIUtil.getColor(R.color.txt_grey));
            }
        }
    }

    public void onEventMainThread(Home home) {
        for (Activity activity : ActivityManager.getActivities()) {
            // Every tracked activity whose class differs from this one is finished, leaving
            // MainActivity on top. show makes the next onResume select the home tab.
            if (activity.getClass() != this.getClass()) {
                ActivityManager.finish(activity.getClass());
            }
        }
        show = true;
    }

    private boolean show;
    /**
     * Static tab request that another screen can set with setCurrentPosition before returning
     * here.
     */
    private static int currentPosition = -1;

    public static void setCurrentPosition(int position) {
        currentPosition = position;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The home tab is selected first. A pending currentPosition is applied after it, so it
        // takes precedence. For example, setCurrentPosition(2) followed by a resume opens the cart
        // tab and resets the value to -1, so it is used only once.
        if (show) {
            tabHost.setCurrentTab(0);
        }
        if (currentPosition != -1) {
            tabHost.setCurrentTab(currentPosition);
            currentPosition = -1;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting on pause limits the jump to the home tab to the first resume after a Home
        // event.
        show = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainActivity = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only the first selected image is passed on. It is posted as a plain String, so it
            // reaches subscribers of the String event type.
            if (requestCode == AddImageActivity.REQUEST_ADDIMAGE) {
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("data");
                EventBus.getDefault().post(new String(uris.get(0).toString()));
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_main;
    }

    public void updata() {
        Map<String, String> map = RequestUtil.getMap();
        map.put("user_version", SystemUtil.getVersion());
        // Sends the installed version and app identifier "1" so the server can decide whether a
        // newer version applies.
        map.put("which_app", "1");
        RequestUtil.upApp(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                if (baseResponse.isFlag()) {
                    final UpApp data = JSON.parseObject(baseResponse.getJson(), UpApp.class);
                    if (1 == data.getIsImposed()) {//强制更新
                        // The update listener goes in the other listener slot than in the optional
                        // case below. Besides opening the update URL, it finishes every activity.
                        ThemeDialog.showConfirm(mainActivity, "发现新版本", "当前版本" + SystemUtil.getVersion() + ",最新版本" + data.getClientVersion(), "更新", "忽略", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(data.getUpdateUrl());
                                intent.setData(content_url);
                                startActivity(intent);
                                ActivityManager.finishAll();
                            }
                        });
                    } else {
                        // Optional update: the listener only opens the update URL in a viewer, and
                        // the app stays open.
                        ThemeDialog.showConfirm(mainActivity, "发现新版本", "当前版本" + SystemUtil.getVersion() + ",最新版本" + data.getClientVersion(), "更新", "忽略", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse(data.getUpdateUrl());
                                intent.setData(content_url);
                                startActivity(intent);
                            }
                        }, null);
                    }
                }
            }
        }, null);
    }

    public void onEventMainThread(MsgCountUpdate update) {
        unReadMsg();
    }

    public void onEventMainThread(CategoryEvent event) {
        // The null check covers events that arrive before initView has created tabHost. Index 1 is
        // the category tab in tabName.
        if (tabHost != null) {
            tabHost.setCurrentTab(1);
        }
    }

    public void onEventMainThread(ShopCartEvent event) {
        if (tabHost != null) {
            // Index 2 is the shopping cart tab in tabName.
            tabHost.setCurrentTab(2);
        }
    }

    public void unReadMsg() {
        // Without a login there is no request, and the badge keeps its current state.
        if (!MyApplication.isLogin()) {
            return;
        }
        RequestUtil.unReadMsgCount(new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse baseResponse) {
                if (baseResponse.isFlag()) {
                    int num = JSON.parseObject(baseResponse.getJson()).optInt("num");
                    // A positive count is shown on the badge; zero or less hides it.
                    if (num > 0) {
                        txtMineCount.setText(String.valueOf(num));
                        txtMineCount.setVisibility(View.VISIBLE);
                    } else {
                        txtMineCount.setVisibility(View.GONE);
                    }
                    // The count is also saved in PersonelSP and pushed to whichever of the two
                    // fragments currently has a static instance.
                    PersonelSP.setIntValue("msgcount", num);
                    if (PersonalCenterFragment.fragment != null) {
                        PersonalCenterFragment.fragment.updateMsgCount(num);
                    }
                    if (TypeFragment.fragment != null) {
                        TypeFragment.fragment.updateMsgCount(num);
                    }
                }
            }
        }, null);
    }


}
