/*
 * Shows messages as rows with a type icon, an unread dot, a title, content and a time. onFindView
 * caches the views once per holder. onBindData picks the icon drawable and its size from the
 * message type, then fills the text fields. The icon is resized by editing its existing
 * RelativeLayout params in place.
 */
package com.tallarel.supermarket.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.eneity.Message;
import com.selvirel.framework.utils.DisplayUtil;
import com.selvirel.framework.widget.SimpleAdapter;
import com.selvirel.framework.widget.ViewHolder;

public class MessageAdapter extends SimpleAdapter<Message> {
    public MessageAdapter(Context context) {
        super(context, R.layout.adapter_message);
    }

    @Override
    public ViewHolder<Message> getViewHolder() {
        return new Holder();
    }

    class Holder extends ViewHolder<Message> {
        ImageView img_icon;
        ImageView img_unread;
        TextView txt_name;
        TextView txt_content;
        TextView txt_date;

        @Override
        public void onFindView(View v) {
            img_unread = v.findViewById(R.id.img_unread);
            img_icon = v.findViewById(R.id.img_icon);
            txt_name = v.findViewById(R.id.txt_name);
            txt_content = v.findViewById(R.id.txt_content);
            txt_date = v.findViewById(R.id.txt_date);
        }

        @Override
        public void onBindData(Message data) {
            // The cast expects the icon to sit inside a RelativeLayout. The params object is
            // changed in place rather than replaced.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img_icon.getLayoutParams();
            // The screen density is passed with each size to DisplayUtil.dip2px.
            float density = MessageAdapter.this.context.getResources().getDisplayMetrics().density;
            // Types 1 and 3 get a 43×37 dp icon and type 2 gets 44×34.7 dp. Any other type leaves
            // the size and drawable from the holder's previous bind.
            switch (data.getMessagetype()) {
                case 1:
                    params.width = DisplayUtil.dip2px(43, density);
                    params.height = DisplayUtil.dip2px(37, density);
                    img_icon.setImageDrawable(MessageAdapter.this.context.getResources().getDrawable(R.drawable.message_notice));
                    break;
                case 2:
                    params.width = DisplayUtil.dip2px(44, density);
                    params.height = DisplayUtil.dip2px(34.7f, density);
                    img_icon.setImageDrawable(MessageAdapter.this.context.getResources().getDrawable(R.drawable.message_send));
                    break;
                case 3:
                    params.width = DisplayUtil.dip2px(43, density);
                    params.height = DisplayUtil.dip2px(37, density);
                    img_icon.setImageDrawable(MessageAdapter.this.context.getResources().getDrawable(R.drawable.message_red_packet));
                    break;
            }

            // The unread dot is shown only while isReaded() is false.
            img_unread.setVisibility(data.isReaded() ? View.GONE : View.VISIBLE);
            txt_name.setText(data.getMessagetitle());
            txt_content.setText(data.getMessagecontent());
            txt_date.setText(data.getMessagetime());
        }
    }
}
