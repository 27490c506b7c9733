// Stand-in for the pull-to-refresh library's LoadingLayout (com.handmark.pulltorefresh.library),
// which is not served here: the strip above (pull from start) or below (pull from end) the
// refreshable view. It is hidden until a pull starts and shows one label for the current state
// (pull / release / refreshing) and an optional "last updated" line.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's abstract LoadingLayout, which draws an arrow or spinner beside its texts
 * and takes its labels from string resources, this stub is concrete, shows only the two text lines
 * and starts from fixed Chinese labels.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private int mState = STATE_PULL;

    private final TextView mLabel;
    private final TextView mSubLabel;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;

    public LoadingLayout(Context context, boolean fromStart) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mLabel.setTextColor(Color.DKGRAY);
        mLabel.setGravity(Gravity.CENTER);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mSubLabel = new TextView(context);
        mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mSubLabel.setTextColor(Color.GRAY);
        mSubLabel.setGravity(Gravity.CENTER);
        mSubLabel.setVisibility(GONE);
        addView(mSubLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mPullLabel = fromStart ? "下拉刷新" : "上拉加载更多";
        mRefreshingLabel = "正在加载...";
        mReleaseLabel = "松开刷新";
        reset();
    }

    /** Hidden, back to the pull label. */
    void reset() {
        mState = STATE_PULL;
        updateLabel();
        // The stub hides the strip with GONE; the library instead keeps it laid out and scrolls it
        // out of sight.
        setVisibility(GONE);
    }

    void pullToRefresh() {
        show(STATE_PULL);
    }

    void releaseToRefresh() {
        show(STATE_RELEASE);
    }

    void refreshing() {
        show(STATE_REFRESHING);
    }

    private void show(int state) {
        mState = state;
        updateLabel();
        setVisibility(VISIBLE);
    }

    private void updateLabel() {
        switch (mState) {
            case STATE_RELEASE:
                mLabel.setText(mReleaseLabel);
                break;
            case STATE_REFRESHING:
                mLabel.setText(mRefreshingLabel);
                break;
            default:
                mLabel.setText(mPullLabel);
                break;
        }
    }

    /** The text on show now (for the state the layout is in). */
    public CharSequence getLabel() {
        return mLabel.getText();
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        updateLabel();
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        updateLabel();
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        updateLabel();
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }
}
