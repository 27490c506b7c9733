package com.selvirel.framework.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvirel.framework.view.LoadingView;

/**
 * 带Fragment的界面基类(support FragmentActivity)：setContentView(getLayoutRes()) 之后调用 afterInject
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.onActivityCreate(this);
        setContentView(getLayoutRes());
        afterInject(savedInstanceState);
    }

    /**
     * 布局id
     */
    public abstract int getLayoutRes();

    /**
     * Runs once the layout is set, so views can be looked up and fragments added here.
     */
    protected void afterInject(Bundle savedInstanceState) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Fragments committed in afterInject have their views by now, so their back view is found
        // too.
        BaseActivity.bindBack(this);
    }

    public LoadingView getLoadingView() {
        if (mLoadingView == null) {
            mLoadingView = new LoadingView(this);
        }
        return mLoadingView;
    }

    /**
     * 关闭界面
     */
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mLoadingView != null) {
            mLoadingView.hideLoadingView();
        }
        ActivityManager.onActivityDestroy(this);
        super.onDestroy();
    }
}
