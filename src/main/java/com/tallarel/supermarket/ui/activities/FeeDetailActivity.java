/*
 * Shows one fee record received in the "fee" extra and, when its state is "-1", lets the user
 * apply for it. The submit button opens a FeeDialog that collects an area and an amount; these are
 * sent together with the fee's id. A successful reply shows a toast and closes the screen, so the
 * list screen reloads its first page when it resumes.
 */
package com.tallarel.supermarket.ui.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.BaseResponse;
import com.tallarel.supermarket.eneity.Fee;
import com.tallarel.supermarket.utils.ImageLoader;
import com.tallarel.supermarket.utils.RequestUtil;
import com.selvirel.framework.app.BaseActivity;
import com.selvirel.framework.view.FeeDialog;

import java.util.Map;

public class FeeDetailActivity extends BaseActivity {

    private Fee feeDetail;

    @Override
    protected void afterInject(Bundle savedInstanceState) {
        super.afterInject(savedInstanceState);
        // The extra must be present, because initView dereferences feeDetail straight away.
        feeDetail = (Fee) getIntent().getSerializableExtra("fee");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.txt_name)).setText(feeDetail.getName());
        ((TextView) findViewById(R.id.txt_address)).setText(feeDetail.getAddress());
        ((TextView) findViewById(R.id.txt_amount)).setText(feeDetail.getAmount());
        ((TextView) findViewById(R.id.txt_content)).setText(feeDetail.getContent());
        ((TextView) findViewById(R.id.txt_title)).setText(feeDetail.getName());

        ImageLoader.loadBig(this, Uri.parse(feeDetail.getImg()), (ImageView) findViewById(R.id.img));
        ((Button) findViewById(R.id.btn_submit)).setText(feeDetail.getStateLabel());
        if (TextUtils.equals("-1", feeDetail.getState())) {
            findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new FeeDialog(FeeDetailActivity.this, new FeeDialog.CallBack() {
                        @Override
                        public void send(String area, String bal) {
                            // The dialog's two values are forwarded as they are; request() sends
                            // no extra checks of its own.
                            request(area, bal);
                        }
                    }).show();
                }
            });
        }
    }

    private void request(String area, String bal) {
        Map<String, String> map = RequestUtil.getMap();
        // Area goes under "mianji" and amount under "yy_amount", next to the fee id.
        map.put("mianji", area);
        map.put("yy_amount", bal);
        map.put("id", feeDetail.getId());
        RequestUtil.applyFee(map, new Response.Listener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {
                if (response.isFlag()) {
                    Toast.makeText(FeeDetailActivity.this, "申请成功", Toast.LENGTH_LONG).show();
                    // Finishes only on success; on a failure flag the screen stays open so the
                    // user can try again.
                    finish();
                }
            }
        }, getLoadingView());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.aty_fee_detail;
    }
}
