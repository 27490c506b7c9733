/*
 * Files a complaint about one order. The complaint types are fetched from the server and shown as
 * rows; tapping a row toggles that type in mSelectList. Commit requires at least one type. It
 * sends the token, the order id, an optional remark and the chosen types joined by commas, and
 * finishes the screen on success. The soft-keyboard listener scrolls the page down when the
 * keyboard opens and back up when it closes.
 */
package com.tallarel.supermarket.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.tallarel.supermarket.MyApplication;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.AdapterComplaint;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Order;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.SoftKeyBoardListener;
import com.google.gson.Gson;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.view.MyToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComplaintActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    /**
     * Replaced by the server's list once it arrives; the adapter is built against that new list.
     */
    private List<String> mResults = new ArrayList<>();
    /**
     * Chosen complaint types in tap order; onSelect toggles by value, so each string is held at
     * most once.
     */
    public List<String> mSelectList = new ArrayList<>();

    private Order mOrder;

    private AdapterComplaint mAdapter;
    private EditText mEditText;
    private TextView mCommitText;
    private ScrollView mScrollView;
    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // Parsed once from the "order" extra; only its order id is sent with the complaint.
        mOrder = new Gson().fromJson(getIntent().getStringExtra("order"),Order.class);
        initUI();
        requestComplaintList();
    }


    private void initUI(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEditText = (EditText) findViewById(R.id.edit_remark);

        mCommitText = (TextView) findViewById(R.id.commit_text);
        mCommitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked here and again in commitComplaint, so no request is sent without a type.
                if(mSelectList.size() == 0){
                    MyToast.showBottom("请选择投诉类型");
                    return;
                }

                commitComplaint();
            }
        });

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                mScrollView.fullScroll(View.FOCUS_DOWN);
            }

            @Override
            public void keyBoardHide(int height) {
                mScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    private void initAdapter(){
        mAdapter = new AdapterComplaint(this,mResults);
        mAdapter.setOnItemInterface(new AdapterComplaint.onItemInterface() {
            @Override
            public void onSelect(int pos) {
                // Matching is by string value: two rows with equal text would select and clear
                // together.
                if(mSelectList.contains(mResults.get(pos))){
                    mSelectList.remove(mResults.get(pos));
                }else {
                    mSelectList.add(mResults.get(pos));
                }
                // Redraws every row after each toggle so the selection state on screen follows
                // mSelectList.
                mAdapter.notifyDataSetChanged();

            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    private void requestComplaintList(){
        RequestUtil.getComplaintList(RequestUtil.getMap(), new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if(response.isFlag()) {
                    // The adapter is only created here, so the list stays empty until a successful
                    // response; a failed flag leaves it empty.
                    mResults = JSON.parseArray(response.getJson(), String.class);
                    initAdapter();
                }
            }
        },null);

    }

    private void commitComplaint(){
        if(mSelectList.size() == 0){
            MyToast.showBottom("请先选择投诉类型");
            return;
        }

        // Built as a plain map with the token added by hand, instead of the shared request map.
        Map<String,String> map = new HashMap<>();
        map.put("token",MyApplication.getToken());
        map.put("order_id",mOrder.getOrderid());
        // An empty remark is left out of the request rather than sent as an empty value.
        if (!TextUtils.isEmpty(mEditText.getText().toString())) {
            map.put("remark",mEditText.getText().toString());
        }

        map.put("detail",getDetailText());

        RequestUtil.commitComplaint(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if(response.isFlag()){
                    MyToast.showBottom("提交成功");
                    finish();
                }else {
                    MyToast.showBottom("提交失败");
                }
            }
        },null);
    }

    /**
     * Joins the chosen types in tap order; for example ["A", "B", "C"] gives "A,B,C", one type
     * gives just that type, and none gives an empty string.
     */
    private String getDetailText(){
        String detailText = "";
        if(mSelectList.size() == 0)
            return detailText;

        for (int i = 0; i < mSelectList.size(); i++) {
            // Only the last element is written without a following comma, so the result has no
            // trailing separator.
            if(i == mSelectList.size() - 1){
                detailText = detailText + mSelectList.get(i);
            }else{
                detailText = detailText + mSelectList.get(i) + ",";
            }
        }

        return detailText;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_complaint;
    }
}
