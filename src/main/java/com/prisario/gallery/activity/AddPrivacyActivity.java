/*
 * Loads all gallery media on a background thread into a grid with full-width day headers, and
 * enters select mode once the data arrives. The selection listener keeps the title text and the
 * select-all toggle in step with the count. Done hands the selection and the optional folder name
 * to the hide action, and the screen ends only when that action reports success. Lock events from
 * the event bus close the screen or bring up the lock.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;

import com.lb.library.AndroidUtil;
import com.lb.library.ToastUtils;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BasePrivacyActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.ImageActions;
import app.gallery.main.module.data.DataManager;
import lib.app.gallery.data.event.CancelLockEvent;
import lib.app.gallery.data.event.LockPrivateEvent;
import photo.view.hd.gallery.R;

/**
 * Picks pictures and videos of the gallery to hide into the privacy vault: all of them under a
 * header per day, always in select mode. "Done" hides the picked ones (into the privacy folder of
 * the given name, or loose for an empty name) and closes the picker once they are hidden.
 */
public class AddPrivacyActivity extends BasePrivacyActivity implements ImageSelector.SelectionListener, Runnable, View.OnClickListener {

    /**
     * The intent extra holding the target privacy folder name.
     */
    private static final String KEY_ALBUM = "key_album";

    private String albumName;
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private GridLayoutManager layoutManager;
    private ImageGridAdapter adapter;
    private TextView countText;
    private View selectAllView;
    private View selectCompleteView;

    /**
     * @param album the privacy folder the pictures go into; empty for none
     */
    public static void start(BaseActivity activity, String album) {
        Intent intent = new Intent(activity, AddPrivacyActivity.class);
        intent.putExtra(KEY_ALBUM, album);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Override
    protected void onContentReady(View contentView, Bundle savedInstanceState) {
        super.onContentReady(contentView, savedInstanceState);
        // Null if the extra was never put; both null and empty turn into a null folder for the
        // hide below.
        albumName = getIntent().getStringExtra(KEY_ALBUM);
        View titleView = getLayoutInflater().inflate(R.layout.layout_add_select_title, null);
        selectAllView = titleView.findViewById(R.id.select_all);
        selectAllView.setOnClickListener(this);
        selectCompleteView = titleView.findViewById(R.id.select_complete);
        selectCompleteView.setOnClickListener(this);
        countText = titleView.findViewById(R.id.select_count);
        // The custom title fills the toolbar and is centred vertically.
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        toolbarLayout.addCustomView(titleView, params);

        SlidingSelectLayout slidingSelectLayout = findViewById(R.id.sliding_select_layout);
        recyclerView = findViewById(R.id.recyclerview);
        emptyView = findViewById(R.id.empty_view);
        layoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The adapter starts with no data; run fills it once the data is loaded.
        adapter = new ImageGridAdapter(this, null);
        adapter.setSlidingSelectLayout(slidingSelectLayout);
        recyclerView.setAdapter(adapter);
        adapter.getSelector().setListener(this);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row so each day starts a new line; every picture takes
                // one cell.
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, adapter));
        // Sets the initial title and clears the select-all toggle before any data arrives.
        onSelectedCountChanged(0);
        // The activity itself is the Runnable, so run executes off the UI thread.
        BackgroundExecutor.getInstance().execute(this);
    }

    /** Loads the gallery's pictures and videos, newest first, under a header per day. */
    @Override
    public void run() {
        // Read on the background thread; the result is handed to the UI thread below.
        final List<ImageGroupEntity> groups = DataManager.getInstance().getImagesByType(AppConfig.ALBUM_TYPE_ALL);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The screen may have been closed while the data loaded; in that case the views
                // are left alone.
                if (destroyed) {
                    return;
                }
                // The empty view is attached only now, so it doesn't show while loading.
                recyclerView.setEmptyView(emptyView);
                adapter.setData(groups);
                // Select mode starts together with the data, so the first tap already selects.
                adapter.enterSelectMode();
            }
        });
    }

    @Override
    public void onSelectModeChanged(boolean selectMode) {
        // Any change of mode shows the zero-count title again.
        onSelectedCountChanged(0);
    }

    @Override
    public void onSelectedCountChanged(int count) {
        if (count == 0) {
            countText.setText(R.string.import_privacy);
        } else {
            // For a count of 3, for example, the title is the selected_count string formatted with
            // 3.
            countText.setText(getString(R.string.selected_count, count));
        }
        // Select-all shows as selected only when every picture is picked. With an empty gallery it
        // stays off even though both counts are 0.
        selectAllView.setSelected(count > 0 && count == adapter.getImageCount());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_all) {
            // The toggle's own state decides the action: if it is selected, everything is
            // deselected, otherwise everything is selected.
            adapter.setAllSelected(!v.isSelected());
        } else if (v.getId() == R.id.select_complete) {
            List<ImageEntity> selected = adapter.getSelector().getSelected();
            // With nothing picked, a hint appears and the screen stays open.
            if (selected.isEmpty()) {
                ToastUtils.show(this, R.string.selected_picture);
                return;
            }
            // Without a password the hide waits for one to be set (the password screen opens);
            // once the files are hidden the picker closes.
            ImageActions.hideImagesToAlbum(this, selected, TextUtils.isEmpty(albumName) ? null : albumName,
                    new ImageActions.OnFinishListener() {
                        @Override
                        public void onFinished(boolean success) {
                            if (success) {
                                // A failed hide leaves the picker open with its selection intact.
                                AndroidUtil.end(AddPrivacyActivity.this);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        AndroidUtil.end(this);
    }

    @Subscribe
    public void onCancelLock(CancelLockEvent event) {
        // Cancelling the lock prompt closes this picker.
        finish();
    }

    @Subscribe
    public void onLockPrivate(LockPrivateEvent event) {
        // A renewed lock of the vault lets the base class show the lock again if it is needed.
        showLockIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // The adapter is null if the screen ends before onContentReady ran.
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }
}
