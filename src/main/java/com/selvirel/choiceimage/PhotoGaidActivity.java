/*
 * Grid picker over the device's MediaStore images, newest first, with its first cell kept for the
 * camera. In multiple mode, taps toggle selection up to max, and the submit button returns the
 * chosen Uris under CHOOSE_RESULT_DATA_MUTIPLE_KEY. In single mode, a tap returns one Uri under
 * CHOOSE_RESULT_DATA_SINGLE_KEY. Tapping the camera cell returns only chooseCamera=true. initView
 * must run before loadData, because loading posts to the handler and fills the adapter that
 * initView creates.
 */
package com.selvirel.choiceimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

public class PhotoGaidActivity extends Activity implements View.OnClickListener {
    // 默认是多选
    public static final String CHOOSE_TYPE_KEY = "choose_type_key";
    // 单选返回的key,对应的区分请求来源
    public static final String CHOOSE_RESULT_DATA_SINGLE_KEY = "single_key";
    // 多选返回的key,对应的区分请求来源
    public static final String CHOOSE_RESULT_DATA_MUTIPLE_KEY = "all_path_key";

    public static final int CHOOSE_MUTIPLE = 0;
    public static final int CHOOSE_SINGLE = 1;
    public static final String CHOOSE_MAX_KEY = "choose_max_key";
    /**
     * Read in initView; when the extra is missing it is Integer.MAX_VALUE, so there is no
     * practical limit.
     */
    private int max;


    private int chooseType;
    private GridView gridGallery;
    private Handler handler;
    private GalleryAdapter adapter;
    private LayoutInflater inflater;
    private View submit;
    private TextView txtCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_grid_layout);
        initView();
        loadData();
    }


    protected void loadData() {
        new Thread() {
            public void run() {
                // Prepares a Looper for this worker thread, which the quit and loop calls below
                // need.
                Looper.prepare();
                // handler was created on the main thread in initView, so this runnable, including
                // the MediaStore query, runs on the main thread; the worker only posts it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addAll(getGalleryPhotos());
                    }
                });
                // Nothing is ever posted to this thread's own looper: quit it first, so that
                // loop() returns at once and the thread ends.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    protected void initView() {
        inflater = getLayoutInflater();
        chooseType = getIntent().getIntExtra(CHOOSE_TYPE_KEY, PhotoGaidActivity.CHOOSE_MUTIPLE);
        max = getIntent().getIntExtra(CHOOSE_MAX_KEY, Integer.MAX_VALUE);
        // A Handler with no arguments is bound to the calling thread's looper, here the main
        // thread.
        handler = new Handler();
        submit = findViewById(R.id.submit);
        txtCount = (TextView) findViewById(R.id.count);
        gridGallery = (GridView) findViewById(R.id.base_list);
        gridGallery.setFastScrollEnabled(true);
        adapter = new GalleryAdapter();
        if (chooseType == CHOOSE_MUTIPLE) {
            submit.setVisibility(View.VISIBLE);
            gridGallery.setOnItemClickListener(mItemMulClickListener);
            adapter.setMultiplePick(true);
            submit.setOnClickListener(this);
        } else if (chooseType == CHOOSE_SINGLE) {
            findViewById(R.id.bottom_lay).setVisibility(View.GONE);
            gridGallery.setOnItemClickListener(mItemSingleClickListener);
            adapter.setMultiplePick(false);
        }

        gridGallery.setAdapter(adapter);
        // Starts from zero selected, which also disables the count text and the submit button.
        setupState(0);//初始化数值
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoGaidActivity.this.finish();
            }
        });
    }


    AdapterView.OnItemClickListener mItemMulClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the camera cell placed in front of the images by
            // GalleryAdapter.addAll.
            if (position == 0) {
                Intent mintent = new Intent();
                mintent.putExtra("chooseCamera", true);
                setResult(Activity.RESULT_OK, mintent);
                finish();
                return;
            }
            // The tapped view is passed along so its tick can be updated at once.
            adapter.changeSelection(view, position);
        }
    };
    AdapterView.OnItemClickListener mItemSingleClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                Intent mintent = new Intent();
                mintent.putExtra("chooseCamera", true);
                setResult(Activity.RESULT_OK, mintent);
                finish();
                return;
            }
            CustomGallery item = adapter.getItem(position);
            // Grid positions equal data indexes, so the tapped position picks the matching photo.
            final Intent intent = new Intent().putExtra(CHOOSE_RESULT_DATA_SINGLE_KEY, item.sdcardPath);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private ArrayList<CustomGallery> getGalleryPhotos() {
        ArrayList<CustomGallery> galleryList = new ArrayList<CustomGallery>();
        try {
            final String[] columns = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID};
            // Sorted by ascending _ID, then reversed below so the newest images come first.
            final String orderBy = MediaStore.Images.Media._ID;


            // managedQuery lets the activity manage the cursor, so it is not closed here.
            Cursor imagecursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, orderBy);

            if (imagecursor != null && imagecursor.getCount() > 0) {
                while (imagecursor.moveToNext()) {
                    CustomGallery item = new CustomGallery();
                    int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.sdcardPath = Uri.parse("file://" + imagecursor.getString(dataColumnIndex));
                    galleryList.add(item);
                }
            }
        } catch (Exception e) {
            // A failure mid-scan keeps the rows read so far, and the list is still reversed and
            // returned.
            e.printStackTrace();
        }
        // show newest photo at beginning of the list
        Collections.reverse(galleryList);
        return galleryList;
    }

    public class GalleryAdapter extends BaseAdapter {
        private ArrayList<CustomGallery> data = new ArrayList<CustomGallery>();
        private LinkedList<CustomGallery> selecteds = new LinkedList<CustomGallery>();

        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The camera cell gets its own view type, so it is never recycled as a photo cell.
            if (position == 0)
                return 1;
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public CustomGallery getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public void setMultiplePick(boolean isMultiplePick) {
            this.isActionMultiplePick = isMultiplePick;
        }

        public void selectAll(boolean selection) {
            for (int i = 0; i < data.size(); i++) {
                data.get(i).isSeleted = selection;
            }
            notifyDataSetChanged();
        }

        /**
         * Stops at the first unselected entry; with empty data the result is true.
         */
        public boolean isAllSelected() {
            boolean isAllSelected = true;
            for (int i = 0; i < data.size(); i++) {
                if (!data.get(i).isSeleted) {
                    isAllSelected = false;
                    break;
                }
            }
            return isAllSelected;
        }

        public boolean isAnySelected() {
            boolean isAnySelected = false;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSeleted) {
                    isAnySelected = true;
                    break;
                }
            }
            return isAnySelected;
        }

        public LinkedList<CustomGallery> getSelected() {
            return selecteds;
        }

        private boolean isActionMultiplePick;

        /**
         * Replaces all content and puts an empty placeholder at index 0, so each grid position
         * maps to the same data index and the camera cell comes first.
         */
        public void addAll(ArrayList<CustomGallery> files) {
            try {
                data.clear();
                data.add(new CustomGallery());
                data.addAll(files);
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();
        }

        /**
         * The count comes from selecteds; for example, with max 9 and 9 already chosen, tapping an
         * unselected photo returns with nothing changed.
         */
        public void changeSelection(View v, int position) {
            int len = selecteds.size();
            if (data.get(position).isSeleted) {
                data.get(position).isSeleted = false;
                // CustomGallery does not override equals, so this removes the same object that was
                // added.
                selecteds.remove(data.get(position));
                len--;
            } else {
                if (len >= max)
                    return;
                data.get(position).isSeleted = true;
                selecteds.add(data.get(position));
                len++;
            }
            // Refreshes the "count/max" text, then updates the tick on the tapped cell.
            setupState(len);
            ((ViewHolder) v.getTag()).imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
        }

        public class ViewHolder {
            ImageView imgQueue;
            ImageView imgQueueMultiSelected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The camera cell is inflated fresh on every call rather than reused.
                return inflater.inflate(R.layout.lay_image_add, null);
            }
            ViewHolder holder;
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.grid_item, parent, false);
                holder = new ViewHolder();
                holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
                holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
                if (isActionMultiplePick) {
                    holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.imgQueueMultiSelected.setVisibility(View.GONE);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.imgQueue.setTag(position);
            try {
                // Each thumbnail is loaded through Picasso and resized to 200 by 200 pixels.
                Picasso.with(PhotoGaidActivity.this).load(data.get(position).sdcardPath).resize(200, 200).into(holder.imgQueue);
                if (isActionMultiplePick)
                    holder.imgQueueMultiSelected.setSelected(data.get(position).isSeleted);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }
    }

    public class CustomGallery {
        public Uri sdcardPath;
        public boolean isSeleted = false;

        public CustomGallery() {
        }


        public CustomGallery(Uri path) {
            sdcardPath = path;
        }
    }

    private void setupState(int selectedCount) {
        // Shows, for example, "3/9"; without a max extra the denominator is 2147483647.
        txtCount.setText(selectedCount + "/" + max);
        txtCount.setEnabled(selectedCount != 0);
        submit.setEnabled(selectedCount != 0);

    }

    @Override
    public void onClick(View v) {
        // Kept in the order the photos were tapped, and returned in that order.
        LinkedList<CustomGallery> selectImgList = adapter.getSelected();
        ArrayList<Uri> allPath = new ArrayList<Uri>();
        for (int i = 0; i < selectImgList.size(); i++) {
            allPath.add(selectImgList.get(i).sdcardPath);
        }
        final Intent intent = new Intent().putExtra(CHOOSE_RESULT_DATA_MUTIPLE_KEY, allPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
