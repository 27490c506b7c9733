/*
 * Pager that lets the user delete shown images one at a time and returns the remaining list to the
 * caller. The title shows the position as "current/total", and the delete button removes the
 * current item and rebuilds the adapter. Tapping an image slides the title bar out of view or back
 * in. finish always sets RESULT_OK with the remaining Uris and the request tag, so the result also
 * comes back when the user leaves with back.
 */
package com.selvirel.choiceimage;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.ArrayList;

public class GalleryRemoveActivity extends BaseGalleryActivity {
    public static final int REQUEST_REMOVE_IMAGE = 10001;// 请求的code
    public static final String REQUEST_TAG = "tag";// 自定义页面请求标识
    private boolean titleIsHide = false;
    private View viewTitle;
    private TextView txtTitle;
    /**
     * -1 means the bar positions have not been measured yet.
     */
    private float beforY = -1;
    private float afterY = -1;
    private String tag;

    @Override
    public int getLayoutRes() {
        return R.layout.gally_lay;
    }

    @Override
    protected void initView() {
        tag = getIntent().getStringExtra(REQUEST_TAG);
        viewTitle = findViewById(R.id.rl_top);
        txtTitle = (TextView) findViewById(R.id.txt_title);
        super.initView();
        // Positions are 0-based, so the first of 4 images shows "1/4".
        txtTitle.setText((mViewPager.getCurrentItem() + 1) + "/" + items.size());
        findViewById(R.id.img_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightButton(view);
            }
        });
    }

    protected void rightButton(View v) {
        int current = mViewPager.getCurrentItem();
        items.remove(current);//删除当前元素
        // Deleting the last image closes the page, which returns an empty list.
        if (items.isEmpty()) {
            this.finish();
            return;
        }
        // A new adapter makes the pager drop the removed page.
        setupPageAdapter();
        // Keeps the same index unless it now points past the end; for example, with 3 items,
        // deleting index 2 leaves 2 items and moves to index 1, while deleting index 0 stays at 0
        // and shows the former second image.
        current = current == items.size() ? items.size() - 1 : current;
        mViewPager.setCurrentItem(current);
        txtTitle.setText((current + 1) + "/" + items.size());
    }


    @Override
    protected void onCurrentClick() {
        super.onCurrentClick();
        hideOrShowBar(!titleIsHide);
    }

    /**
     * 隐藏或显示标题栏的滑动动画
     *
     * @param isHide
     */
    public synchronized void hideOrShowBar(boolean isHide) {
        if (titleIsHide == isHide) return;
        // Measured once, on first use: the shown Y, and that Y moved up by the bar's own height.
        if (beforY == -1) {
            beforY = viewTitle.getY();
            afterY = (viewTitle.getY() - viewTitle.getHeight());
        }
        // Animates between the two stored positions, in one direction or the other depending on
        // isHide.
        ValueAnimator animator = ObjectAnimator.ofFloat(viewTitle, "y", isHide ? beforY : afterY, isHide ? afterY : beforY);
        animator.setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        titleIsHide = isHide;
    }

    @Override
    protected void onPageChanged(int index) {
        txtTitle.setText((index + 1) + "/" + items.size());
    }

    /**
     * 把剩余的图片作为结果返回给调用页面
     */
    @Override
    public void finish() {
        // Overriding finish means every way of leaving, back included, returns the current list.
        Intent mIntent = getIntent();
        mIntent.putParcelableArrayListExtra(BaseGalleryActivity.DATA_KEY, items);
        mIntent.putExtra(REQUEST_TAG, tag);
        setResult(Activity.RESULT_OK, mIntent);
        super.finish();
    }

    public static void show(Activity activity, int index, ArrayList<Uri> pics) {
        show(activity, index, pics, null);
    }

    public static void show(Activity activity, int index, ArrayList<Uri> pics, String tag) {
        Intent intent = new Intent(activity, GalleryRemoveActivity.class);
        intent.putExtra(INDEX_KEY, index);
        intent.putExtra(DATA_KEY, pics);
        intent.putExtra(REQUEST_TAG, tag);
        // The caller receives REQUEST_REMOVE_IMAGE in onActivityResult, with the remaining Uris
        // under DATA_KEY.
        activity.startActivityForResult(intent, REQUEST_REMOVE_IMAGE);
    }
}
