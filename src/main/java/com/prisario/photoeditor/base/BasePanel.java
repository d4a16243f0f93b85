/*
 * Wraps one panel view so that the same view can move between containers. attachView reparents it
 * into the given container, and detachView pulls it out of whatever holds it. Both do nothing
 * while the subclass has not yet built rootView.
 */
package com.prisario.photoeditor.base;

import android.view.View;
import android.view.ViewGroup;

/**
 * A page of an editor screen's bottom panel: holds the page's root view, built by the subclass
 * into {@link #rootView}, and adds it to or removes it from the container (a pager or a frame)
 * showing it.
 */
public abstract class BasePanel {

    protected BaseActivity activity;

    /** The page's root view; the subclass inflates it. */
    protected View rootView;

    public BasePanel(BaseActivity activity) {
        this.activity = activity;
    }

    /** Adds the page's view to the container, taking it out of a previous parent first. */
    public void attachView(ViewGroup container) {
        if (rootView == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // If the view is already in this container nothing happens, so calling attachView twice
        // never adds it twice. A view still in another parent must leave it first, because addView
        // throws for a view that already has a parent.
        if (parent != container) {
            if (parent != null) {
                parent.removeView(rootView);
            }
            container.addView(rootView);
        }
    }

    /** Removes the page's view from the container showing it. */
    public void detachView() {
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * The back key while the page shows: true when the page handled it itself (e.g. closed an
     * inner editor), false to let the screen handle it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
