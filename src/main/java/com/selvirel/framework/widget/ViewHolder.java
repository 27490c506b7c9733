package com.selvirel.framework.widget;

import android.view.View;

/**
 * SimpleAdapter 的行：onFindView 在行创建时调用一次，每次绑定时先 onPositionChange 再 onBindData
 */
public abstract class ViewHolder<T> {

    /**
     * The row's current position in the adapter, set before onBindData.
     */
    protected int position;

    public abstract void onFindView(View converView);

    public abstract void onBindData(T data);

    public void onPositionChange(int position) {
        this.position = position;
    }
}
