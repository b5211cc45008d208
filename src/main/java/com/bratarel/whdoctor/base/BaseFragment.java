/*
 * Template for fragments. onCreateView asks the subclass for its root view and stores it. It then
 * calls onCreateFrgView, where the subclass looks up and sets up child views with getViewById, and
 * returns the root.
 */
package com.bratarel.whdoctor.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类给出布局，在 onCreateFrgView 中查找并初始化控件
 */
public abstract class BaseFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView must be assigned before onCreateFrgView runs, because getViewById searches it.
        // Calling getViewById any earlier throws a NullPointerException.
        rootView = onCreateFragmentLayout(inflater, container);
        onCreateFrgView();
        return rootView;
    }

    /**
     * 创建 Fragment 的根布局
     */
    protected abstract View onCreateFragmentLayout(LayoutInflater inflater, ViewGroup container);

    /**
     * 根布局创建后初始化控件
     */
    protected abstract void onCreateFrgView();

    /**
     * 在根布局中按 id 查找控件，返回类型由调用处决定
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T getViewById(int id) {
        return (T) rootView.findViewById(id);
    }
}
