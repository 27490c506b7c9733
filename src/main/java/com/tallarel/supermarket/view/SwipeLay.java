/*
 * Touch events reach the row first through onInterceptTouchEvent, which takes the gesture from the
 * children once startDragIfNeeded sees a horizontal swipe. After that, onTouchEvent moves the row
 * with scrollTo, so the action view slides in as the scroll offset grows from 0 to its width. On
 * release, smoothOpen or smoothClose sets mOpen, tells the listener only when the state really
 * changes, and hands the rest of the slide to the Scroller, which computeScroll plays out frame by
 * frame. onLayout puts the offset back in line with mOpen whenever no drag or animation is
 * running.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左滑删除的条目：第一个子 View 是内容，占满整行；第二个子 View 是操作区（删除按钮），排在内容右边、屏幕之外。
 * 向左滑动内容把操作区拉出来（打开），向右滑动或调用 closeActionView 收回（关闭）。
 * Both children are measured to the content's height; the action view keeps its own width.
 * A swipe that ends past half of the action view's width, or a fling, decides the new state.
 */
public class SwipeLay extends ViewGroup {
    /**
     * Time in ms for a slide across the full action width; shorter slides get a proportional share
     * of it in smoothScrollTo.
     */
    private static final int SETTLE_DURATION = 250;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinFlingVelocity;

    /**
     * The scroll follows the distance from mLastX, not from mDownX; startDragIfNeeded resets
     * mLastX when the drag begins, so the slop crossed before that does not make the row jump.
     */
    private float mDownX, mDownY, mLastX;
    /**
     * True from the move that passes the slop until the finger lifts; onLayout leaves the offset
     * alone meanwhile.
     */
    private boolean mDragging;
    /**
     * The settled state, set as soon as a settle animation starts rather than when it ends.
     */
    private boolean mOpen;
    /**
     * Swiping is allowed unless setScroll(false) turned it off.
     */
    private boolean mCanScroll = true;

    private SwipListener mListener;

    public SwipeLay(Context context) {
        this(context, null);
    }

    public SwipeLay(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        // A fling must reach four times the system minimum velocity to decide the state by itself;
        // slower releases fall back to the half-width rule in onTouchEvent.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
    }

    public interface SwipListener {
        void opened(SwipeLay lay);

        void closed(SwipeLay lay);

        /**
         * A swipe has begun on this row.
         */
        void start(SwipeLay lay);
    }

    public void setListener(SwipListener listener) {
        mListener = listener;
    }

    /**
     * false stops swiping (an open row stays open until closeActionView); true allows it again.
     */
    public void setScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public boolean isOpenActivon() {
        return mOpen;
    }

    /**
     * Slides the action view back out of sight; does nothing on a closed row.
     */
    public void closeActionView() {
        // The offset is checked too, so a closed row that was dragged partway is also slid back.
        if (mOpen || getScrollX() != 0) {
            smoothClose();
        }
    }

    private View getContentView() {
        return getChildAt(0);
    }

    private View getActionView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getActionWidth() {
        View action = getActionView();
        // A missing or GONE action view gives 0, which turns swiping off in both touch handlers.
        return action == null || action.getVisibility() == GONE ? 0 : action.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContentView();
        if (content == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = content.getLayoutParams();
        // With an unspecified width the content picks its own width from its layout params;
        // otherwise it is forced to the row's full width.
        int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getChildMeasureSpec(widthMeasureSpec, 0, lp.width)
                : MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        content.measure(contentWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
        int height = content.getMeasuredHeight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = content.getMeasuredWidth();
        }

        View action = getActionView();
        if (action != null && action.getVisibility() != GONE) {
            LayoutParams alp = action.getLayoutParams();
            // A fixed width is used as is; match_parent gets exactly the row's width and
            // wrap_content at most that. Example: in a 1080 px row, a wrap_content button is
            // measured with AT_MOST 1080.
            int actionWidthSpec = alp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(alp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, alp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            action.measure(actionWidthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getContentView();
        if (content == null) {
            return;
        }
        int width = r - l;
        int height = b - t;
        // The content fills the row from x 0 and the action view sits just past its right edge, so
        // scrolling by the action width shows it fully.
        content.layout(0, 0, width, height);
        View action = getActionView();
        if (action != null && action.getVisibility() != GONE) {
            action.layout(width, 0, width + action.getMeasuredWidth(), height);
        }
        // Keeps an open row open at the (possibly new) width of its action view.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo(mOpen ? getActionWidth() : 0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swiping off or no action width, touches go to the children untouched.
        if (!mCanScroll || getActionWidth() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Down is recorded here as well, because when a child handles the touch
                // onTouchEvent never sees it; a running settle is stopped so the finger takes the
                // row where it is.
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the rest of the gesture from the child, which then receives
                // ACTION_CANCEL.
                if (startDragIfNeeded(ev)) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * A move counts as a swipe once it is past the touch slop and more horizontal than vertical.
     */
    private boolean startDragIfNeeded(MotionEvent ev) {
        if (mDragging) {
            return true;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Example: with a slop of 24 px, a move of 30 px left and 10 px down starts the drag; a
        // move of 20 px left does not.
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                // The list must not scroll or take the gesture while the row is swiped.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (mListener != null) {
                mListener.start(this);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanScroll || getActionWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                // Kept, so the moves of a touch that began on a non-clickable part arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfNeeded(ev)) {
                    // Moving left gives a positive delta and opens the row further. Example:
                    // offset 100, action width 150, finger 80 px left: the target of 180 is
                    // clamped to 150.
                    float delta = mLastX - ev.getX();
                    mLastX = ev.getX();
                    int target = (int) (getScrollX() + delta);
                    target = Math.max(0, Math.min(target, getActionWidth()));
                    scrollTo(target, 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Velocity is in px per second, and negative means leftwards. A fast fling
                    // wins over position; otherwise the row opens only past half the action width,
                    // so with a width of 150 an offset of 76 opens and 75 closes.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    if (velocityX < -mMinFlingVelocity) {
                        smoothOpen();
                    } else if (velocityX > mMinFlingVelocity) {
                        smoothClose();
                    } else if (getScrollX() > getActionWidth() / 2) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                }
                // The tracker is released on every up or cancel and obtained again on the next
                // event.
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                return true;
            default:
                return true;
        }
    }

    private void smoothOpen() {
        smoothScrollTo(getActionWidth());
        // Calling this on a row that is already open only resettles the offset and does not call
        // the listener again.
        boolean changed = !mOpen;
        mOpen = true;
        if (changed && mListener != null) {
            mListener.opened(this);
        }
    }

    private void smoothClose() {
        smoothScrollTo(0);
        boolean changed = mOpen;
        mOpen = false;
        if (changed && mListener != null) {
            mListener.closed(this);
        }
    }

    private void smoothScrollTo(int x) {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        int dx = x - getScrollX();
        if (dx == 0) {
            return;
        }
        // The duration scales with distance: with an action width of 200, a 100 px slide takes 250
        // * 100 / 200 = 125 ms, and Math.max keeps it at least 1 ms.
        int duration = getActionWidth() == 0 ? SETTLE_DURATION
                : Math.max(1, SETTLE_DURATION * Math.abs(dx) / getActionWidth());
        mScroller.startScroll(getScrollX(), 0, dx, 0, duration);
        // Asks for a redraw so that computeScroll runs on the next frame.
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's current position and asks for another frame until the
        // animation is finished.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
