/*
 * Shows a list of albums in a RecyclerView, each row with a cover image, a display name and a
 * photo count, and passes a tapped album back to the owning activity. The album list is null until
 * setAlbums is called, so the item count is zero and nothing is bound before then. setAlbums swaps
 * the list and redraws every row. Holders read the shared albums field on click, so a tap acts on
 * whichever list is currently set.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.utils.ImageLoader;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> {
    private PhotoSelectActivity activity;
    private List<Album> albums;

    public AlbumAdapter(PhotoSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    @Override
    public void onBindViewHolder(AlbumHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    @Override
    public AlbumHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent (false), because RecyclerView attaches the row
        // itself; the activity serves as the inflater's context.
        return new AlbumHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.itemAlbum, parent, false));
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView cover;
        private final TextView title;
        private final TextView count;

        public AlbumHolder(View view) {
            super(view);
            cover = view.findViewById(ViewIds.albumCover);
            title = view.findViewById(ViewIds.albumName);
            count = view.findViewById(ViewIds.albumCount);
            view.setOnClickListener(this);
        }

        public void bind(Album album) {
            ImageLoader.loadAlbumCover(activity,album,cover);
            title.setText(album.getBucketDisplayName());
            // Concatenating with an empty string turns the int count into text. Passing the bare
            // int to setText would instead be read as a string resource id.
            count.setText(album.getCount()+"");
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's index in the current list at tap time, not the
            // position it had when bound. The two booleans are passed to selectAlbum as fixed
            // values.
            activity.selectAlbum(albums.get(getAdapterPosition()),true,false);
        }
    }
}
