/*
 * Span that underlines its text and, on tap, opens the phone dialer prefilled with the stored
 * number.
 */
package com.tallarel.supermarket.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TelClickableSpan extends ClickableSpan {
    private Context mContext;
    private String content;


    public TelClickableSpan(Context context, String content) {
        mContext = context;
        this.content = content;
    }

    /**
     * Skips super, so only the underline is set and ClickableSpan's link colour is not applied.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(true);
    }

    @Override
    public void onClick(View widget) {
        // ACTION_DIAL fills in the dialer but leaves placing the call to the user.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + content));
        mContext.startActivity(intent);
    }

}
