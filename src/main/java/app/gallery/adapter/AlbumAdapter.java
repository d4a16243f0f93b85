/*
 * Binds a private copy of the album list to grid cells and routes taps, long presses and
 * drag-overs through the shared AlbumSelection, which holds the select mode and the picked albums.
 * The SD roots are read at construction and again in refreshLogo, and each bind compares the
 * album's path against them. Opening an album loads its pictures on a background executor and
 * starts the preview on the UI thread. Cells for the built-in albums never show a check and never
 * change selection here.
 */
package app.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.StorageUtils;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectHelper;

import java.util.ArrayList;
import java.util.List;

import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.album.AlbumHelper;
import app.gallery.album.AlbumSelection;
import app.gallery.imageops.AppConfig;
import photo.view.hd.gallery.R;

/**
 * The album grid of the main screen: one cell per album with its cover, name and item count, a
 * mark for albums on the SD card and, in select mode, a check. Outside select mode a tap opens
 * the album's pictures and a long press enters select mode with that album picked; in select mode
 * a tap toggles an album and a long press starts a drag that selects the albums it passes over.
 * The built-in albums made of pictures from many folders (all pictures, videos, favourites) can't
 * be selected.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumHolder> implements SlidingSelectHelper.SlideListener {

    private final BaseActivity activity;
    private final AlbumSelection selection;
    /** The album data type (all, pictures or videos) whose pictures an opened album shows. */
    private final int albumType;
    /**
     * The adapter's own copy of the list, refilled by setData.
     */
    private final List<GroupEntity> groups = new ArrayList<>();
    /**
     * Stays null until attachTouchHelper is called, and until then a long press in select mode
     * does nothing.
     */
    private ItemTouchHelper touchHelper;
    /** The storage roots past the phone's own (SD cards); empty when the SD mark is off. */
    private final List<String> sdRoots = new ArrayList<>();

    public AlbumAdapter(BaseActivity activity, AlbumSelection selection, int albumType) {
        this.activity = activity;
        this.selection = selection;
        this.albumType = albumType;
        loadSdRoots();
    }

    public void setData(List<GroupEntity> list) {
        groups.clear();
        // A null list clears the grid.
        if (list != null) {
            groups.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The albums shown.
     */
    public List<GroupEntity> getSelectableGroups() {
        // Returns the live list with the built-in albums included, so callers filter them out with
        // isExcluded.
        return groups;
    }

    /**
     * Whether the album with this id is left out of selection.
     */
    public boolean isExcluded(int albumId) {
        return albumId == GroupEntity.ALL_PHOTO_ID || albumId == GroupEntity.VIDEO_ID || albumId == GroupEntity.FAVORITE_ID;
    }

    /**
     * The number of albums that can be selected.
     */
    public int getSelectableCount() {
        int count = 0;
        for (GroupEntity group : groups) {
            if (!isExcluded(group.getId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether the position holds no album (a drag can report a position outside the list).
     */
    public boolean isHeader(int position) {
        return position < 0 || position >= groups.size();
    }

    /**
     * Lets a long press in select mode start a drag selection through the helper.
     */
    public void attachTouchHelper(RecyclerView recyclerView, ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    /**
     * Redraws every cell, e.g. after the select mode changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the SD card marks as the setting now says.
     */
    public void refreshLogo() {
        loadSdRoots();
        notifyDataSetChanged();
    }

    private void loadSdRoots() {
        sdRoots.clear();
        if (AppConfig.showSdLogo) {
            List<String> paths = StorageUtils.getStoragePaths(activity);
            // Index 0 is skipped as the phone's own storage, and every later path counts as an SD
            // root.
            for (int i = 1; i < paths.size(); i++) {
                sdRoots.add(paths.get(i));
            }
        }
    }

    private boolean isOnSdCard(GroupEntity group) {
        String path = group.getAlbumPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        for (String root : sdRoots) {
            // A prefix match on the album's folder path; an album with no path never gets the
            // mark.
            if (path.startsWith(root)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSlideOver(int startPosition, int position) {
        // A drag outside select mode, or one whose ends fall outside the list, changes nothing.
        if (!selection.isSelectMode() || isHeader(startPosition) || isHeader(position)) {
            return;
        }
        // The range is inclusive and works in either direction: a drag from 5 back to 2 selects 2
        // to 5. It only adds, so passing back over albums leaves them selected, and only albums
        // whose state changed are redrawn.
        int from = Math.min(startPosition, position);
        int to = Math.max(startPosition, position);
        for (int i = from; i <= to; i++) {
            GroupEntity group = groups.get(i);
            if (!isExcluded(group.getId()) && !selection.isSelected(group)) {
                selection.setSelected(group, true);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Opens the album's pictures, read in the background.
     */
    private void openAlbum(final GroupEntity group) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Read off the UI thread, and the result is used back on it.
                final List<ImageEntity> images = AlbumHelper.getAlbumImages(group, albumType);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the activity has been destroyed in the meantime or the
                        // album turned out to be empty. The preview opens at the first picture.
                        if (!activity.destroyed && !images.isEmpty()) {
                            PhotoPreviewActivity.startFromGroup(activity, images, 0, group);
                        }
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public AlbumHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumHolder(LayoutInflater.from(activity).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    /**
     * An inner class, so cells can reach the adapter's activity, selection and touch helper. The
     * group field it acts on is inherited from GridCells.Album.
     */
    class AlbumHolder extends GridCells.Album implements View.OnClickListener, View.OnLongClickListener {

        private final View sdLogoView;
        private final ImageView checkView;

        AlbumHolder(View view) {
            super(activity, view);
            sdLogoView = view.findViewById(R.id.album_sd_logo);
            checkView = view.findViewById(R.id.album_check);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void bind(GroupEntity group) {
            super.bind(group);
            sdLogoView.setVisibility(isOnSdCard(group) ? View.VISIBLE : View.GONE);
            // The check shows only in select mode and never on built-in albums.
            boolean checkable = selection.isSelectMode() && !isExcluded(group.getId());
            checkView.setVisibility(checkable ? View.VISIBLE : View.GONE);
            checkView.setSelected(selection.isSelected(group));
        }

        @Override
        public void onClick(View v) {
            if (!selection.isSelectMode()) {
                openAlbum(group);
            } else if (!isExcluded(group.getId())) {
                selection.setSelected(group, !selection.isSelected(group));
                // Updates just this cell's check instead of notifying the adapter.
                checkView.setSelected(selection.isSelected(group));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (!selection.isSelectMode()) {
                // A long press outside select mode turns select mode on and picks this album
                // unless it is built-in. It then redraws every cell so that all the checks appear.
                selection.setSelectMode(true);
                if (!isExcluded(group.getId())) {
                    selection.setSelected(group, true);
                }
                notifyDataSetChanged();
            } else if (touchHelper != null && !isExcluded(group.getId())) {
                // In select mode, a long press hands this holder to the touch helper to begin a
                // drag.
                touchHelper.startDrag(this);
            }
            // Always consumed, so no click follows the long press.
            return true;
        }
    }
}
