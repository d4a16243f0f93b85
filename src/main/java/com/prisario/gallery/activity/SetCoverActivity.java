/*
 * Lets the user pick an album's cover from the album's own images. onContentReady reads the group
 * from the intent, builds the grid, and hands this Runnable to BackgroundExecutor. run loads the
 * image groups through DataManager off the main thread and passes them back to the UI thread for
 * showImages. onCoverSelected stores the chosen path as the cover, posts DataChangeEvent2, and
 * closes the screen.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;

import app.gallery.imageops.AppConfig;
import app.gallery.main.module.data.DataManager;

import lib.app.gallery.adapter.GroupAdapter2;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;
import app.common.gallery.util.task.BackgroundExecutor;

import java.util.List;

import photo.view.hd.gallery.R;

public class SetCoverActivity extends BaseActivity implements Runnable {
    private GroupAdapter2 imageAdapter;
    private GalleryRecyclerView recyclerView;
    private GroupEntity groupEntity;

    /**
     * The scroll is posted so it runs after the RecyclerView has processed the new data.
     * AppConfig.scrollToLast chooses the end or the start; for example, 40 items with scrollToLast
     * set scrolls to position 39.
     */
    private void showImages(List<ImageGroupEntity> list) {
        this.imageAdapter.setData(list);
        this.recyclerView.post(new Runnable() {
            public void run() {
                recyclerView.scrollToPosition(AppConfig.scrollToLast ? imageAdapter.getItemCount() - 1 : 0);
            }
        });
    }

    /**
     * The group travels as a Parcelable extra under "group_entity", the same key onContentReady
     * reads back.
     */
    public static void start(BaseActivity activity, GroupEntity groupEntity) {
        Intent intent = new Intent(activity, SetCoverActivity.class);
        intent.putExtra("group_entity", groupEntity);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    public void onCoverSelected(ImageEntity imageEntity) {
        DataManager.getInstance().setAlbumCover(this.groupEntity, imageEntity.getPath());
        // The change event with code 0 is posted after the cover is stored, so listeners reloading
        // on it see the new cover.
        EventBus.getInstance().post(DataChangeEvent2.create(0));
        finish();
    }

    /**
     * Runs on BackgroundExecutor so the DataManager query stays off the main thread. The adapter
     * is only updated back on the UI thread.
     */
    public void run() {
        final List images = DataManager.getInstance().getImageGroups(this.groupEntity);
        runOnUiThread(new Runnable() {
            public void run() {
                showImages(images);
            }
        });
    }

    protected void onContentReady(View view, Bundle bundle) {
        super.onContentReady(view, bundle);
        // groupEntity must be set before run is queued below, because run reads it.
        this.groupEntity = (GroupEntity) getIntent().getParcelableExtra("group_entity");
        ((CustomToolbarLayout) findViewById(R.id.custom_toolbar_layout)).setupToolbar(this, R.string.set_cover);
        this.recyclerView = findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, AppConfig.imageColumn));
        GroupAdapter2 adapter = new GroupAdapter2(this);
        this.imageAdapter = adapter;
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, this.imageAdapter));
        // Loading starts last so that imageAdapter and recyclerView already exist when showImages
        // runs.
        BackgroundExecutor.getInstance().execute(this);
    }
}
