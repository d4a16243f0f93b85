/*
 * Splits adapter positions into a leading block of header views followed by the subclass's data
 * rows. Headers get view types counted up from the smallest int and data rows get type 0. Creation
 * and binding use this to tell the two apart, and they pass only data indexes to the subclass.
 */
package app.common.gallery.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter with optional header views above the data rows. Subclasses see only data
 * positions: {@link #bindItem} gets the index into their data, with the headers already counted
 * off.
 */
public abstract class RecyclerAdapterBase extends RecyclerView.Adapter<RecyclerAdapterBase.BaseHolder> {

    /**
     * View types below this value are header rows; header i has type HEADER_TYPE_BASE + i.
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;

    private final List<View> headerViews = new ArrayList<>();

    protected abstract int getDataCount();

    public abstract void bindItem(BaseHolder holder, int position, List<Object> payloads);

    public abstract BaseHolder createItemHolder(ViewGroup parent, int viewType);

    public void addHeaderView(View view) {
        // Each header is added after the existing ones, and the whole list redraws because every
        // data position moves down by one.
        headerViews.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return HEADER_TYPE_BASE + position;
        }
        return 0;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // For a data row of type 0 the subtraction overflows: 0 minus Integer.MIN_VALUE wraps back
        // to Integer.MIN_VALUE, which fails the range check below. Header type MIN_VALUE + 1 gives
        // index 1.
        int headerIndex = viewType - HEADER_TYPE_BASE;
        if (headerIndex >= 0 && headerIndex < headerViews.size()) {
            return new BaseHolder(headerViews.get(headerIndex));
        }
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // Goes through the payload overload with an empty list, which means a full bind.
        onBindViewHolder(holder, position, new ArrayList<Object>());
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position, List<Object> payloads) {
        // Header rows are never bound and their views show as given. With two headers, position 5
        // binds data index 3.
        if (position >= headerViews.size()) {
            bindItem(holder, position - headerViews.size(), payloads);
        }
    }

    public static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(View itemView) {
            super(itemView);
        }
    }
}
