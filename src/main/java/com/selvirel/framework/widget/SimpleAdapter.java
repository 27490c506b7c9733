package com.selvirel.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 单一布局的列表适配器：每行 inflate 同一个布局，由 getViewHolder() 找控件、绑数据。
 * 列表为空时显示一行"暂无数据"(可用 showDefaultNoDataView(false) 关闭)
 */
public abstract class SimpleAdapter<T> extends ArrayListBaseAdapter<T> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_NO_DATA = 1;

    protected Context context;
    private final int layoutRes;

    private View defaultNoDataView;
    private String defaultNoDataText;
    private View noDataView;

    public SimpleAdapter(Context context, int layoutRes) {
        super(context);
        this.context = context;
        this.layoutRes = layoutRes;
        this.showNoDataView = true;
    }

    public abstract ViewHolder<T> getViewHolder();

    public Context getContext() {
        return context;
    }

    /**
     * The no-data row shows only after setList gave an empty list. Before the first setList, and
     * after mList is set to null, there are no rows at all.
     */
    private boolean isNoData() {
        return showNoDataView && mList != null && mList.isEmpty();
    }

    @Override
    public int getCount() {
        return isNoData() ? 1 : super.getCount();
    }

    @Override
    public T getItem(int position) {
        return isNoData() ? null : super.getItem(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isNoData() ? TYPE_NO_DATA : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isNoData();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isNoData()) {
            return noDataView != null ? noDataView : getDefaultNoDataView();
        }
        ViewHolder<T> holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = getViewHolder();
            holder.onFindView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder<T>) convertView.getTag();
        }
        holder.onPositionChange(position);
        holder.onBindData(getItem(position));
        return convertView;
    }

    /**
     * The framework's "no data" row (layout my_no_data), made on first use.
     */
    public View getDefaultNoDataView() {
        if (defaultNoDataView == null) {
            defaultNoDataView = LayoutInflater.from(context).inflate(com.selvirel.choiceimage.R.layout.my_no_data, null);
            applyNoDataText();
        }
        return defaultNoDataView;
    }

    /**
     * Replaces the text of the default no-data row; the layout's own text shows until then.
     */
    public void setDefaultNoDataText(String text) {
        this.defaultNoDataText = text;
        applyNoDataText();
    }

    /**
     * The row shown for an empty list; null goes back to the default row.
     */
    public void setNoDataView(View view) {
        this.noDataView = view;
        notifyDataSetChanged();
    }

    private void applyNoDataText() {
        if (defaultNoDataView == null || defaultNoDataText == null) {
            return;
        }
        View text = defaultNoDataView.findViewById(com.selvirel.choiceimage.R.id.my_no_data_text);
        if (text == null && defaultNoDataView instanceof TextView) {
            text = defaultNoDataView;
        }
        if (text instanceof TextView) {
            ((TextView) text).setText(defaultNoDataText);
        }
    }
}
