/*
 * Slides up a photo picker sized to 40% of the screen height and feeds picked photos into the
 * template view. It shows the device photos in a grid, with an album list that can be expanded
 * over the grid. onMediaChanged, which the constructor also runs, and refreshAlbum load the media
 * lists in a background task and then push them to both adapters on the UI thread. The mode set by
 * showForMode decides whether a tapped photo is added (mode 0) or replaces the current one.
 * selectedPhotos, re-read from the activity after each change, drives the per-photo count badges.
 */
package photoeditor.template;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.manager.media.MediaChangeListener;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPanel extends SlidePanel implements MediaChangeListener, View.OnClickListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;

    private View rootView;
    private RecyclerView albumList;
    private AppCompatTextView titleView;
    private RecyclerView photoList;

    private AlbumAdapter albumAdapter;
    private PhotoAdapter photoAdapter;

    /**
     * allPhotos, albumPhotos and albums are assigned inside TaskRunner tasks and read by the
     * adapters on the UI thread. albumPhotos is only loaded while currentAlbum is non-null.
     */
    private List<Photo> allPhotos;
    private List<Photo> albumPhotos;
    private List<Photo> selectedPhotos;
    private List<Album> albums;
    /**
     * A null currentAlbum means the "all photos" entry is selected, both for the title text and
     * for which list the photo grid shows.
     */
    private Album currentAlbum;

    private ValueAnimator expandAlbumAnimator;
    private ValueAnimator collapseAlbumAnimator;
    /**
     * 0 means photo taps add to the template and count badges are shown. Any other value means
     * taps replace the selected photo and badges stay hidden.
     */
    private int mode;

    public PhotoPickerPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        // The 0.4f ratio is resolved by SlidePanel against the screen height: for a 2000 px screen
        // the panel is 800 px tall.
        super(activity, (FrameLayout) activity.findViewById(ViewIds.photo_picker_container), 0.4f);
        this.activity = activity;
        this.templateView = templateView;
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layout_photo_picker_panel, null);
        container.addView(this.rootView);
        this.titleView = rootView.findViewById(ViewIds.album_title);
        titleView.setOnClickListener(this);
        rootView.findViewById(ViewIds.picker_back).setOnClickListener(this);
        //图库列表
        int columnCount = ScreenUtils.isLandscape(this.activity) ? 6 : 4;
        int space = DensityUtils.dp2px(this.activity, 1.0f);
        this.albumList = rootView.findViewById(ViewIds.album_list);
        this.albumList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
        this.albumList.addItemDecoration(new ItemSpacing.PhotoGridSpacing(DensityUtils.dp2px(this.activity, 1.0f), 0x33cccccc, false));
        this.albumAdapter = new AlbumAdapter(this.activity);
        this.albumList.setAdapter(this.albumAdapter);
        this.photoList = rootView.findViewById(ViewIds.photo_list);
        this.photoList.setLayoutManager(new GridLayoutManager(this.activity, columnCount, LinearLayoutManager.VERTICAL, false));
        this.photoList.addItemDecoration(new ItemSpacing.GridSpacing(space));
        this.photoAdapter = new PhotoAdapter(this.activity);
        this.photoList.setAdapter(this.photoAdapter);
        //动画
        this.albumListParams = (FrameLayout.LayoutParams) this.albumList.getLayoutParams();
        MarginUpdateListener listener = new MarginUpdateListener();

        // The range is left empty here and set on each expand or collapse, because the grid height
        // is only known after layout.
        this.expandAlbumAnimator = ValueAnimator.ofInt();
        this.expandAlbumAnimator.setDuration(100);
        this.expandAlbumAnimator.addUpdateListener(listener);
        this.expandAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list is made visible at the start so the margin change is seen while it
                // runs.
                albumList.setVisibility(View.VISIBLE);
            }
        });

        this.collapseAlbumAnimator = ValueAnimator.ofInt();
        this.collapseAlbumAnimator.setDuration(100);
        this.collapseAlbumAnimator.addUpdateListener(listener);
        this.collapseAlbumAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The list is made GONE only after the collapse finishes, so it stays visible
                // while its margin grows back.
                albumList.setVisibility(View.GONE);
            }
        });
        // Runs the first media load so the adapters are filled without waiting for a media change
        // event.
        onMediaChanged();
    }


    private void expandAlbumList() {
        // The album list's bottom margin animates from the grid's height down to 0. For a 700 px
        // grid the margin runs 700 to 0 over 100 ms.
        this.expandAlbumAnimator.setIntValues(photoList.getHeight(), 0);
        this.expandAlbumAnimator.start();
        // The title's selected state is the only record of whether the album list is open. onClick
        // reads it to pick between collapse and expand.
        titleView.setSelected(true);
    }

    private void collapseAlbumList() {
        this.collapseAlbumAnimator.setIntValues(0, photoList.getHeight());
        this.collapseAlbumAnimator.start();
        titleView.setSelected(false);
    }

    /**
     * Unlike onMediaChanged, this reuses the cached allPhotos and albums and only reloads the
     * photos of the newly chosen album.
     */
    private void refreshAlbum() {
        TaskRunner.execute2(new Runnable() {
            @Override
            public void run() {
                if (currentAlbum != null) {
                    albumPhotos = EditorLauncher.getInstance().getAlbumPhotos(currentAlbum);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(currentAlbum == null ? activity.getString(StringIds.all_photos) : currentAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(albums);
                        photoAdapter.setPhotos(currentAlbum == null ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    public void addPhotoToTemplate(Photo photo) {
        // A photo whose path fails validation is ignored without feedback. On success the badges
        // are rebuilt from the activity's template photos, so they include the new photo.
        if (PathValidator.isValid(activity, photo.getPath())) {
            this.templateView.addPhoto(new TemplatePhoto(this.activity, photo));
            this.setSelectedPhotos(this.activity.getTemplatePhotos());
        }
    }

    /**
     * Matches by path string, so each template slot holding the same file counts once. A photo
     * added twice returns 2, and a null or empty selection returns 0.
     */
    private int countSelectedOf(Photo photo) {
        int count = 0;
        if (this.selectedPhotos != null && this.selectedPhotos.size() > 0) {
            for (Photo selectedPhoto : this.selectedPhotos) {
                if (selectedPhoto.getPath().equals(photo.getPath())) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Only the badges are refreshed, through the "check" payload, so grid images are not reloaded.
     */
    public void setSelectedPhotos(ArrayList<Photo> selectedPhotos) {
        this.selectedPhotos = selectedPhotos;
        this.photoAdapter.notifyCheckChanged();
    }

    public void replacePhotoInTemplate(Photo photo) {
        if (PathValidator.isValid(activity, photo.getPath())) {
            this.templateView.replacePhoto(new TemplatePhoto(this.activity, photo));
            this.setSelectedPhotos(this.activity.getTemplatePhotos());
        }
    }

    /**
     * The panel is animated in, and the activity notified, only when it is hidden. A repeated call
     * on a visible panel just switches mode and badges. Mode 0 also clears the template's
     * selection.
     */
    public void showForMode(int mode, ArrayList<Photo> selectedPhotos) {
        if (this.isHidden()) {
            super.show();
            activity.onPanelShown();
        }
        this.mode = mode;
        this.selectedPhotos = selectedPhotos;
        this.photoAdapter.notifyCheckChanged();
        if (mode == 0) {
            templateView.clearSelection();
        }
    }

    @Override
    public void hide() {
        super.hide();
        activity.onPanelHidden();
    }

    @Override
    public void onMediaChanged() {
        // Full reload: all photos, the album list and, when an album is chosen, that album's
        // photos. Then the title and both adapters are updated on the UI thread.
        TaskRunner.execute2(
                new Runnable() {
                    @Override
                    public void run() {
                        allPhotos = EditorLauncher.getInstance().getAllPhotos();
                        albums = EditorLauncher.getInstance().getAlbums();
                        if (currentAlbum != null) {
                            albumPhotos = EditorLauncher.getInstance().getAlbumPhotos(currentAlbum);
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                titleView.setText(currentAlbum == null ? activity.getString(StringIds.all_photos) : currentAlbum.getBucketDisplayName());
                                albumAdapter.setAlbums(albums);
                                photoAdapter.setPhotos(currentAlbum == null ? allPhotos : albumPhotos);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.album_title) {
            // The title's selected state toggles the album list open or closed.
            if (titleView.isSelected()) {
                collapseAlbumList();
            } else {
                expandAlbumList();
            }
        } else if (id == ViewIds.picker_back) {
            // The back button is handed to the activity rather than hiding the panel directly.
            this.activity.onBackPressed();
        }
    }

    /**
     * Shared by the expand and collapse animators. Each frame writes the animated value into the
     * cached album list params and reapplies them.
     */
    private class MarginUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            albumListParams.bottomMargin = (int) animation.getAnimatedValue();
            albumList.setLayoutParams(albumListParams);
        }
    }

    private FrameLayout.LayoutParams albumListParams;

    private class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView cover;
        private TextView nameText;
        private TextView countText;
        private View selectedMark;
        private Album album;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(ViewIds.album_cover);
            this.nameText = itemView.findViewById(ViewIds.album_name);
            this.countText = itemView.findViewById(ViewIds.album_count);
            this.selectedMark = itemView.findViewById(ViewIds.album_selected_mark);
            itemView.setOnClickListener(this);
        }

        // a null album stands for the "all photos" entry
        public void bindAlbum(Album album) {
            this.album = album;
            if (album == null) {
                // The "all photos" row uses the first photo as its cover, or clears the cover when
                // there are no photos. Its count is allPhotos.size() rather than an album count.
                if (allPhotos.isEmpty()) {
                    cover.setImageDrawable(null);
                } else {
                    ImageLoader.loadPhotoGrid(activity, allPhotos.get(0), cover);
                }
                nameText.setText(activity.getString(StringIds.all_photos));
                countText.setText(String.valueOf(allPhotos.size()));
            } else {
                ImageLoader.loadAlbumCover(activity, album, cover);
                nameText.setText(album.getBucketDisplayName());
                countText.setText(String.valueOf(album.getCount()));
            }
        }

        public void refreshPayload() {
        }

        @Override
        public void onClick(View v) {
            // The list collapses on every tap. The identity check then skips reloading when the
            // same entry is tapped again, including "all photos", where null == null.
            collapseAlbumList();
            if (currentAlbum == album) {
                return;
            }
            currentAlbum = album;
            // After the reload is queued, the grid scrolls back to the top so the new album starts
            // at its first row.
            refreshAlbum();
            photoList.scrollToPosition(0);
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        private LayoutInflater inflater;
        private List<Album> albums;

        public AlbumAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // One extra leading row holds "all photos". With 3 albums there are 4 rows and row 2
            // binds albums.get(1). Before the first load, albums is null and the list is empty.
            return albums == null ? 0 : albums.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
            holder.bindAlbum(position == 0 ? null : albums.get(position - 1));
        }

        @Override
        public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload goes through the full bind. Any payload goes to refreshPayload
            // instead of rebinding the row.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshPayload();
            }
        }

        @NonNull
        @Override
        public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AlbumViewHolder(inflater.inflate(ResIdsPrimary.item_template_album, parent, false));
        }

        public void setAlbums(List<Album> albums) {
            this.albums = albums;
            this.notifyDataSetChanged();
        }
    }


    private class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        private ImageView checkIcon;
        private FrameLayout countBadge;
        private TextView countText;
        private Photo photo;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(ViewIds.photo_image);
            this.countBadge = itemView.findViewById(ViewIds.photo_count_badge);
            this.countText = itemView.findViewById(ViewIds.photo_count_text);
            this.checkIcon = itemView.findViewById(ViewIds.photo_check);
            // The check icon is hidden at creation and nothing here shows it again. Selection is
            // shown through the count badge.
            this.checkIcon.setVisibility(View.GONE);
            itemView.setOnClickListener(this);
        }

        // a null photo stands for the header item at position 0
        public void bindPhoto(Photo photo) {
            this.photo = photo;
            if (photo == null) {
                // The header tile gets a solid background and a centered icon. Real photos clear
                // the background and are center-cropped, which matters because holders are
                // recycled between both kinds.
                image.setBackground(new ColorDrawable(-1));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(DrawableIds.ic_photo_header);
            } else {
                image.setBackground(null);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.loadPhotoGrid(activity, photo, image);
            }
            // The badge is refreshed on every full bind so a recycled holder never keeps an old
            // count.
            updateBadge();
        }

        public void updateBadge() {
            if (photo == null) {
                countBadge.setVisibility(View.GONE);
            } else if (mode == 0) {
                int count = countSelectedOf(photo);
                countText.setText(String.valueOf(count));
                countBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
            } else {
                countBadge.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Position 0 is the header tile, so it goes to the activity. Any other position adds
            // or replaces depending on the current mode.
            if (getAdapterPosition() == 0) {
                activity.onPhotoHeaderClick();
            } else {
                if (mode == 0) {
                    addPhotoToTemplate(photo);
                } else {
                    replacePhotoInTemplate(photo);
                }
            }
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoViewHolder> {
        private LayoutInflater inflater;
        private List<Photo> photos;

        public PhotoAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        private void notifyCheckChanged() {
            // Covers every item, header included, with a "check" payload. onBindViewHolder then
            // only calls updateBadge instead of reloading images.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra item is the header at position 0. With 10 photos there are 11 items and
            // position 5 binds photos.get(4).
            return photos == null ? 0 : photos.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
            holder.bindPhoto(position == 0 ? null : photos.get(position - 1));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateBadge();
            }
        }

        @NonNull
        @Override
        public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoViewHolder(inflater.inflate(ResIdsPrimary.item_template_photo, parent, false));
        }

        public void setPhotos(List<Photo> photos) {
            this.photos = photos;
            this.notifyDataSetChanged();
        }
    }

}
