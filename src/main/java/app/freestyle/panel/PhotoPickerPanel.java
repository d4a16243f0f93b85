/*
 * Runs the slide-in photo picker of the free-style editor: an album list that drops over a grid of
 * photos from the chosen album or from all photos. Media lists are read off the UI thread through
 * TaskRunner and EditorLauncher, then pushed into both adapters on the UI thread. The panel shares
 * selectedPhotos with its caller. In mode 0 a tap adds a photo sticker to the FreeStyleView and
 * grows that list, and a badge shows how often each path is in it. In any other mode a tap opens
 * the photo as a layer. Badge updates use a payload, so cells skip reloading their images.
 */
package app.freestyle.panel;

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

import collage.animation.BaseSlidePanel;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.manager.media.MediaChangeListener;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.PhotoSticker;
import com.prisario.photoeditor.view.recycler.GridSpacing;
import com.prisario.photoeditor.view.recycler.PhotoGridSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;
import com.lb.library.ToastUtils;

import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class PhotoPickerPanel extends BaseSlidePanel implements MediaChangeListener, View.OnClickListener {
    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private RecyclerView albumListView;
    private RecyclerView photoListView;
    private View rootView;
    private List<Album> albums;
    private List<Photo> allPhotos;
    private List<Photo> albumPhotos;
    private Album selectedAlbum;
    private AppCompatTextView titleView;
    private PhotoAdapter photoAdapter;
    private AlbumAdapter albumAdapter;
    private FrameLayout.LayoutParams albumListParams;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * 0 means multi-select with badges and a remove button; any other value makes a tap call
     * openPhoto and hides both.
     */
    private int mode;
    /**
     * Held by reference from switchMode or setSelectedPhotos, and appended to by addPhoto. Photo
     * cell clicks read its size, so one of those setters must run before the user taps a cell.
     */
    private List<Photo> selectedPhotos;

    public PhotoPickerPanel(FreeStyleActivity freeStyleActivity, FreeStyleView freeStyleView) {
        super(freeStyleActivity);
        this.activity = freeStyleActivity;
        this.freeStyleView = freeStyleView;
        rootView = freeStyleActivity.getLayoutInflater().inflate(ResIdsPrimary.freestylePhotoPicker, null);
        panelView.addView(rootView);

        // Consume touches so they do not reach the views below the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        titleView = rootView.findViewById(ViewIds.albumTitle);
        titleView.setOnClickListener(this);
        rootView.findViewById(ViewIds.back).setOnClickListener(this);
        // 4 columns in portrait, 6 in landscape, fixed when the panel is built.
        int spanCount = ScreenUtils.isLandscape(freeStyleActivity) ? 6 : 4;
        int itemSpacing = DensityUtils.dp2px(freeStyleActivity, 1f);

        albumListView = rootView.findViewById(ViewIds.albumList);
        albumListView.setLayoutManager(new LinearLayoutManager(freeStyleActivity, RecyclerView.VERTICAL, false));
        albumListView.addItemDecoration(new PhotoGridSpacing(DensityUtils.dp2px(freeStyleActivity, 1f), 0x33CCCCCC, false));
        albumAdapter = new AlbumAdapter(freeStyleActivity);
        albumListView.setAdapter(albumAdapter);

        photoListView = rootView.findViewById(ViewIds.photoList);
        photoListView.setLayoutManager(new GridLayoutManager(freeStyleActivity, spanCount, RecyclerView.VERTICAL, false));
        photoListView.addItemDecoration(new GridSpacing(itemSpacing));
        photoAdapter = new PhotoAdapter(freeStyleActivity);
        photoListView.setAdapter(photoAdapter);
        // Both animators edit this one params object; the album list's visible height is driven
        // only through its bottomMargin.
        albumListParams = (FrameLayout.LayoutParams) albumListView.getLayoutParams();

        HeightUpdateListener heightUpdateListener = new HeightUpdateListener();
        // Neither animator gets its values here; each gets them just before it starts, because the
        // photo grid's height is known only after layout.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.setDuration(100);
        showAnimator.addUpdateListener(heightUpdateListener);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                albumListView.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.setDuration(100);
        hideAnimator.addUpdateListener(heightUpdateListener);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                albumListView.setVisibility(View.GONE);
            }
        });

        // Starts the first load; until it finishes, both adapters report zero items.
        onMediaChanged();
    }

    /**
     * Counts the entries whose path equals this photo's path, so a photo added twice counts 2:
     * paths [a, b, a] give 2 for a, 1 for b and 0 for any other. A null or empty selection gives
     * 0.
     */
    private int countSelected(Photo photo) {
        int count = 0;
        if (selectedPhotos != null && selectedPhotos.size() > 0) {
            for (Photo p: selectedPhotos) {
                if (p.getPath().equals(photo.getPath())) {
                    count ++;
                }
            }
        }
        return count;
    }

    private void hideAlbumList() {
        // Moves bottomMargin from 0 up to the grid height, shrinking the list upward, and the end
        // listener then sets it GONE.
        hideAnimator.setIntValues(0, photoListView.getHeight());
        hideAnimator.start();
        titleView.setSelected(false);
    }

    /**
     * Reloads only the selected album's photos off the UI thread, then refreshes the title, the
     * album list and the grid on it. A null selectedAlbum shows again the all-photos list already
     * held.
     */
    private void refreshPhotos() {
        TaskRunner.execute2(new Runnable() {
            @Override
            public void run() {
                if (selectedAlbum != null) {
                    albumPhotos = EditorLauncher.getInstance().getAlbumPhotos(selectedAlbum);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(selectedAlbum == null ? activity.getString(StringIds.allPhotos) : selectedAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(albums);
                        photoAdapter.setPhotos(selectedAlbum == null ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    private void showAlbumList() {
        // Cancelling first matters: a cancelled ValueAnimator still fires onAnimationEnd, so the
        // list goes GONE before start fires onAnimationStart and makes it VISIBLE again, and a
        // running hide cannot finish after the show. With a grid 1200 px tall, the margin goes
        // from 1200 to 0 over 100 ms.
        hideAnimator.cancel();
        showAnimator.setIntValues(photoListView.getHeight(), 0);
        showAnimator.start();
        titleView.setSelected(true);
    }

    /**
     * Finds the sticker whose photo equals the given one, keeping the last match if several do. It
     * removes that sticker from the view, then takes a fresh selection list from the activity,
     * which also repaints the badges. With no match nothing changes.
     */
    public void removePhoto(Photo photo) {
        PhotoSticker photoSticker = null;
        for (PhotoSticker sticker: freeStyleView.getPhotoStickers()) {
            if (sticker.getPhoto().equals(photo)) {
                photoSticker = sticker;
            }
        }
        if (photoSticker != null) {
            freeStyleView.removePhotoSticker(photoSticker);
            setSelectedPhotos(activity.getSelectedPhotos());
        }
    }

    public void setSelectedPhotos(ArrayList<Photo> photos) {
        selectedPhotos = photos;
        photoAdapter.refreshSelection();
    }

    /**
     * Used when mode is not 0. Paths that fail PathValidator are ignored without any message.
     */
    public void openPhoto(Photo photo) {
        if (PathValidator.isValid(activity, photo.getPath())) {
            ImageLoader.loadFreeStyleLayer(activity, photo, photo.getPath(), freeStyleView, false);
        }
    }

    /**
     * Shows the panel and tells the activity before it stores the mode and list, then repaints
     * only the badges of the cells already bound.
     */
    public void switchMode(int mode, ArrayList<Photo> photos) {
        super.show();
        activity.onPhotoPickerShow();
        this.mode = mode;
        this.selectedPhotos = photos;
        photoAdapter.refreshSelection();
    }

    @Override
    public void hide() {
        // Also notifies the activity, pairing with onPhotoPickerShow in switchMode.
        super.hide();
        activity.onPhotoPickerHide();
    }

    @Override
    public void onMediaChanged() {
        // Called from the constructor and on each media change. Unlike refreshPhotos, it also
        // reloads all photos and albums, so counts and covers follow new media. The background
        // task only writes fields, and only the posted runnable touches views.
        TaskRunner.execute2(new Runnable() {
            @Override
            public void run() {
                allPhotos = EditorLauncher.getInstance().getAllPhotos();
                albums = EditorLauncher.getInstance().getAlbums();
                if (selectedAlbum != null) {
                    albumPhotos = EditorLauncher.getInstance().getAlbumPhotos(selectedAlbum);
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(selectedAlbum == null ? activity.getString(StringIds.allPhotos) : selectedAlbum.getBucketDisplayName());
                        albumAdapter.setAlbums(albums);
                        photoAdapter.setPhotos(selectedAlbum == null ? allPhotos : albumPhotos);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The title toggles the album list, and its own selected state is the record of whether
        // the list is open.
        if (id == ViewIds.albumTitle) {
            if (titleView.isSelected()) {
                hideAlbumList();
                return;
            } else {
                showAlbumList();
                return;
            }
        }
        if (id == ViewIds.back) {
            this.activity.onBackPressed();
        }
    }

    /**
     * Adds the sticker and the photo to the shared list with no duplicate check, so tapping the
     * same cell again adds another copy and raises its badge count.
     */
    public void addPhoto(Photo photo) {
        if (PathValidator.isValid(activity, photo.getPath())) {
            ImageLoader.loadFreeStylePhoto(activity, freeStyleView, photo);
            selectedPhotos.add(photo);
            photoAdapter.refreshSelection();
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumHolder> {
        private LayoutInflater inflater;
        private List<Album> albumList;

        public AlbumAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        /**
         * Row 0 is the all-photos entry and row i shows album i - 1, so three albums make four
         * rows.
         */
        @Override
        public int getItemCount() {
            if (albumList == null) {
                return 0;
            }
            // The first row stands for all photos.
            return albumList.size() + 1;
        }

        @Override
        public void onBindViewHolder(AlbumHolder albumHolder, int i) {
            Album album;
            if (i == 0) {
                album = null;
            } else {
                album = (Album) albumList.get(i - 1);
            }
            albumHolder.bind(album);
        }

        @Override
        public void onBindViewHolder(AlbumHolder albumHolder, int i, List<Object> list) {
            // Any payload skips the full bind and only calls updateState; an empty payload list
            // falls back to the normal bind.
            if (list.isEmpty()) {
                super.onBindViewHolder(albumHolder, i, list);
            } else {
                albumHolder.updateState();
            }
        }

        @Override
        public AlbumHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AlbumHolder(inflater.inflate(ResIdsPrimary.itemFreestyleAlbum, viewGroup, false));
        }

        public void setAlbums(List<Album> albums) {
            albumList = albums;
            notifyDataSetChanged();
        }
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Album album;
        private ImageView coverView;
        private TextView countView;
        private TextView nameView;
        private View checkView;

        public AlbumHolder(View view) {
            super(view);
            coverView = view.findViewById(ViewIds.albumCover);
            nameView = view.findViewById(ViewIds.albumName);
            countView = view.findViewById(ViewIds.albumCount);
            checkView = view.findViewById(ViewIds.albumCheck);
            view.setOnClickListener(this);
        }

        /**
         * A null album marks the all-photos row. Its cover is the first photo when there is one,
         * and its count is the size of allPhotos rather than an album count.
         */
        public void bind(Album album) {
            this.album = album;
            if (album == null) {
                if (allPhotos != null && !allPhotos.isEmpty()) {
                    ImageLoader.loadPhotoGrid(activity, allPhotos.get(0), coverView);
                }
                nameView.setText(activity.getString(StringIds.allPhotos));
                countView.setText(String.valueOf(allPhotos.size()));
                return;
            }
            ImageLoader.loadAlbumCover(activity, album, coverView);
            nameView.setText(album.getBucketDisplayName());
            countView.setText(String.valueOf(album.getCount()));
        }

        public void updateState() {
        }

        @Override
        public void onClick(View view) {
            // Always closes the list. It reloads and scrolls the grid to the top only when a
            // different album, compared by reference, was chosen. The reload runs in the
            // background, so the scroll happens before the new photos arrive.
            hideAlbumList();
            if (selectedAlbum != album) {
                selectedAlbum = album;
                refreshPhotos();
                photoListView.scrollToPosition(0);
            }
        }
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        private LayoutInflater inflater;
        private List<Photo> photos;

        public PhotoAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        private void refreshSelection() {
            // The "check" payload reaches the three-argument onBindViewHolder, which updates
            // badges without reloading thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            if (photos == null) {
                return 0;
            }
            return photos.size();
        }

        @Override
        public void onBindViewHolder(PhotoHolder photoHolder, int i) {
            photoHolder.bind(photos.get(i));
        }

        @Override
        public void onBindViewHolder(PhotoHolder photoHolder, int i, List<Object> list) {
            if (list.isEmpty()) {
                super.onBindViewHolder(photoHolder, i, list);
            } else {
                photoHolder.updateBadge();
            }
        }

        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new PhotoHolder(inflater.inflate(ResIdsPrimary.itemFreestylePhoto, viewGroup, false));
        }

        public void setPhotos(List<Photo> list) {
            photos = list;
            notifyDataSetChanged();
        }
    }

    private class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Photo photo;
        private ImageView imageView;
        private ImageView removeButton;
        private FrameLayout badgeFrame;
        private TextView countText;

        public PhotoHolder(View view) {
            super(view);
            imageView = view.findViewById(ViewIds.photoImage);
            badgeFrame = view.findViewById(ViewIds.selectCountLayout);
            countText = view.findViewById(ViewIds.selectCount);
            removeButton = view.findViewById(ViewIds.photoRemove);
            view.findViewById(ViewIds.photoRemove).setOnClickListener(this);
            view.setOnClickListener(this);
        }

        public void bind(Photo photo) {
            this.photo = photo;
            ImageLoader.loadPhotoGrid(activity, photo, imageView);
            updateBadge();
        }

        public void updateBadge() {
            // In mode 0 the badge and remove button show only when the count is above 0, for
            // example showing "2" for a path selected twice; other modes hide both.
            if (mode == 0) {
                int count = countSelected(photo);
                countText.setText(String.valueOf(count));
                badgeFrame.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                removeButton.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                return;
            }
            badgeFrame.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The remove button uses this same handler, so its id is checked first. Removal is
            // refused when one photo is left, keeping at least one selected.
            if (view.getId() == ViewIds.photoRemove) {
                if (selectedPhotos.size() == 1) {
                    ToastUtils.show(activity, StringIds.keepOnePhoto);
                    return;
                } else {
                    removePhoto(photo);
                    return;
                }
            }
            if (mode == 0) {
                // Nine is the cap: with eight selected a tap adds the ninth, and with nine it only
                // shows the limit message.
                if (selectedPhotos.size() >= 9) {
                    ToastUtils.show(activity, String.format(activity.getString(StringIds.selectMaxPhotos), 9));
                    return;
                } else {
                    addPhoto(photo);
                    return;
                }
            }
            openPhoto(photo);
        }
    }

    private class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Writing the margin and setting the params again makes the list lay out anew on each
            // animation frame.
            albumListParams.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
            albumListView.setLayoutParams(albumListParams);
        }
    }
}
