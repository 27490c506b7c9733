package com.selvirel.framework.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selvirel.framework.view.LoadingView;

/**
 * 界面基类：setContentView(getLayoutRes()) 之后调用 afterInject
 */
public abstract class BaseActivity extends Activity {

    /**
     * The loading dialog of this screen, made before the layout is set.
     */
    protected LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.onActivityCreate(this);
        loadingView = new LoadingView(this);
        setContentView(getLayoutRes());
        afterInject(savedInstanceState);
    }

    /**
     * 布局id
     */
    public abstract int getLayoutRes();

    /**
     * Runs once the layout is set, so views can be looked up here.
     */
    protected void afterInject(Bundle savedInstanceState) {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        bindBack(this);
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    /**
     * 关闭界面
     */
    public void close() {
        finish();
    }

    @Override
    protected void onDestroy() {
        if (loadingView != null) {
            loadingView.hideLoadingView();
        }
        ActivityManager.onActivityDestroy(this);
        super.onDestroy();
    }

    /**
     * A title-bar back view (id img_back) that has no click listener of its own closes the screen
     * through close(). Listeners set in afterInject are kept.
     */
    static void bindBack(final Activity activity) {
        View back = activity.findViewById(com.selvirel.choiceimage.R.id.img_back);
        if (back != null && !back.hasOnClickListeners()) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).close();
                    } else if (activity instanceof BaseFragmentActivity) {
                        ((BaseFragmentActivity) activity).close();
                    } else {
                        activity.finish();
                    }
                }
            });
        }
    }
}
