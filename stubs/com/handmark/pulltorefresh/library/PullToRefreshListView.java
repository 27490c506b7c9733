// Stand-in for the pull-to-refresh library's PullToRefreshListView (com.handmark.pulltorefresh.library),
// which is not served here: a PullToRefreshBase around a ListView. The pull-down loading layout is the
// list's header view and the pull-up one its footer view, so item positions given to an
// OnItemClickListener count that header (the first item is at position 1, and position 0 is the
// header, whose item is null). setNoMore / resetNoMore add and take away an extra footer view (the
// app's "no more" line) after the items.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    /** The footers added by setNoMore and not yet taken away. */
    private final List<View> mNoMoreViews = new ArrayList<>();

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The layout's list attributes (divider, selector...) apply to the list itself.
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
        // Each layout sits in a frame that stays in the list while the layout itself is hidden.
        ListView listView = getRefreshableView();
        FrameLayout headerFrame = new FrameLayout(getContext());
        headerFrame.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(headerFrame, null, false);
        FrameLayout footerFrame = new FrameLayout(getContext());
        footerFrame.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footerFrame, null, false);
    }

    /**
     * Shows the view (e.g. a "no more" line) as a footer at the end of the list, after the items;
     * nothing happens if it is shown already.
     */
    public void setNoMore(View noMoreView) {
        if (noMoreView == null || mNoMoreViews.contains(noMoreView)) {
            return;
        }
        mNoMoreViews.add(noMoreView);
        getRefreshableView().addFooterView(noMoreView, null, false);
    }

    /** Takes away a footer shown by setNoMore; nothing happens if it is not shown. */
    public void resetNoMore(View noMoreView) {
        if (noMoreView == null || !mNoMoreViews.remove(noMoreView)) {
            return;
        }
        getRefreshableView().removeFooterView(noMoreView);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        return listView.getChildCount() == 0 || !listView.canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        return listView.getChildCount() == 0 || !listView.canScrollList(1);
    }
}
