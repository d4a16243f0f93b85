/*
 * Fragment base for the editor tools. onCreateView inflates the subclass layout into rootView
 * without attaching it to the container, then calls initViews on it before returning, so
 * subclasses find their views there. getContentView exposes the same view, which is null until
 * onCreateView has run.
 */
package com.prisario.photoeditor.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the photo editor's tool screens (crop, doodle, blur, frame, ...), shown over the photo
 * in PhotoEditorActivity: inflates {@link #getLayoutId()} into {@link #rootView}, hands it to
 * {@link #initViews(View)}, and answers {@link #hasChanges()} when the user presses back.
 */
public abstract class BaseEditorFragment extends Fragment {

    /** The tool's inflated layout. */
    protected View rootView;

    /** The tool's layout resource. */
    protected abstract int getLayoutId();

    /** Finds and sets up the tool's views in its freshly inflated layout. */
    protected abstract void initViews(View view);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews(rootView);
        return rootView;
    }

    /** The tool's inflated layout, for panels that look up views in it. */
    public View getContentView() {
        return rootView;
    }

    /**
     * Asked when the user presses back while the tool shows: true when the tool handled it itself
     * (e.g. closed an open overlay) and must stay; false lets the editor close the tool.
     */
    public boolean hasChanges() {
        // By default a tool never handles back itself, so the editor always closes it.
        return false;
    }
}
