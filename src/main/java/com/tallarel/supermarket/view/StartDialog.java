/*
 * Modal consent dialog that back and outside touches cannot dismiss, so one of its two buttons
 * must be pressed. Its text is the inline HTML agreement converted to styled text, with each link
 * replaced by a span that opens HttpActivity for the matching document. Pressing agree stores
 * isAgreed as true in SystemSP; pressing the other button finishes the host activity. Both buttons
 * dismiss the dialog first.
 */
package com.tallarel.supermarket.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.activities.HttpActivity;
import com.tallarel.supermarket.utils.SystemSP;
import com.selvirel.framework.utils.UIUtil;

public class StartDialog extends AlertDialog implements View.OnClickListener {


    private TextView txtAgree;
    private TextView txtCancel;
    private TextView txt_desc;
    /**
     * Host activity: its resources colour the agree button, it starts HttpActivity, and it is
     * finished on cancel.
     */
    private Activity activity;
    private int displaywidth;
    /**
     * Each href is only a key matched in setLinkClickable, not a path that gets loaded.
     */
    private String html = "<h5 style=\"text-align: center\">用户协议和隐私政策</h5><br/>\n" +
            "请你务必审慎阅读、充分理解\"用户协议\"和\"隐私政策\"各条款。在使用过程中，我们部分功能需要获取相机、读写手机存储的权限。<br/>\n" +
            "你可阅读<a href=\"yh.html\">《用户协议》</a>和<a href=\"ys.html\">《隐私政策》</a>了解详细信息。如你同意，请点击“同意”开始接受我们的服务。";

    public StartDialog(Activity activity) {
        super(activity, R.style.normal_dialog);
        this.activity = activity;
        displaywidth = UIUtil.getDisplaySize().widthPixels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_web);
        // Together with setCancelable(false), this blocks closing by outside touch or the back
        // key.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        txtAgree = (TextView) findViewById(R.id.txt_ok);
        txtAgree.setText("同意");
        txtAgree.setTextColor(activity.getResources().getColor(R.color.red));
        txtAgree.setOnClickListener(this);
        txtCancel = (TextView) findViewById(R.id.txt_cancel);
        txtCancel.setText("暂不使用");
        txtCancel.setOnClickListener(this);
        txt_desc = (TextView) findViewById(R.id.txt_desc);
        txt_desc.setText(getClickableHtml(html));
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpans.
        txt_desc.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so either button closes the dialog.
        dismiss();
        switch (v.getId()) {
            case R.id.txt_cancel:
                //APP退出
                activity.finish();
                break;
            case R.id.txt_ok:
                //记录用户已同意
                SystemSP.setBooleanValue("isAgreed",true);
                break;
            default:
                break;
        }
    }


    /**
     * 将HTML中的超链接替换为可点击文本
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spannedHtml = null;
        // The flag overload exists only from API 24; older versions use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spannedHtml = Html.fromHtml(html,Html.FROM_HTML_MODE_COMPACT);
        }else{
            spannedHtml = Html.fromHtml(html);
        }
        SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(
                spannedHtml);
        // Collects every URLSpan that fromHtml built from the <a> tags, two for the text above.
        URLSpan[] urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length(),
                URLSpan.class);
        for (final URLSpan span : urls) {
            setLinkClickable(clickableHtmlBuilder, span);
        }
        return clickableHtmlBuilder;
    }

    /**
     * 设置超链接的点击
     */
    private void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                  final URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        // Start, end and flags are read before removal, so the replacement span covers the same
        // range with the same edge behaviour.
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        // A tap clicks only the first ClickableSpan at its spot, which would be the URLSpan (it
        // opens the bare href), so the URLSpan is replaced rather than covered.
        clickableHtmlBuilder.removeSpan(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                Log.i("a", "URL-click:" + urlSpan.getURL());
                Intent intent = new Intent();
                // yh.html opens type 0 with the user agreement title, ys.html opens type 1 with
                // the privacy policy title, and any other href does nothing.
                switch (urlSpan.getURL()) {
                    case "yh.html":
                        intent.putExtra("type", 0);
                        intent.putExtra("title", "用户协议");
                        intent.setClass(activity, HttpActivity.class);
                        activity.startActivity(intent);
                        break;
                    case "ys.html":
                        intent.putExtra("type", 1);
                        intent.putExtra("title", "隐私政策");
                        intent.setClass(activity, HttpActivity.class);
                        activity.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }
}
