/*
 * Provides a sliding panel for choosing device photos for the collage, with a drop-down album list
 * above a photo grid. Photos and albums are fetched on a TaskManager background thread, and the
 * adapters are updated afterwards on the UI thread. Mode 0 adds each tapped photo to the collage,
 * rebuilds the layout for the new count and caps the total at 18. Any other mode replaces a
 * collage photo with the tapped one. The selectedPhotos list, supplied by the activity, drives the
 * per-photo count badges, the 18-photo cap and the rule against removing the last photo. The album
 * list slides open and closed through two short animators that change its bottom margin.
 */
package app.collage.background;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import collage.animation.BaseSlidePanel;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.media.MediaChangeListener;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.layout.factory.LayoutFactory;
import com.prisario.photoeditor.view.layout.model.LayoutItem;
import com.prisario.photoeditor.view.layout.model.LayoutType;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CollagePhotoPanel extends BaseSlidePanel implements MediaChangeListener, View.OnClickListener {
    private GridCollageActivity activity;
    private JigsawModelLayout jigsawLayout;
    private View rootView;
    private AppCompatTextView albumButton;
    private RecyclerView albumList;
    private AlbumAdapter albumAdapter;
    private RecyclerView photoList;
    private PhotoAdapter photoAdapter;
    /**
     * These are the album list's own layout params, kept so the animators can change the bottom
     * margin on every frame without fetching them again.
     */
    private FrameLayout.LayoutParams albumListParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private List<Photo> allPhotos;
    private List<Album> albums;
    /**
     * A null value means "all photos", and it decides whether the grid shows allPhotos or
     * albumPhotos.
     */
    private Album currentAlbum;
    private List<Photo> albumPhotos;
    /**
     * A value of 0 means tapped photos are added to the collage, and any other value means a
     * tapped photo replaces one already in the collage.
     */
    private int mode;
    private List<Photo> selectedPhotos;

    public CollagePhotoPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout) {
        super(activity);
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.collagePhotoPanel, null);
        panelView.addView(rootView);
        // Consume touches so they do not reach the views underneath the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        albumButton = rootView.findViewById(ViewIds.albumButton);
        albumButton.setOnClickListener(this);
        rootView.findViewById(ViewIds.backButton).setOnClickListener(this);
        // The grid has 6 columns in landscape and 4 in portrait, chosen once when the panel is
        // built.
        int gridSize = ScreenUtils.isLandscape(activity) ? 6 : 4;
        int spacing = DensityUtils.dp2px(activity, 1f);
        albumList = rootView.findViewById(ViewIds.albumList);
        albumList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        albumList.addItemDecoration(new ItemSpacing.PhotoGridSpacing(DensityUtils.dp2px(activity, 1f), 869059788, false));
        albumAdapter = new AlbumAdapter(activity);
        albumList.setAdapter(albumAdapter);
        photoList = rootView.findViewById(ViewIds.photoList);
        photoList.setLayoutManager(new GridLayoutManager(activity, gridSize, RecyclerView.VERTICAL, false));
        photoList.addItemDecoration(new ItemSpacing.GridSpacing(spacing));
        photoAdapter = new PhotoAdapter(activity);
        photoList.setAdapter(photoAdapter);
        albumListParams = (FrameLayout.LayoutParams) albumList.getLayoutParams();
        HeightUpdateListener updateListener = new HeightUpdateListener();
        // Both animators are created without values, because the range depends on the photo grid's
        // height, which is known only after layout. The values are therefore set each time the
        // list is shown or hidden.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(100);
        showAnimator.addUpdateListener(updateListener);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The list is made visible when the slide starts, so the whole slide-in can be
                // seen.
                albumList.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(100);
        hideAnimator.addUpdateListener(updateListener);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The list is hidden only after the slide-out finishes, so it stays visible while
                // the margin is still changing.
                albumList.setVisibility(View.GONE);
            }
        });
        // Starts the first background load, so the grid and album list fill in after construction.
        onMediaChanged();
    }

    // Counts how many selected photos share the given photo's path
    private int countSelected(Photo photo) {
        List<Photo> list = this.selectedPhotos;
        int count = 0;
        // A null or empty selection yields 0. Matching is by path, so an image placed twice in the
        // collage counts 2.
        if (list != null && list.size() > 0) {
            for (Photo selected : this.selectedPhotos) {
                if (selected.getPath().equals(photo.getPath())) {
                    count++;
                }
            }
        }
        return count;
    }

    private void hideAlbumList() {
        // The bottom margin grows from 0 to the grid's height, which squeezes the list closed. For
        // example, with an 800px grid the margin runs from 0 to 800 over 100 ms, and then the list
        // is set to GONE.
        hideAnimator.setIntValues(0, photoList.getHeight());
        hideAnimator.start();
        albumButton.setSelected(false);
    }

    /**
     * Only the photos of the current album are fetched here, and nothing is fetched when "all
     * photos" is chosen. allPhotos and albums are reused from the last onMediaChanged load.
     */
    private void loadAlbumPhotos() {
        TaskManager.execute(new Runnable() {
            @Override
            public void run() {
                if (currentAlbum != null) {
                    albumPhotos = EditorLauncher.getInstance().getAlbumPhotos(currentAlbum);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        albumButton.setText(currentAlbum == null ? activity.getString(StringIds.allPhotos) : currentAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(albums);
                        photoAdapter.setPhotos(currentAlbum == null ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    private void showAlbumList() {
        // A hide that is still running is cancelled first, so its end listener cannot set the list
        // to GONE after it has been shown again.
        hideAnimator.cancel();
        showAnimator.setIntValues(photoList.getHeight(), 0);
        showAnimator.start();
        albumButton.setSelected(true);
    }

    public void removePhoto(Photo photo) {
        CollagePhoto collagePhoto = null;
        // The loop does not stop at a match, so when several collage items hold the same photo,
        // the last one is removed.
        for (CollagePhoto item : jigsawLayout.getCollagePhotos()) {
            if (item.getPhoto().equals(photo)) {
                collagePhoto = item;
            }
        }
        if (collagePhoto != null) {
            jigsawLayout.removeCollagePhoto(collagePhoto);
            // After a removal the selection is read again from the activity and the badges are
            // refreshed.
            setSelectedPhotos(activity.getSelectedPhotos());
        }
    }

    public void setSelectedPhotos(ArrayList<Photo> arrayList) {
        this.selectedPhotos = arrayList;
        photoAdapter.refreshChecks();
    }

    public void addCollagePhoto(Photo photo) {
        // Photos whose path fails validation are skipped without any message.
        if (PathValidator.isValid(activity, photo.getPath())) {
            CollagePhoto collagePhoto = new CollagePhoto(activity, photo);
            // Unlike addPhoto, this keeps the photo count and layout model unchanged and hands the
            // swap to the layout.
            jigsawLayout.replaceCollagePhoto(collagePhoto);
        }
    }

    public void enterMode(int mode, ArrayList<Photo> arrayList) {
        // The panel is shown and the activity notified before mode and selection are set, then the
        // badges are redrawn for the new mode.
        super.show();
        activity.onPhotoPanelShown();
        this.mode = mode;
        this.selectedPhotos = arrayList;
        photoAdapter.refreshChecks();
    }

    @Override
    public void hide() {
        super.hide();
        activity.onPhotoPanelHidden();
    }

    @Override 
    public void onMediaChanged() {
        // Reloads all photos and albums, plus the current album's photos when one is chosen, then
        // updates the button label and both lists on the UI thread.
        TaskManager.execute(new Runnable() {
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
                        albumButton.setText(currentAlbum == null ? activity.getString(StringIds.allPhotos) : currentAlbum.getBucketDisplayName());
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
        if (id == ViewIds.albumButton) {
            // The button's selected state doubles as the record of whether the album list is open.
            if (albumButton.isSelected()) {
                hideAlbumList();
            } else {
                showAlbumList();
            }
        } else if (id == ViewIds.backButton) {
            activity.onBackPressed();
        }
    }

    public void addPhoto(Photo photo) {
        if (PathValidator.isValid(activity, photo.getPath())) {
            List<CollagePhoto> items = jigsawLayout.getCollagePhotos();
            // The photo is appended to the list returned by getCollagePhotos, and the new size
            // then selects the layout. With three photos, the layout type for 3 is looked up and
            // its first layout, index 0, becomes the model.
            items.add(new CollagePhoto(activity, photo));
            LayoutType type = LayoutFactory.toLayoutType(items.size());
            LayoutItem layoutItem = LayoutFactory.pickLayout(activity, type, 0);
            jigsawLayout.setModel(layoutItem);
            int width = jigsawLayout.getWidth();
            int height = jigsawLayout.getHeight();
            // Fall back to a square of screen width before the layout has been measured
            if (width == 0 || height == 0) {
                width = ScreenUtils.getScreenWidth(activity);
                height = width;
            }
            // The collage size is set to the layout's measured size, or to the fallback square,
            // before the badges are refreshed from the activity's selection.
            activity.setCollageSize(width, height, true);
            setSelectedPhotos(activity.getSelectedPhotos());
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Photo photo;
        private ImageView thumbView;
        private FrameLayout selectedBadge;
        private TextView countText;
        private ImageView removeButton;

        public PhotoHolder(View view) {
            super(view);
            thumbView = view.findViewById(ViewIds.photoThumb);
            selectedBadge = view.findViewById(ViewIds.countBadge);
            countText = view.findViewById(ViewIds.countText);
            removeButton = view.findViewById(ViewIds.removeButton);
            view.findViewById(ViewIds.removeButton).setOnClickListener(PhotoHolder.this);
            view.setOnClickListener(PhotoHolder.this);
        }

        public void bind(Photo photo) {
            this.photo = photo;
            ImageLoader.loadPhotoGrid(activity, photo, thumbView);
            updateBadge();
        }

        public void updateBadge() {
            // Only mode 0 shows the count badge and remove button, and only for photos placed at
            // least once. Other modes hide both.
            if (mode == 0) {
                int countSelected = countSelected(photo);
                countText.setText(String.valueOf(countSelected));
                selectedBadge.setVisibility(countSelected == 0 ? View.GONE : View.VISIBLE);
                removeButton.setVisibility(countSelected == 0 ? View.GONE : View.VISIBLE);
                return;
            }
            selectedBadge.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }

        @Override 
        public void onClick(View view) {
            if (view.getId() != ViewIds.removeButton) {
                // This branch handles taps outside the remove button.
                if (mode == 0) {
                    // At most 18 photos can be placed in a collage
                    if (selectedPhotos.size() < 18) {
                        addPhoto(photo);
                    } else {
                        ToastUtils.show(activity, String.format(activity.getString(StringIds.maxPhotosFormat), 18));
                    }
                } else {
                    addCollagePhoto(photo);
                }
            } else if (selectedPhotos.size() == 1) {
                ToastUtils.show(activity, StringIds.keepOnePhoto);
            } else {
                removePhoto(photo);
            }
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        private LayoutInflater inflater;
        private List<Photo> photos;

        public PhotoAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        private void refreshChecks() {
            // The "check" payload goes to the payload-aware bind below, which updates only the
            // badges and does not reload thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            List<Photo> list = photos;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public void onBindViewHolder(PhotoHolder photoHolder, int i) {
            photoHolder.bind(photos.get(i));
        }

        @Override
        public void onBindViewHolder(PhotoHolder photoHolder, int i, List<Object> list) {
            if (list.isEmpty()) {
                // An empty payload list means a full bind, which the base adapter sends on to the
                // two-argument bind.
                super.onBindViewHolder(photoHolder, i, list);
            } else {
                photoHolder.updateBadge();
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PhotoHolder(inflater.inflate(ResIdsPrimary.collagePhotoItem, viewGroup, false));
        }

        public void setPhotos(List<Photo> list) {
            // The list is kept by reference rather than copied, and the whole grid is rebound.
            photos = list;
            notifyDataSetChanged();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Album album;
        private ImageView coverView;
        private TextView countText;
        private View divider;
        private TextView nameText;

        public AlbumHolder(View view) {
            super(view);
            coverView = view.findViewById(ViewIds.albumCover);
            nameText = view.findViewById(ViewIds.albumName);
            countText = view.findViewById(ViewIds.albumCount);
            divider = view.findViewById(ViewIds.albumDivider);
            view.setOnClickListener(AlbumHolder.this);
        }

        public void bind(Album album) {
            this.album = album;
            // A null album stands for the "all photos" entry
            if (album == null) {
                // This reads allPhotos, which is safe because the adapter reports no rows until
                // albums has been set, and onMediaChanged sets allPhotos before it sets albums.
                if (allPhotos.isEmpty()) {
                    coverView.setImageDrawable(null);
                } else {
                    ImageLoader.loadPhotoGrid(activity, allPhotos.get(0), coverView);
                }
                nameText.setText(activity.getString(StringIds.allPhotos));
                countText.setText(String.valueOf(CollagePhotoPanel.this.allPhotos.size()));
            } else {
                ImageLoader.loadAlbumCover(activity, album, coverView);
                nameText.setText(album.getBucketDisplayName());
                countText.setText(String.valueOf(album.getCount()));
            }
        }

        public void unbind() {
        }

        @Override 
        public void onClick(View view) {
            // The list closes on every tap, even when the same album is tapped again. Albums are
            // compared by reference.
            hideAlbumList();
            if (currentAlbum == album) {
                return;
            }
            currentAlbum = album;
            loadAlbumPhotos();
            // The grid jumps back to the top because a new photo list has been requested.
            photoList.scrollToPosition(0);
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
        private List<Album> albums;
        private LayoutInflater inflater;

        public AlbumAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            List<Album> list = albums;
            // Before albums load there are no rows at all, not even "all photos". After loading,
            // one extra slot at position 0 holds the "all photos" entry.
            if (list == null) {
                return 0;
            }
            return list.size() + 1;
        }

        @Override
        public void onBindViewHolder(AlbumHolder albumHolder, int i) {
            albumHolder.bind(i == 0 ? null : albums.get(i - 1));
        }

        @Override
        public void onBindViewHolder(AlbumHolder albumHolder, int i, List<Object> list) {
            if (list.isEmpty()) {
                super.onBindViewHolder(albumHolder, i, list);
            } else {
                // Payload updates skip the full bind, so covers and texts are not reloaded.
                albumHolder.unbind();
            }
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AlbumHolder(inflater.inflate(ResIdsPrimary.albumItem, viewGroup, false));
        }

        public void setAlbums(List<Album> list) {
            albums = list;
            notifyDataSetChanged();
        }
    }

    // Slides the album list by animating its bottom margin
    private class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // The margin is written to the cached params, which are then set again so the list
            // lays itself out anew on each frame.
            albumListParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            albumList.setLayoutParams(albumListParams);
        }
    }
}
