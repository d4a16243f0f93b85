/*
 * Runs the picture picker screen. onCreate reads PhotoSelectParams from the intent and wires the
 * grid, the album list and the strip of chosen pictures to one shared PhotoSelection. It then
 * starts loadMedia, which queries the media store on a background thread and hands the result to
 * onMediaLoaded on the UI thread. onMediaLoaded rebuilds the album list, drops chosen pictures
 * that no longer exist and reopens the current album through selectAlbum. Every change to the
 * choice comes back through onCountChanged, which refreshes the counter, the grid checks and the
 * strip. MediaObserverManager calls onMediaChanged to repeat the load, so the listener added in
 * onCreate has to be removed in onDestroy.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.IPhotoSelectListener;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.manager.media.MediaChangeListener;
import com.prisario.photoeditor.manager.media.MediaObserverManager;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.recycler.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import photo.view.hd.gallery.R;
import photoeditor.adapter.AlbumAdapter;
import photoeditor.adapter.PhotoSelectAdapter;
import photoeditor.adapter.PhotoSelection;
import photoeditor.adapter.SelectedPhotoAdapter;
import photoeditor.viewer.PhotoPagerController;

/**
 * The editor's picture picker: the pictures of one album (all pictures at first) in a grid, the
 * album list under the title, a full-screen preview on a long press, and the strip of chosen
 * pictures. In single mode a tap picks the picture at once; otherwise pictures are chosen up to
 * the limit of the request type and confirmed with "next". The choice goes to the listener of
 * {@link PhotoSelectParams}, which opens the next screen.
 */
public class PhotoSelectActivity extends BaseActivity implements View.OnClickListener,
        PhotoSelection.SelectionListener, MediaChangeListener {

    /**
     * Read once in onCreate and replaced by default params when the intent carries none, so later
     * code never checks it for null.
     */
    private PhotoSelectParams params;
    /**
     * The one choice shared by the grid adapter, the strip adapter and this activity; its listener
     * reports every change to onCountChanged.
     */
    private final PhotoSelection selection = new PhotoSelection();

    /** Stands for every picture in the album list; its photos are {@link #allPhotos}. */
    private final Album allPhotosAlbum = new Album();
    /**
     * Empty until the first load finishes, so showing all pictures before then gives an empty
     * grid; each reload replaces the whole list.
     */
    private List<Photo> allPhotos = new ArrayList<>();
    /**
     * Compared by identity with allPhotosAlbum and with the album a background query was started
     * for.
     */
    private Album currentAlbum;

    private TextView titleView;
    private View addButton;
    private TextView countView;
    private RecyclerView photoGrid;
    private RecyclerView albumList;
    private RecyclerView selectedList;

    private AlbumAdapter albumAdapter;
    private PhotoSelectAdapter photoAdapter;
    private SelectedPhotoAdapter selectedAdapter;
    private PhotoPagerController pagerController;

    /** Opens the picker; the listener of params hears the choice. */
    public static void openForResult(Activity activity, int requestCode, PhotoSelectParams params) {
        Intent intent = new Intent(activity, PhotoSelectActivity.class);
        // The params travel as a Parcelable extra; onCreate reads them back under the same key.
        intent.putExtra(EditorLauncher.EXTRA_PARAMS, params);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_select);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        if (params == null) {
            params = new PhotoSelectParams();
        }

        titleView = findViewById(R.id.photoSelectTitle);
        titleView.setOnClickListener(this);
        addButton = findViewById(R.id.photoSelectAdd);
        addButton.setOnClickListener(this);
        findViewById(R.id.photoSelectBack).setOnClickListener(this);
        findViewById(R.id.selectNext).setOnClickListener(this);
        countView = findViewById(R.id.selectedCount);

        photoGrid = findViewById(R.id.photoGrid);
        // Six columns in landscape and four in portrait, chosen once when the screen is created.
        photoGrid.setLayoutManager(new GridLayoutManager(this, ScreenUtils.isLandscape(this) ? 6 : 4));
        photoAdapter = new PhotoSelectAdapter(this, selection);
        photoGrid.setAdapter(photoAdapter);

        albumList = findViewById(R.id.albumList);
        albumList.setLayoutManager(new LinearLayoutManager(this));
        albumAdapter = new AlbumAdapter(this);
        albumList.setAdapter(albumAdapter);

        selectedList = findViewById(R.id.selectedList);
        selectedList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedPhotoAdapter(this, selection);
        selectedList.setAdapter(selectedAdapter);
        // Dragging a picture in the strip reorders the shared selection, which then reports back
        // through its listener.
        new ItemTouchHelper(new ItemTouchCallback(new ItemTouchCallback.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                selection.reorder(fromPosition, toPosition);
            }
        })).attachToRecyclerView(selectedList);

        pagerController = new PhotoPagerController(this);

        // One picture is picked with a tap, so there is nothing to gather in a strip.
        findViewById(R.id.selectedLayout).setVisibility(isSingleMode() ? View.GONE : View.VISIBLE);
        selection.setListener(this);
        // Called by hand so that the counter reads zero out of the limit before anything is chosen
        // or loaded.
        onCountChanged(0);

        allPhotosAlbum.setBucketDisplayName(getString(R.string.picker_all_photos));
        currentAlbum = allPhotosAlbum;
        titleView.setText(allPhotosAlbum.getBucketDisplayName());
        // From here until onDestroy, every media change triggers a full reload through
        // onMediaChanged.
        MediaObserverManager.getInstance().addListener(this);
        loadMedia();
    }

    @Override
    protected void onDestroy() {
        MediaObserverManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    private boolean isSingleMode() {
        return params.getSelectMode() == PhotoSelectParams.MODE_SINGLE;
    }

    /**
     * The most pictures the next screen takes: one for the editor (type 0) and for a picture
     * handed back (type 6), 18 for the grid collage (types 1 and -1), 9 for the others.
     */
    private int getMaxCount() {
        // Example: request type 1 gives 18, so the counter reads "n of 18" and the 19th tap is
        // refused.
        int type = params.getRequestType();
        if (type == 0 || type == 6) {
            return 1;
        }
        if (type == 1 || type == -1) {
            return 18;
        }
        return 9;
    }

    /** Reads all pictures and the albums off the main thread, then shows them. */
    private void loadMedia() {
        // Both queries run on the TaskRunner thread, and the result is posted back with
        // runOnUiThread because adapters and views may only be changed on the UI thread.
        TaskRunner.execute2(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = MediaQuery.getAllPhotos(PhotoSelectActivity.this);
                final List<Album> albums = MediaQuery.getAlbums(PhotoSelectActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onMediaLoaded(photos, albums);
                    }
                });
            }
        });
    }

    private void onMediaLoaded(List<Photo> photos, List<Album> albums) {
        // The load may finish after the screen has started to close; the views are left alone
        // then.
        if (isFinishing()) {
            return;
        }
        allPhotos = photos;
        // The all-pictures row has no bucket of its own, so its count and bucket path come from
        // the query; the path is null when no picture was found.
        allPhotosAlbum.setCount(photos.size());
        allPhotosAlbum.setBucketPath(photos.isEmpty() ? null : photos.get(0).getPath());
        List<Album> list = new ArrayList<>();
        // The all-pictures row is always first, ahead of the real albums.
        list.add(allPhotosAlbum);
        list.addAll(albums);
        albumAdapter.setAlbums(list);
        // Chosen pictures that are gone from the media store leave the choice.
        selection.keepMatching(photos);

        // The open album is found again by its bucket; when it is gone, all pictures show.
        Album album = allPhotosAlbum;
        // If several albums share the bucket id, the last one wins. While all pictures are open
        // the check fails for every candidate, so the default stays.
        for (Album candidate : albums) {
            if (currentAlbum != allPhotosAlbum && candidate.getBucketId() == currentAlbum.getBucketId()) {
                album = candidate;
            }
        }
        // keepPosition is true so that a media change does not throw the grid back to the top; the
        // album list stays as the user left it.
        selectAlbum(album, false, true);
    }

    /**
     * Shows the pictures of album (all pictures for the first row of the album list).
     *
     * @param hideAlbumList closes the album list (a tap on a row)
     * @param keepPosition  keeps the grid where it is (a reload) instead of going to the top
     */
    public void selectAlbum(final Album album, boolean hideAlbumList, final boolean keepPosition) {
        if (hideAlbumList) {
            albumList.setVisibility(View.GONE);
        }
        // Set before the query starts so that a result belonging to an older choice of album can
        // be recognised and dropped.
        currentAlbum = album;
        titleView.setText(album.getBucketDisplayName());
        // The all-pictures list is already in memory, so no query runs and the grid changes at
        // once.
        if (album == allPhotosAlbum) {
            showPhotos(allPhotos, keepPosition);
            return;
        }
        TaskRunner.execute2(new Runnable() {
            @Override
            public void run() {
                final List<Photo> photos = MediaQuery.getAlbumPhotos(PhotoSelectActivity.this, album);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A later choice of album wins over this one.
                        if (currentAlbum == album && !isFinishing()) {
                            showPhotos(photos, keepPosition);
                        }
                    }
                });
            }
        });
    }

    private void showPhotos(List<Photo> photos, boolean keepPosition) {
        photoAdapter.setPhotos(photos);
        if (!keepPosition) {
            photoGrid.scrollToPosition(0);
        }
    }

    /**
     * A tap on a picture: in single mode it is the choice; otherwise it joins the chosen pictures
     * unless they are at the limit already.
     */
    public void onPhotoClick(Photo photo) {
        // Single mode delivers at once and never touches the selection, so the hidden strip stays
        // empty.
        if (isSingleMode()) {
            deliver(Collections.singletonList(photo));
            return;
        }
        int max = getMaxCount();
        if (selection.getPhotos().size() >= max) {
            ToastUtils.show(this, String.format(getString(R.string.picker_max_tip), max));
            return;
        }
        selection.addPhoto(photo);
        // Scrolls the strip toward its end so that the newly added picture comes into view.
        selectedList.smoothScrollToPosition(selectedAdapter.getItemCount());
    }

    /** Shows photos full screen from position; "add" there chooses the picture shown. */
    public void previewPhotos(List<Photo> photos, int position) {
        pagerController.show(photos, position);
        // The add button is shown only during a preview; onBackPressed hides it again when the
        // preview closes.
        addButton.setVisibility(View.VISIBLE);
    }

    /** The title while previewing, such as 3/10. */
    public void setPreviewTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onCountChanged(int count) {
        // Example: with 3 chosen for request type 1, the format receives 3 and 18.
        countView.setText(String.format(getString(R.string.picker_selected_count), count, getMaxCount()));
        // Grid checks and strip are refreshed on every change, whether it came from a tap, a drag
        // or the reload's keepMatching.
        photoAdapter.refreshChecks();
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMediaChanged() {
        loadMedia();
    }

    /** Hands the chosen pictures to the listener, which opens the next screen. */
    private void deliver(List<Photo> photos) {
        IPhotoSelectListener listener = params.getSelectListener();
        if (listener != null) {
            // A copy goes out, so later changes to the selection do not reach the listener through
            // this list.
            listener.onPhotosSelected(this, true, params.getRequestType(), new ArrayList<>(photos));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photoSelectBack) {
            onBackPressed();
        } else if (id == R.id.photoSelectTitle) {
            // The album list cannot be toggled while the preview covers the screen, since the
            // title then shows the preview position.
            if (!pagerController.isVisible()) {
                albumList.setVisibility(albumList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        } else if (id == R.id.photoSelectAdd) {
            // The picture shown in the preview goes through the same path as a grid tap, so single
            // mode and the limit apply to it too.
            onPhotoClick(pagerController.getCurrentPhoto());
        } else if (id == R.id.selectNext) {
            if (selection.getPhotos().isEmpty()) {
                // The minimum of one is passed into the message format.
                ToastUtils.show(this, String.format(getString(R.string.picker_min_tip), 1));
            } else {
                deliver(selection.getPhotos());
            }
        }
    }

    /** Back closes the preview, then the album list, then the picker. */
    @Override
    public void onBackPressed() {
        if (pagerController.isVisible()) {
            pagerController.hide();
            addButton.setVisibility(View.GONE);
            // Restores the album name that setPreviewTitle replaced while the preview was open.
            titleView.setText(currentAlbum.getBucketDisplayName());
        } else if (albumList.getVisibility() == View.VISIBLE) {
            albumList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
