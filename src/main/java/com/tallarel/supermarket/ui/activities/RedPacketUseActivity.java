/*
 * Lets the user choose red packets for an order and returns the choice to the calling screen. The
 * intent supplies three extras: "data", a JSON list of usable packets; "reds", the ids chosen
 * earlier; and "redprice", the amount this order can take. Tapping a row toggles that packet's
 * selection flag. The title-bar button then adds up the selected packets and asks for confirmation
 * when the sum exceeds redprice. result() sends back the total and the ids.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.RedPacketUseAdapter;
import com.tallarel.supermarket.eneity.RedPacketUse;
import com.tallarel.supermarket.view.UsuallyDialog;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;

import java.util.ArrayList;
import java.util.List;

public class RedPacketUseActivity extends BaseActivity implements View.OnClickListener {
    private ListView mListView;
    private RedPacketUseAdapter mAdapter;

    /**
     * Backing list shared with the adapter; each item stores its own selection flag.
     */
    private List<RedPacketUse> mRedPacketList;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Flips the tapped packet's flag; the adapter holds this same list object, so a notify
            // is enough to redraw it.
            RedPacketUse item = mRedPacketList.get(i);
            item.setSelect(!item.isSelect());
            mAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Usable amount for this order, 0 when the extra is absent, in which case any selection with a
     * positive price triggers the confirmation dialog.
     */
    private double redprice;
    private ArrayList<String> reds;
    private ArrayList<String> red;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_red_packet_use;
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.list_red_packet_use);
        mAdapter = new RedPacketUseAdapter(this);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.txt_title_right).setOnClickListener(this);
    }

    private void initData() {
        red = getIntent().getStringArrayListExtra("reds");

        mRedPacketList = new ArrayList<>();
        // The adapter gets the list while it is still empty; filling it later works because both
        // hold the same reference.
        mAdapter.setList(mRedPacketList);

        mListView.setOnItemClickListener(mOnItemClickListener);

        redprice = getIntent().getDoubleExtra("redprice", 0);
        String data = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(data)) {
            mRedPacketList.addAll(JSON.parseArray(data, RedPacketUse.class));
            // Preselect the packets that were chosen before
            for (int i = 0; i < red.size(); i++) {
                // For each earlier id, only the first packet with a matching id is marked, then
                // the search moves on to the next id.
                for (int j = 0; j < mRedPacketList.size(); j++) {
                    if (TextUtils.equals(mRedPacketList.get(j).getRedid(), red.get(i))) {
                        mRedPacketList.get(j).setSelect(true);
                        break;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Total price of the selected packets, rebuilt on every button click.
     */
    double redpacket=0;

    @Override
    public void onClick(View view) {
        // The sum and the id list start from scratch, so repeated clicks do not add up twice.
        redpacket = 0;
        reds = new ArrayList<>();
        for (int i = 0; i < mRedPacketList.size(); i++) {
            if (mRedPacketList.get(i).isSelect()) {
                redpacket += mRedPacketList.get(i).getRedprice();
                reds.add(mRedPacketList.get(i).getRedid());
            }
        }
        // Strictly greater: a sum equal to redprice goes straight through. With redprice 20 and
        // selections of 15 and 10, the sum of 25 opens the dialog; "yes" returns the result, and
        // "no" leaves the screen open.
        if(redpacket>redprice){
            UsuallyDialog.ShowRed(this, "当然选择红包总额大于此单可使用金额,是否继续?", "否", "是", new UsuallyDialog.UsuallyCallBack() {
                @Override
                public void ok(Dialog dialog) {
                    result();
                }

                @Override
                public void cancel(Dialog dialog) {

                }
            });
        }else {
            result();
        }
    }

    /**
     * Returns the total under "redpacket" and the ids under "reds", the same key the caller used
     * for the earlier choice, then closes.
     */
    public void result(){
        Intent intent = new Intent();
        intent.putExtra("redpacket", redpacket);
        intent.putExtra("reds", reds);
        setResult(RESULT_OK, intent);
        close();
    }
}
