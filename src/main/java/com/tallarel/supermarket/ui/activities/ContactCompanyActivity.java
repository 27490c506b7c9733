/*
 * Sends user feedback text with optional images. Images picked through AddImageActivity collect in
 * list and are shown in a grid whose height grows by row. On submit, images are uploaded one at a
 * time on background threads. Each upload's callback returns to the UI thread through result,
 * which either starts the next upload or posts the feedback with the collected image URLs. index
 * and imageUrls are reset on every click, so each submission starts again from the first image.
 */
package com.tallarel.supermarket.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.adapter.UriAdapter;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.utils.RequestUtil;
import com.tallarel.supermarket.utils.UpFile;
import com.selvirel.choiceimage.AddImageActivity;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.utils.JSON;
import com.selvirel.framework.utils.StringUtil;
import com.selvirel.framework.utils.UIUtil;
import com.selvirel.framework.view.MyToast;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * 联系公司
 */
@SuppressLint("HandlerLeak")
public class ContactCompanyActivity extends BaseActivity implements View.OnClickListener {


    private GridView gridView;
    private LinearLayout.LayoutParams layoutParams;
    private UriAdapter adapter;
    /**
     * URIs of picked images, in upload order.
     */
    private ArrayList<Uri> list = new ArrayList<>();
    private EditText edit_content;
    /**
     * Server URLs of the images uploaded so far in the current submission.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    public int index = 0;//当前要上传的图片

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        initView();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_contact_company;
    }

    public void initView() {
        edit_content = (EditText) findViewById(R.id.edit_content);
        gridView = (GridView) findViewById(R.id.gridView);
        findViewById(R.id.btn_click).setOnClickListener(this);
        adapter = new UriAdapter(this);
        gridView.setAdapter(adapter);
        layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on any other cell are ignored.
                if (position == adapter.getCount() - 1) { //加号
                    AddImageActivity.chooseSingleImages(ContactCompanyActivity.this);
                }
            }
        });
        setImgs();
    }


    @Override
    public void onClick(View v) {
        // Empty feedback is refused before any upload or loading view.
        if (StringUtil.isNull(edit_content)) {
            MyToast.showBottom("反馈内容不能为空");
            return;
        }
        // These are reset so a retry after a failed upload starts again from the first image.
        imageUrls.clear();
        index = 0;
        getLoadingView().showLoadingView();
        if (list.size() > 0) {
            upImage();//上传图片，全部上传完毕后执行 postpinion();
        } else {
            postpinion();//只提交反馈
        }
    }

    public void setImgs() {
        // One 60dp row per three images plus one, plus 5dp. Example: 4 images → 4/3 + 1 = 2 rows →
        // 120dp + 5dp. With exactly 3 images there are 2 rows, which leaves room for the add cell.
        layoutParams.height = UIUtil.dipToPx(60) * (list.size() / 3 + 1) + UIUtil.dipToPx(5);
        gridView.setLayoutParams(layoutParams);
        adapter.setList(list, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == AddImageActivity.REQUEST_ADDIMAGE) {
                // Newly picked images are appended to those already chosen.
                list.addAll(data.<Uri>getParcelableArrayListExtra("data"));
                setImgs();
            }
        }
    }

    /**
     * Uploads list[index] from a new thread. The server base comes from the "supermarket.server"
     * system property, with a default.
     */
    public void upImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpFile.run(System.getProperty("supermarket.server", "https://api.shop.example") + "/index.php?g=API&m=common&a=upload", list.get(index).toString(), new Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        result(null, false);
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        // The body is read on the callback thread before being handed to the UI
                        // thread.
                        result(response.body().string(), response.isSuccessful());
                    }
                });
            }
        }).start();
    }

    /**
     * Runs on the UI thread, so index and imageUrls are only changed there. A failure stops the
     * chain and hides the loading view.
     */
    private void result(final String result, final boolean success) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    imageUrls.add(JSON.parseObject(result).optString("imgurl"));
                    index++;
                    if (index < list.size()) {
                        upImage();
                    } else {
                        postpinion();
                    }
                } else {
                    getLoadingView().hideLoadingView();
                    MyToast.showBottom("上传图片出错");
                }
            }
        });
    }


    public void postpinion() {
        Map<String, String> map = RequestUtil.getMap();
        // Joins the URLs with commas, e.g. ["a","b"] → "a,b".
        String images_ = "";
        for (int i = 0; i < imageUrls.size(); i++) {
            if (i != 0) {
                images_ += ",";
            }
            images_ += imageUrls.get(i);
        }
        map.put("content", edit_content.getText().toString().trim());
        // With no images, null is put rather than an empty string.
        map.put("images", images_.length() == 0 ? null : images_);

        RequestUtil.postpinion(map, new com.android.volley.Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                // The loading view is hidden whatever the flag. The form is reset only on success.
                getLoadingView().hideLoadingView();
                if (response.isFlag()) {
                    MyToast.showBottom("反馈成功");
                    list.clear();
                    imageUrls.clear();
                    adapter.notifyDataSetChanged();
                    edit_content.setText("");
                }
            }
        }, null);
    }
}
