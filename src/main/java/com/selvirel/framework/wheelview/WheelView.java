/*
 * A vertical picker: one LinearLayout child holds item views bound by a NumericWheelAdapter, and
 * scrolling moves that layout by translationY. Finger drags and Scroller frames both go through
 * doScroll, which adds to scrollingOffset and steps currentItem each time a full row passes,
 * rebinding views through rebuildItems. On release, fling or justify starts the Scroller, and
 * scrollRunnable feeds its frames back to doScroll until the offset rests at 0 on a row.
 * itemHeight comes from onMeasure, so touch and scrolling wait until items are measured.
 */
package com.selvirel.framework.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动、快速滑动或点按某一项来选择，停下时总是对齐到中间的一项。
 * 项的View放在 getItemsLayout() 里，中间一项之外上下各多放 visibleItems/2+1 项(非循环时越界为空白项)
 */
public class WheelView extends ViewGroup {

    /**
     * Length in ms of the snap and tap animations started by startScroller.
     */
    private static final int SCROLL_DURATION = 250;

    private final LinearLayout itemsLayout;
    private NumericWheelAdapter viewAdapter;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /**
     * Rows shown. The layout holds visibleItems/2+1 extra views on each side of the middle one;
     * for example, 5 gives 3 per side and 7 views.
     */
    private int visibleItems = 5;
    private int currentItem = 0;
    private boolean isCyclic = false;
    /**
     * Height of one row in px, set in onMeasure. It is 0 until items are measured, and while it is
     * 0, touches, scrolling and the row lines are skipped.
     */
    private int itemHeight = 0;
    /**
     * How far the items are moved from their place, in px; positive moves them down, towards the
     * earlier items. Always less than one item height.
     */
    private int scrollingOffset = 0;
    /**
     * True from startScrolling to finishScrolling. This guard gives each listener one start and
     * one finish per scroll, even when a new touch or snap continues it.
     */
    private boolean isScrollingPerformed;

    private final Scroller scroller;
    /**
     * Whether the running Scroller is a snap rather than a fling. It decides whether a list end
     * may cut the run short and what follows when the run ends.
     */
    private boolean justifying;
    private int lastScrollerY;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastTouchY;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final Paint linePaint;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        linePaint = new Paint();
        linePaint.setColor(0xFFDDDDDD);
        linePaint.setStrokeWidth(Math.max(1, DisplayUtil.dip2px(1, context.getResources().getDisplayMetrics().density)));
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        this.viewAdapter = adapter;
        itemsLayout.removeAllViews();
        currentItem = fixIndex(currentItem);
        scrollingOffset = 0;
        rebuildItems();
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        // Rows beyond the ends are rebound: wrapped values when cyclic, blank items otherwise.
        // currentItem itself is not refitted.
        this.isCyclic = isCyclic;
        rebuildItems();
    }

    /**
     * 可见的项数，建议为奇数
     */
    public void setVisibleItems(int count) {
        this.visibleItems = Math.max(count, 1);
        rebuildItems();
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Jumps to the item at once, without animation and without scroll notifications; an index
     * outside the values is clamped (or wrapped when cyclic). Item views are rebound right away,
     * so they can be recoloured straight after. Setting the item already shown changes nothing.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        scrollingOffset = 0;
        itemsLayout.setTranslationY(0);
        int fixed = fixIndex(index);
        // A first call with no views yet still builds them, even for the item already current.
        if (fixed != currentItem || itemsLayout.getChildCount() == 0) {
            currentItem = fixed;
            rebuildItems();
        }
        invalidate();
    }

    /**
     * The views of the items now built, the middle one of them being the current item.
     */
    public LinearLayout getItemsLayout() {
        return itemsLayout;
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int fixIndex(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (isCyclic) {
            // Java % keeps the sign of the index, so the count is added once more. With count 12,
            // -1 gives (-1+12)%12 = 11, and 25 gives 1.
            return ((index % count) + count) % count;
        }
        // Otherwise the index is clamped: with 12 values, -1 becomes 0 and 15 becomes 11.
        return Math.max(0, Math.min(count - 1, index));
    }

    /**
     * Binds currentItem-half .. currentItem+half into the items layout. Existing views are rebound
     * in place, so the layout only changes when the number of views does.
     */
    private void rebuildItems() {
        if (viewAdapter == null) {
            itemsLayout.removeAllViews();
            return;
        }
        // For example, visibleItems 5 and currentItem 0 bind indices -3..3; without cycling, the
        // adapter gives blank items for -3..-1.
        int half = visibleItems / 2 + 1;
        int total = half * 2 + 1;
        // A changed view count forces a clean rebuild; otherwise each existing view is passed back
        // to the adapter for reuse.
        if (itemsLayout.getChildCount() != total) {
            itemsLayout.removeAllViews();
        }
        int count = getItemsCount();
        for (int i = 0; i < total; i++) {
            int index = currentItem - half + i;
            if (isCyclic && count > 0) {
                index = ((index % count) + count) % count;
            }
            View old = i < itemsLayout.getChildCount() ? itemsLayout.getChildAt(i) : null;
            View view = viewAdapter.getItem(index, old, itemsLayout);
            // The adapter may return a different view than the one passed in; it then takes the
            // old one's place at row i.
            if (view != old) {
                if (old != null) {
                    itemsLayout.removeViewAt(i);
                }
                itemsLayout.addView(view, i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = Math.max(MeasureSpec.getSize(widthMeasureSpec) - paddingH, 0);
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        itemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int children = itemsLayout.getChildCount();
        // Average row height: for example, 7 views measuring 280px together give 40px.
        itemHeight = children == 0 ? 0 : itemsLayout.getMeasuredHeight() / children;
        int width = resolveSize(itemsLayout.getMeasuredWidth() + paddingH, widthMeasureSpec);
        // For example, 40px rows and 5 visible items ask for 200px plus vertical padding.
        int height = resolveSize(itemHeight * visibleItems + paddingV, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int half = visibleItems / 2 + 1;
        // Puts view number half (the current item) on the centre row. With height 200, itemHeight
        // 40 and no padding, the centre top is 80 and the layout top is 80 - 3*40 = -40, so the
        // outer rows sit beyond the edges, ready to slide in.
        int top = getCenterTop() - half * itemHeight;
        itemsLayout.layout(getPaddingLeft(), top, r - l - getPaddingRight(), top + itemsLayout.getMeasuredHeight());
        itemsLayout.setTranslationY(scrollingOffset);
    }

    /**
     * Top of the middle (selected) row.
     */
    private int getCenterTop() {
        int inner = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (inner - itemHeight) / 2;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (itemHeight > 0) {
            // Lines above and below the selected row.
            int top = getCenterTop();
            canvas.drawLine(0, top, getWidth(), top, linePaint);
            canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || viewAdapter == null || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastTouchY = event.getY();
                // A touch stops a running fling; the scroll goes on with the finger.
                stopScrolling();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // A drag starts only once the finger has moved beyond the touch slop from where it
                // went down; smaller moves stay a tap.
                if (!isScrollingPerformed && Math.abs(y - downY) > touchSlop) {
                    startScrolling();
                }
                if (isScrollingPerformed) {
                    // Only whole pixels are applied and added to lastTouchY, so fractions carry
                    // over: moves of 0.6px and then 1.2px from the last point give 0 and then 1.
                    int delta = (int) (y - lastTouchY);
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isScrollingPerformed) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // A downward fling gives a positive velocity, which moves the items down
                        // towards the earlier values.
                        fling(velocity);
                    } else {
                        justify();
                    }
                } else {
                    // A tap on another row scrolls that row into the middle.
                    float fromCenter = event.getY() - (getCenterTop() + itemHeight / 2f);
                    // Example: itemHeight 40 and a tap 85px below the middle row's centre. 2.125
                    // rounds to 2, so the items scroll up 80px (less any offset), and the value
                    // two rows later lands in the middle.
                    int shift = Math.round(fromCenter / itemHeight);
                    if (shift != 0) {
                        startScrolling();
                        startScroller(-shift * itemHeight - scrollingOffset, true);
                    }
                    performClick();
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (isScrollingPerformed) {
                    justify();
                }
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Moves the items by delta px, changing the current item each time a whole row has passed.
     * Without cycling the first and last items cannot be pulled past the middle.
     *
     * @return true when an end stopped the movement
     */
    private boolean doScroll(int delta) {
        if (itemHeight <= 0) {
            return true;
        }
        int count = getItemsCount();
        scrollingOffset += delta;
        // Integer division truncates toward zero, so a shift happens only once a full row has
        // passed in either direction. With itemHeight 40 and offset 95, shift is 2, currentItem
        // drops by 2 and offset 15 is left.
        int shift = scrollingOffset / itemHeight;
        if (shift != 0) {
            int target = currentItem - shift;
            if (isCyclic && count > 0) {
                scrollingOffset -= shift * itemHeight;
                currentItem = ((target % count) + count) % count;
            } else {
                // Only the rows actually moved come off the offset. currentItem 1 with offset 95
                // gives target 0 and offset 55, which the end check below sets to 0.
                target = Math.max(0, Math.min(count - 1, target));
                scrollingOffset -= (currentItem - target) * itemHeight;
                currentItem = target;
            }
            rebuildItems();
        }
        boolean stopped = false;
        // At the first item the offset may not pull down, and at the last it may not push up. The
        // offset is dropped to 0 and the stop is reported, which cuts a fling short.
        if (!isCyclic && ((currentItem <= 0 && scrollingOffset > 0) || (currentItem >= count - 1 && scrollingOffset < 0))) {
            scrollingOffset = 0;
            stopped = true;
        }
        itemsLayout.setTranslationY(scrollingOffset);
        invalidate();
        return stopped;
    }

    private void startScrolling() {
        if (!isScrollingPerformed) {
            isScrollingPerformed = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (isScrollingPerformed) {
            isScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void fling(int velocity) {
        justifying = false;
        lastScrollerY = 0;
        // Only Y moves, and positions start at 0. The min/max bounds are wide enough that the
        // fling ends by slowing down or at a list end.
        scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
        removeCallbacks(scrollRunnable);
        post(scrollRunnable);
    }

    /**
     * Settles on the nearest row, then reports the end of the scroll.
     */
    private void justify() {
        if (scrollingOffset == 0) {
            finishScrolling();
            return;
        }
        int target = 0;
        // More than half a row out moves on to the neighbouring row. With itemHeight 40, offset 25
        // scrolls +15 to 40, where doScroll steps to the previous item and the offset becomes 0.
        // Offset -15 scrolls +15 back to 0.
        if (Math.abs(scrollingOffset) > itemHeight / 2) {
            target = scrollingOffset > 0 ? itemHeight : -itemHeight;
        }
        startScroller(target - scrollingOffset, true);
    }

    private void startScroller(int distance, boolean justify) {
        justifying = justify;
        lastScrollerY = 0;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        removeCallbacks(scrollRunnable);
        post(scrollRunnable);
    }

    /**
     * Leaves isScrollingPerformed as it is, so a finger landing on a moving wheel continues the
     * same scroll and no second start is reported.
     */
    private void stopScrolling() {
        removeCallbacks(scrollRunnable);
        scroller.forceFinished(true);
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            int delta = y - lastScrollerY;
            lastScrollerY = y;
            // A fling that meets a list end stops there. A snap keeps running, since doScroll
            // already holds its offset at 0.
            boolean stopped = delta != 0 && doScroll(delta);
            if (stopped && !justifying) {
                scroller.forceFinished(true);
                more = false;
            }
            if (more) {
                // Next frame, so the scroller's clock has moved on.
                postOnAnimation(this);
            } else if (justifying) {
                justifying = false;
                // If the snap ended off a row, it snaps again; the finish is reported only once
                // the offset is 0.
                if (scrollingOffset != 0) {
                    justify();
                } else {
                    finishScrolling();
                }
            } else {
                // A finished or cut-off fling then snaps to the nearest row, and that snap reports
                // the finish.
                justify();
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No frames run for a view that is no longer in a window.
        stopScrolling();
    }
}
