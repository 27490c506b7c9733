/*
 * Runs a hidden pick step that opens the image grid for a result and can switch to the camera,
 * then hands the collected image Uris back to the page that started it. The static
 * chooseMutoImages and chooseSingleImages start it with REQUEST_ADDIMAGE, and onCreate reads the
 * type, max and tag extras before calling takePhoto. The grid is started with the choose type as
 * its request code, so onActivityResult can branch on it: it either adds the grid's Uris, or
 * launches the camera and waits for a second result. picFileFullName holds the camera target
 * across that second round trip and is kept through recreation by onSaveInstanceState.
 */
package com.selvirel.choiceimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.selvirel.choiceimage.utils.BitmapUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

/**
 * 启动图片选取器的activity
 */
public class AddImageActivity extends Activity {
    /**
     * Must stay distinct from CHOOSE_MUTIPLE (0) and CHOOSE_SINGLE (1), which takePhoto also uses
     * as request codes, so onActivityResult can tell all three results apart.
     */
    private final int CAMER_REQUEST_CODE = 2;
    //启动本页面的请求码
    public static final int REQUEST_ADDIMAGE = 10000;
    //请求回来的结果中所带的数据
    public static final String RESULT_LIST_KEY = "data";
    //请求标识的key
    public static final String REQUEST_TAG = "tag";
    //自定义添加拍照时的文件名
    private String picFileFullName;
    // 默认是多选,
    public static final String CHOOSE_TYPE_KEY = "choose_type_key";
    // 单选返回的key,对应的区分请求来源
    public static final String CHOOSE_RESULT_DATA_SINGLE_KEY = "single_key";
    // 多选返回的key,对应的区分请求来源
    public static final String CHOOSE_RESULT_DATA_MUTIPLE_KEY = "all_path_key";

    /**
     * These two values are also the request codes for the grid page, so they must stay different
     * from each other and from the camera code.
     */
    public static final int CHOOSE_MUTIPLE = 0;
    public static final int CHOOSE_SINGLE = 1;
    public static final String CHOOSE_MAX_KEY = "choose_max_key";
    private String tag;//请求的标识
    private int chooseType;//选择的类型多选还是单选
    /**
     * Used only when no extra is given; onCreate falls back to the same 9.
     */
    private int max = 9;
    /**
     * Filled once per successful result, just before the page returns it.
     */
    protected ArrayList<Uri> imagePaths = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra(REQUEST_TAG);
        chooseType = getIntent().getIntExtra(CHOOSE_TYPE_KEY, CHOOSE_MUTIPLE);
        max = getIntent().getIntExtra(CHOOSE_MAX_KEY, 9);
        // A page rebuilt by the system (its process was killed behind the picker or the camera)
        // keeps the photo path and waits for the result instead of opening the picker again.
        if (savedInstanceState != null) {
            // Restores the camera file path, which the camera result needs in order to find the
            // photo.
            picFileFullName = savedInstanceState.getString("picFileFullName");
            return;
        }
        // 打开图片选择界面
        takePhoto();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("picFileFullName", picFileFullName);
    }

    /**
     * 启动拍照界面
     */
    private void takeCamer() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // "android.media.action.IMAGE_CAPTURE"
        // 根据文件地址创建文件
        File dir = new File(getAppRootPath());
        // The name is the current time in milliseconds plus ".jpg", so each shot gets its own
        // file.
        File pictureFile = new File(dir, System.currentTimeMillis() + ".jpg");
        picFileFullName = "file://" + pictureFile.getAbsolutePath(); // 保存拍照图片的地址
        intent.putExtra("android.intent.extra.album", true);
        // 指定调用相机拍照后照片的储存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
        startActivityForResult(intent, CAMER_REQUEST_CODE);
    }

    /**
     * 拍照选择器
     */
    private void takePhoto() {
        Intent intent = new Intent(this, PhotoGaidActivity.class);
        intent.putExtra(CHOOSE_TYPE_KEY, chooseType);
        intent.putExtra(CHOOSE_MAX_KEY, max);
        // The request code equals chooseType, so the reply reaches the CHOOSE_MUTIPLE or
        // CHOOSE_SINGLE branch of onActivityResult.
        startActivityForResult(intent, chooseType);
    }

    /**
     * 获取根目录
     */
    private String getAppRootPath() {
        String dirPath;
        // Uses the external Pictures folder when storage is mounted, and otherwise a Pictures
        // folder under the app cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
            dirPath = Environment.getExternalStorageDirectory()
                    + "/" + Environment.DIRECTORY_PICTURES;
        } else {// 如果SD卡不存在就保存到本应用的目录下
            dirPath = getApplication().getCacheDir()
                    + "/" + Environment.DIRECTORY_PICTURES;
        }
        File file = new File(dirPath);
        if (!file.exists()) {// 不存在就创建目录
            // mkdirs also creates any missing parent folders.
            file.mkdirs();
        }
        return dirPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On any other result code nothing is set and the page just finishes, so the caller
        // receives RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMER_REQUEST_CODE) {
                // 压缩图片
                BitmapUtil.compressBmpToFile(BitmapUtil.getimage(picFileFullName), new File(URI.create(picFileFullName)));
                imagePaths.add(Uri.parse(picFileFullName));
            } else if (requestCode == CHOOSE_MUTIPLE) {
                // The grid's first cell asks for the camera; returning here skips finish, so the
                // page stays open for the camera result.
                if (data.getBooleanExtra("chooseCamera", false)) {
                    takeCamer();
                    return;
                }
                ArrayList<Uri> paths = data.getParcelableArrayListExtra(CHOOSE_RESULT_DATA_MUTIPLE_KEY);
                imagePaths.addAll(paths);
            } else if (requestCode == CHOOSE_SINGLE) {
                if (data.getBooleanExtra("chooseCamera", false)) {
                    takeCamer();
                    return;
                }
                Uri uri = data.getParcelableExtra(CHOOSE_RESULT_DATA_SINGLE_KEY);
                imagePaths.add(uri);
            }
            // Reuses the launching intent, so the caller also gets back its own extras alongside
            // the list and the tag.
            Intent mIntent = getIntent();
            mIntent.putParcelableArrayListExtra(RESULT_LIST_KEY, imagePaths);
            mIntent.putExtra(REQUEST_TAG, tag);
            this.setResult(RESULT_OK, mIntent);
        }
        // Reached for every result except the two camera hand-offs above.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the close animation, matching the zero animation used when the page is opened.
        overridePendingTransition(0, 0);
    }

    /**
     * 选择多个图片
     *
     * @param activity
     */
    public static void chooseMutoImages(Activity activity, int max) {
        // A null tag is passed on and returned as-is.
        chooseMutoImages(activity, max, null);
    }

    /**
     * 选择单个图片
     *
     * @param activity
     */
    public static void chooseSingleImages(Activity activity) {
        chooseSingleImages(activity, null);
    }

    /**
     * 启动该页面和responsetag返回操作的标识一致
     */
    public static void chooseMutoImages(Activity activity, int max, String responsetag) {
        Intent mIntent = new Intent(activity, AddImageActivity.class);
        mIntent.putExtra(CHOOSE_TYPE_KEY, CHOOSE_MUTIPLE);
        mIntent.putExtra(CHOOSE_MAX_KEY, max);
        mIntent.putExtra(REQUEST_TAG, responsetag);
        activity.startActivityForResult(mIntent, AddImageActivity.REQUEST_ADDIMAGE);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * 启动该页面和responsetag返回操作的标识一致
     */
    public static void chooseSingleImages(Activity activity, String responsetag) {
        Intent mIntent = new Intent(activity, AddImageActivity.class);
        // No max extra is set here, so onCreate falls back to 9.
        mIntent.putExtra(CHOOSE_TYPE_KEY, CHOOSE_SINGLE);
        mIntent.putExtra(REQUEST_TAG, responsetag);
        activity.startActivityForResult(mIntent, AddImageActivity.REQUEST_ADDIMAGE);
        activity.overridePendingTransition(0, 0);
    }
}
