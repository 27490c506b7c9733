/*
 * Full-screen dialog fragment that lists phone contacts from a TellInfo: a sales line with a
 * tappable number, and a list of department entries that each open the dialer when tapped. The
 * caller passes the data through setTellInfo before the view is created. onCreateView then fills
 * the views in one pass through initUI and upDateUI, so data set after that point is not shown.
 * onActivityCreated makes the window title-less, translucent and full size.
 */
package com.tallarel.supermarket.view;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.TelItemAdapter;
import com.tallarel.supermarket.eneity.TellInfo;
import com.tallarel.supermarket.eneity.TellItem;

import java.util.ArrayList;

public class TellListDialog extends DialogFragment {

    public static final String TellListDialogFragment = "TellListDialog";

    private ListView mListView;
    private TextView mSalesText;
    private TextView mCancelText;
    private View mView;
    /**
     * The inflater's context, used for the clickable span, for the list adapter and for starting
     * the dialer activity.
     */
    private Context mContext;
    private RelativeLayout mRelativeLayout;

    private TelItemAdapter mAdapter;
    private TellInfo mTellInfo;
    /**
     * Replaced in upDateUI by the department list of mTellInfo; the item click listener reads
     * entries from it by position.
     */
    private ArrayList<TellItem> mResults = new ArrayList<TellItem>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.mContext = inflater.getContext();
        mView = inflater.inflate(R.layout.dialog_tell_list, container, false);
        initUI();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The no-title feature must be requested before super.onActivityCreated, where
        // DialogFragment gives the dialog its content view; requesting it after that throws.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // A translucent black window background, with MATCH_PARENT both ways so the layout covers
        // the whole screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x78000000));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initUI() {
        mSalesText = (TextView) mView.findViewById(R.id.sales_text);
        mCancelText = (TextView) mView.findViewById(R.id.txt_cancel);
        mListView = (ListView) mView.findViewById(R.id.list);
        mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.main_layout);
        // Tapping the root layout closes the dialog, the same as the cancel text.
        mRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        mCancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        // Runs once per view creation, so mTellInfo must already be set by then.
        upDateUI();
    }


    private void upDateUI(){
        // Without data, the views stay as they were inflated.
        if(mTellInfo==null){
            return;
        }
        // The sales line is filled only when a sales contact exists and its number is not empty.
        if(mTellInfo.getSales()!=null && !TextUtils.isEmpty(mTellInfo.getSales().getTel())){
            String tel = mTellInfo.getSales().getTel();
            String name = mTellInfo.getSales().getName();
            // Builds "name：tel". The full-width colon is one char, so the span starts at
            // name.length()+1 and covers only the number; a 3-char name and an 11-digit number
            // give a span from 4 to 15 of 15.
            SpannableString spannableString = new SpannableString(name+"："+tel);
            spannableString.setSpan(new TelClickableSpan(mContext,tel),
                    name.length()+1,spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is what makes the TextView pass taps to the clickable span.
            mSalesText.setMovementMethod(LinkMovementMethod.getInstance());
            mSalesText.setText(spannableString);
        }

        mResults = mTellInfo.getDepart();

        // A null or empty department list leaves the ListView without an adapter.
        if(mResults!=null && mResults.size()>0){
            mAdapter = new TelItemAdapter(mContext,mResults);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ACTION_DIAL opens the dialer with the tapped entry's number filled in,
                    // without placing the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ mResults.get(position).getTel()));
                    mContext.startActivity(intent);
                }
            });
        }
    }

    public void setTellInfo(TellInfo info){
        this.mTellInfo= info;
    }

    public boolean isShowing(){
        // True only while the fragment's dialog exists and is on screen.
        return this!=null && getDialog()!=null && getDialog().isShowing();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try{
            // Removes this fragment in its own transaction before super.show adds it again; an
            // exception from either step is printed and swallowed, and show then returns without
            // the dialog appearing.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
