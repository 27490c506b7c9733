/*
 * Read-only image pager: it shows the given Uris, closes on a tap, and shows a dot row that
 * follows the current page when there is more than one image. show starts it with CLEAR_TOP and,
 * on Jelly Bean and later, with a scale-up animation from the tapped view.
 */
package com.selvirel.choiceimage;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.selvirel.choiceimage.view.touchgallery.GroupChooseView;

import java.util.ArrayList;

/**
 * 仅仅是查看从网络或者本地加载的图片，不具有删除属性
 */
public class GalleryUrlActivity extends BaseGalleryActivity {
    private GroupChooseView pageChooseView;
    private LinearLayout page_index;

    @Override
    public int getLayoutRes() {
        return R.layout.gally_lay_notitle;
    }

    @Override
    protected void initView() {
        super.initView();
        page_index = (LinearLayout) findViewById(R.id.linaer_index);
        // With a single image no dots are made and pageChooseView stays null, which onPageChanged
        // checks.
        if (items.size() > 1) {
            pageChooseView = new GroupChooseView(this, page_index, 1);
            pageChooseView.setCount(items.size());
            pageChooseView.setImageResource(R.drawable.small_round_true, R.drawable.small_round_flase);
            pageChooseView.initView();
            // Marks the dot of the starting page chosen by INDEX_KEY.
            pageChooseView.selectedViewIndex(mViewPager.getCurrentItem());
        }
    }

    @Override
    protected void onCurrentClick() {
        super.onCurrentClick();
        finish();
    }

    @Override
    protected void onPageChanged(int index) {
        if (pageChooseView != null)
            pageChooseView.selectedViewIndex(index);
    }

    protected ProgressDialog dialog;
    private static final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/";
    private static final String IMAGE_MIME_TYPE = "images/png";

    public static void show(Activity activity, View view, ArrayList<Uri> pics, int index) {
        Intent intent = new Intent(activity, GalleryUrlActivity.class);
        // If this page is already in the task, the pages above it are cleared and it is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(BaseGalleryActivity.INDEX_KEY, index);
        intent.putExtra(BaseGalleryActivity.DATA_KEY, pics);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The scale-up starts at the centre of the given view, from zero width and height.
            ActivityOptions options = ActivityOptions.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);
            activity.startActivity(intent, options.toBundle());
            view.setDrawingCacheEnabled(false);
        } else {
            activity.startActivity(intent);
        }
    }
}
