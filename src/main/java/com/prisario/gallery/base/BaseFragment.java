/*
 * Base for fragments that inflate a layout, let subclasses wire it up, and stay subscribed to
 * EventManager for the life of the view. As a Runnable, run loads data on whatever thread executes
 * it and hands the result to onDataLoaded on the UI thread.
 */
package com.prisario.gallery.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.module.gallery.logic.event.EventManager;

public abstract class BaseFragment extends Fragment implements Runnable {
    protected BaseActivity activity;
    private View rootView;

    @Override
    public void onAttach(@NonNull Activity activity) {
        // The host must be a BaseActivity; any other activity makes this cast throw.
        this.activity = (BaseActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback for when onAttach did not set the field.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        rootView = createRootView(inflater);
        initView(rootView, inflater, savedInstanceState);
        EventManager.getInstance().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        EventManager.getInstance().unregister(this);
        super.onDestroyView();
    }

    protected View createRootView(@NonNull LayoutInflater inflater) {
        // Inflating with a null parent ignores the root element's layout_ attributes from the XML.
        return inflater.inflate(getLayoutId(), null);
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View rootView, LayoutInflater inflater,
                                     @Nullable Bundle savedInstanceState);

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected Object loadData() {
        return null;
    }

    protected void onDataLoaded(Object data) {

    }

    @Override
    public void run() {
        // loadData runs on the calling thread; activity must already be set, or posting the result
        // below throws.
        final Object data = loadData();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onDataLoaded(data);
            }
        });
    }

}
