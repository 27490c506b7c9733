/*
 * Hosts a CategoryFragment chosen by the activityType and memberbonusid intent extras and shows a
 * title derived from the same extras. onCreate hides the action bar, adds the fragment only on a
 * fresh start, then wires the back image and title text through initTitle. getNextTitle is the
 * single place that maps the extras to a title string, used both for the window title and for the
 * on-screen title view.
 */
package com.tallarel.supermarket.ui.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.fragment.CategoryFragment;
import com.selvirel.framework.app.BaseFragmentActivity;

public class FragmentContainerActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // On recreation the fragment manager restores the existing fragment, so replacing only on
        // a fresh start avoids building a second instance.
        if (savedInstanceState == null) {
            String activityType = getIntent().getStringExtra("activityType");
            String memberbonusid = getIntent().getStringExtra("memberbonusid");
            setTitle(getNextTitle(activityType, memberbonusid));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, CategoryFragment.newInstance(activityType, memberbonusid))
                    .commit();
        }
        // Runs on every creation, recreation included, so the back button and title text are set
        // even when the block above is skipped.
        initTitle();
    }

    private void initTitle() {
        ImageView imgBack = findViewById(R.id.img_back);
        if (imgBack != null) {
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        TextView txtTitle = findViewById(R.id.txt_title);
        if (txtTitle != null) {
            txtTitle.setText(getNextTitle(getIntent().getStringExtra("activityType"), getIntent().getStringExtra("memberbonusid")));
        }
    }

    /**
     * A non-empty memberbonusid wins over any activityType: activityType "coudan_cart" with a null
     * memberbonusid gives goods_title_coudan, while the same type with a non-empty memberbonusid
     * gives goods_title_red. With neither set the result is an empty string.
     */
    private String getNextTitle(String activityType, String memberbonusid) {
        if (memberbonusid != null && !memberbonusid.isEmpty()) {
            return getString(R.string.goods_title_red);
        }
        if (activityType != null) {
            switch (activityType) {
                case "coudan_month":
                case "coudan_cart":
                    return getString(R.string.goods_title_coudan);
                // Any other non-null activityType falls to the general activity title.
                default:
                    return getString(R.string.goods_title_activity);
            }
        }
        return "";
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_fragment_container;
    }
}
