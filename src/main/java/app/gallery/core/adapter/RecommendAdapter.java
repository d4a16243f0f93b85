/*
 * Shows SearchItem titles as tappable rows, each of which forwards its entry to a
 * RecommendListener. setData copies the given entries into the adapter's own list and redraws.
 * setEditable switches every row between full and 0.4 alpha and sets the flag that holders read at
 * tap time, which lets taps through or blocks them.
 */
package app.gallery.core.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.SearchItem;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * The row of suggested entries over the search results (days, places and kinds found among them).
 * A tap hands the entry to the listener; while the results are being selected the row is dimmed
 * and takes no taps.
 */
public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.Holder> {

    public interface RecommendListener {
        void onRecommendClick(SearchItem entry);
    }

    private final BaseActivity activity;
    private final RecommendListener listener;
    /**
     * The adapter's own copy: later changes to the list passed to setData show only after setData
     * is called again.
     */
    private final List<SearchItem> entries = new ArrayList<>();
    /**
     * Starts true, so rows are opaque and tappable until setEditable(false).
     */
    private boolean editable = true;

    public RecommendAdapter(BaseActivity activity, RecommendListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setData(List<SearchItem> list) {
        entries.clear();
        // A null list leaves the row empty.
        if (list != null) {
            entries.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        // Rebinds only when the flag actually changes, so repeated calls with the same value
        // redraw nothing.
        if (this.editable != editable) {
            this.editable = editable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_search_recommend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.entry = entries.get(position);
        holder.textView.setText(holder.entry.getTitle());
        // The alpha only shows the state; the check in onClick is what blocks the tap.
        holder.itemView.setAlpha(editable ? 1.0f : 0.4f);
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView textView;
        SearchItem entry;

        Holder(View view) {
            super(view);
            textView = view.findViewById(R.id.recommend_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time, so a row bound before editing was turned off still ignores taps.
            // entry is null only before the holder's first bind.
            if (editable && entry != null) {
                listener.onRecommendClick(entry);
            }
        }
    }
}
