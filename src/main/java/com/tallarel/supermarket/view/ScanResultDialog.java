/*
 * Bottom-anchored dialog that lists scanned goods by name and lets the user pick one. onCreate
 * sizes the window and calls initView, which builds the adapter; setData then clears and refills
 * that adapter, so it has to run after the dialog has been created. A tap dismisses the dialog and
 * hands the Goods to the registered CallBack or, if none is set, opens GoodsDetailActivity for it.
 */
package com.tallarel.supermarket.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Goods;
import com.tallarel.supermarket.ui.activities.GoodsDetailActivity;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

import java.util.ArrayList;

public class ScanResultDialog extends AlertDialog {

    private LinearLayout ll_parent;
    private ListView listView;
    private ScanResultAdapter adapter;
    /**
     * Optional; when null, item taps open the detail screen instead.
     */
    private CallBack back;

    public ScanResultDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sign_in);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // The window starts at the full display size; initView then lets the inner parent wrap its
        // content, so the list is only as tall as its rows.
        params.width = UIUtil.getDisplaySize().widthPixels;
        params.height = UIUtil.getDisplaySize().heightPixels;
        window.setAttributes(params);
        initView();
    }

    public void initView() {
        ((TextView) findViewById(R.id.txt_dialog_title)).setText("商品列表");

        listView = (ListView) findViewById(R.id.listview);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        adapter = new ScanResultAdapter(getContext());
        listView.setAdapter(adapter);
        ViewGroup.LayoutParams params = ll_parent.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        ll_parent.setLayoutParams(params);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismisses before handling, so the dialog closes on every tap, even when the item
                // is null.
                dismiss();
                Goods goods = (Goods) parent.getItemAtPosition(position);
                if (goods != null) {
                    if (back != null) {
                        back.sendGoods(goods);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), GoodsDetailActivity.class);
                        // The detail screen gets the item id plus a flag set to true.
                        intent.putExtra("itemid", goods.getIteminfo().getItemid());
                        intent.putExtra("flag", true);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Clears first, then installs the new list; the adapter exists only after onCreate.
     */
    public void setData(ArrayList<Goods> goodses) {
        setNull();
        adapter.setList(goodses);
    }

    public void setNull() {
        adapter.setListNull();
    }


    public class ScanResultAdapter extends SimpleAdapter<Goods> {

        public ScanResultAdapter(Context context) {
            super(context, R.layout.adapter_dialog_client);
        }

        @Override
        public ViewHolder<Goods> getViewHolder() {
            return new Holder();
        }

        /**
         * Drops the list held in the inherited mList and tells the ListView to refresh.
         */
        public void setListNull() {
            mList = null;
            notifyDataSetChanged();
        }

        class Holder extends ViewHolder<Goods> {
            TextView txt_name;

            @Override
            public void onFindView(View view) {
                txt_name = (TextView) view.findViewById(R.id.txt_name);
            }

            @Override
            public void onBindData(Goods goods) {
                // Shows only the item name from the goods' iteminfo.
                txt_name.setText(goods.getIteminfo().getItemname());
            }
        }
    }

    public void setBack(CallBack back) {
        this.back = back;
    }

    /**
     * Lets a caller receive the chosen Goods instead of the default detail navigation.
     */
    public interface CallBack {
        public abstract void sendGoods(Goods goods);
    }
}
