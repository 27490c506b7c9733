// Stand-in for the pull-to-refresh library's PullToRefreshBase (com.handmark.pulltorefresh.library),
// which is not served here. A small working replacement with the members the app calls: it wraps a
// refreshable view (getRefreshableView()), lets the user pull it down at its top or up at its bottom
// (an over-scroll seen in the touch events), and on release past a threshold calls the listener
// method that the mode allows (onPullDownToRefresh / onPullUpToRefresh). The refresh lasts until
// onRefreshComplete(). setRefreshing() starts a refresh from code.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pulls start a refresh. */
    public enum Mode {
        /** No pull starts a refresh. */
        DISABLED,
        /** Pulling down at the top calls onPullDownToRefresh. */
        PULL_FROM_START,
        /** Pulling up at the bottom calls onPullUpToRefresh. */
        PULL_FROM_END,
        /** Both of the above. */
        BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told about pulls from either end; only the ones the mode allows are reported. */
    public interface OnRefreshListener2<V extends View> {

        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A pull counts once the finger moved this far (dp, after friction). */
    private static final float PULL_THRESHOLD_DP = 40;
    /** The finger's travel is divided by this to get the pull. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final float mPullThreshold;

    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private boolean mRefreshing;
    /** PULL_FROM_START or PULL_FROM_END while a pull or a refresh is going on. */
    private Mode mCurrentMode;

    private boolean mBeingDragged;
    private float mInitialY;
    private float mPullDistance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_THRESHOLD_DP,
                context.getResources().getDisplayMetrics());

        mRefreshableView = createRefreshableView(context, attrs);
        // The layout's attributes went to both views: the visibility belongs to this layout only,
        // the padding to the wrapped view only.
        mRefreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);

        addViewInternal(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        addLoadingLayouts(mHeaderLayout, mFooterLayout);
    }

    /** Builds the wrapped view; attrs are the ones given to this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the wrapped view shows its very top, so that a pull down can begin. */
    protected abstract boolean isReadyForPullStart();

    /** True when the wrapped view shows its very end, so that a pull up can begin. */
    protected abstract boolean isReadyForPullEnd();

    /**
     * Places the two loading layouts. By default the header goes above the refreshable view and
     * the footer below it, as children of this layout.
     */
    protected void addLoadingLayouts(LoadingLayout header, LoadingLayout footer) {
        addViewInternal(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addViewInternal(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected final void addViewInternal(View child, ViewGroup.LayoutParams params) {
        addViewInternal(child, -1, params);
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    /**
     * Children given in a layout file (or added later) go into the refreshable view when that is a
     * container, as with the scroll view.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            throw new UnsupportedOperationException("Refreshable View " + mRefreshableView
                    + " cannot hold child views");
        }
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode == null ? Mode.DISABLED : mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
    }

    /**
     * The texts of the header (includeStart) and/or footer (includeEnd) loading layouts; a call on
     * the returned object changes every layout it includes.
     */
    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        final LoadingLayout[] layouts;
        if (includeStart && includeEnd) {
            layouts = new LoadingLayout[]{mHeaderLayout, mFooterLayout};
        } else if (includeStart) {
            layouts = new LoadingLayout[]{mHeaderLayout};
        } else if (includeEnd) {
            layouts = new LoadingLayout[]{mFooterLayout};
        } else {
            layouts = new LoadingLayout[0];
        }
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setPullLabel(pullLabel);
                }
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setRefreshingLabel(refreshingLabel);
                }
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                for (LoadingLayout layout : layouts) {
                    layout.setReleaseLabel(releaseLabel);
                }
            }

            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                for (LoadingLayout layout : layouts) {
                    layout.setLastUpdatedLabel(label);
                }
            }
        };
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Starts a refresh from code, as a finished pull would: from the start when the mode allows it,
     * otherwise from the end. Nothing happens while a refresh runs or when the mode is DISABLED.
     */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        if (mMode.permitsPullFromStart()) {
            startRefresh(Mode.PULL_FROM_START);
        } else if (mMode.permitsPullFromEnd()) {
            startRefresh(Mode.PULL_FROM_END);
        }
    }

    /** Ends the refresh that is running: the loading layout hides again. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mCurrentMode = null;
        mHeaderLayout.reset();
        mFooterLayout.reset();
    }

    private void startRefresh(Mode from) {
        mRefreshing = true;
        mCurrentMode = from;
        if (from == Mode.PULL_FROM_START) {
            mFooterLayout.reset();
            mHeaderLayout.refreshing();
        } else {
            mHeaderLayout.reset();
            mFooterLayout.refreshing();
        }
        if (mOnRefreshListener2 != null) {
            if (from == Mode.PULL_FROM_START) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean canStartPull() {
        return mMode != Mode.DISABLED && !mRefreshing && isEnabled();
    }

    /** Decides from a move whether the user pulls the view beyond one of its ends. */
    private void checkForPull(MotionEvent event) {
        float dy = event.getY() - mInitialY;
        if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mBeingDragged = true;
            mCurrentMode = Mode.PULL_FROM_START;
            mInitialY += mTouchSlop;
        } else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mBeingDragged = true;
            mCurrentMode = Mode.PULL_FROM_END;
            mInitialY -= mTouchSlop;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canStartPull()) {
            mBeingDragged = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkForPull(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canStartPull()) {
            mBeingDragged = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the wrapped view did not take the touch (e.g. an empty list).
                mInitialY = event.getY();
                mBeingDragged = false;
                mPullDistance = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    checkForPull(event);
                }
                if (mBeingDragged) {
                    float travel = event.getY() - mInitialY;
                    if (mCurrentMode == Mode.PULL_FROM_END) {
                        travel = -travel;
                    }
                    mPullDistance = Math.max(0, travel / FRICTION);
                    LoadingLayout layout = mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
                    if (mPullDistance >= mPullThreshold) {
                        layout.releaseToRefresh();
                    } else {
                        layout.pullToRefresh();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP && mPullDistance >= mPullThreshold) {
                        startRefresh(mCurrentMode);
                    } else {
                        mCurrentMode = null;
                        mHeaderLayout.reset();
                        mFooterLayout.reset();
                    }
                    mPullDistance = 0;
                    return true;
                }
                return false;
            default:
                return mBeingDragged;
        }
    }
}
