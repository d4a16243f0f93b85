// Stand-in for com.prisario.appwall.model.data.OnDataChangedListener of the maker's
// cross-promotion library (not available).
package com.prisario.appwall.model.data;

/** Hears when the list of promoted apps changes. */
public interface OnDataChangedListener {
    void onDataChanged();
}
