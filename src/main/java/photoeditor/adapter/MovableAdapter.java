/*
 * Routes drag callbacks from ItemMoveListener to two abstract hooks. Each move during a drag goes
 * to moveItem, and the final drop goes to refresh, where subclasses redraw.
 */
package photoeditor.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.recyclerview.ItemMoveListener;

public abstract class MovableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveListener {

    public abstract void moveItem(int from, int to);

    public abstract void refresh();

    @Override
    public void onItemMove(int from, int to) {
        moveItem(from, to);
    }

    @Override
    public void onItemDropped() {
        refresh();
    }
}
