package com.selvirel.framework.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvirel.framework.view.LoadingView;

/**
 * Fragment基类(support)：每次创建视图时 inflate getLayoutRes()，然后依次调用 afterInject 和 loadData
 */
public abstract class BaseFragmentV4 extends Fragment {

    protected Activity mActivity;

    private LoadingView mLoadingView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    /**
     * A fragment in a tab host gets a new view each time its tab is shown again, so afterInject
     * and loadData run again for the same instance.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterInject(savedInstanceState, view);
        loadData();
    }

    /**
     * 布局id
     */
    public abstract int getLayoutRes();

    /**
     * Runs on the freshly inflated view, before loadData.
     */
    protected void afterInject(Bundle savedInstanceState, View view) {
    }

    /**
     * 加载数据，在 afterInject 之后调用
     */
    protected void loadData() {
    }

    public LoadingView getLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(mActivity != null ? mActivity : getActivity());
        }
        return mLoadingView;
    }

    @Override
    public void onDestroy() {
        if (mLoadingView != null) {
            mLoadingView.hideLoadingView();
        }
        super.onDestroy();
    }
}
