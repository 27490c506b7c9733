package com.selvirel.framework.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，子类自己实现 getView
 */
public abstract class ArrayListBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * An ArrayList given to setList is kept itself, not a copy, so changes to it show after
     * notifyDataSetChanged. Null until setList is first called.
     */
    protected ArrayList<T> mList;
    /**
     * Whether an empty list shows a "no data" row. Only SimpleAdapter draws that row; subclasses
     * that write their own getView draw every row themselves.
     */
    protected boolean showNoDataView;

    public ArrayListBaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * A null list is kept as an empty one, another List type is copied. The view is refreshed.
     */
    public void setList(List<T> list) {
        setList(list, true);
    }

    public void setList(List<T> list, boolean notify) {
        if (list == null) {
            this.mList = new ArrayList<>();
        } else if (list instanceof ArrayList) {
            this.mList = (ArrayList<T>) list;
        } else {
            this.mList = new ArrayList<>(list);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public ArrayList<T> getList() {
        return mList;
    }

    public void showDefaultNoDataView(boolean show) {
        this.showNoDataView = show;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        if (mList == null || position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View inflate(Context context, int layoutRes) {
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }
}
