/*
 * Adds each activity to BaseApplication's list after the parent's onCreate and removes it before
 * the parent's onDestroy. It also gives subclasses typed view lookup and their own Context.
 */
package com.bratarel.whdoctor.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * 应用所有界面的基类：支持滑动返回，并登记到应用的界面列表中，退出应用时统一关闭
 */
public class BaseActivity extends com.prisarel.swipebacksample.dispatchactivity.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.removeActivity(this);
        super.onDestroy();
    }

    /**
     * 当前界面的 Context（即 Activity 本身）
     */
    protected Context getContext() {
        return this;
    }

    /**
     * 按 id 查找控件，返回类型由调用处决定
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        // The cast is unchecked. Asking for the wrong view type fails with ClassCastException at
        // the caller's assignment, and an id not in the layout gives null.
        return (T) findViewById(id);
    }
}
