package photoeditor.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base for adapters whose rows the user can drag into a new order.
 */
public abstract class MovableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract void moveItem(int from, int to);

    public abstract void refresh();
}
