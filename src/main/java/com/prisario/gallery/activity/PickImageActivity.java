/*
 * Shows the image groups of one album as a grid that is loaded off the UI thread and reloaded on
 * data-change events. onContentReady reads the album from the intent, builds the grid and starts
 * run on the background executor. run fetches the groups from DataManager and posts onGroupsLoaded
 * to the UI thread. The firstLoad flag makes the first load after opening, or after a
 * DataChangeEvent, scroll to the end or the start as AppConfig.scrollToLast asks.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import lib.app.gallery.adapter.GroupAdapter2;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.imageops.AppConfig;
import app.common.gallery.util.task.BackgroundExecutor;
import app.gallery.main.module.data.DataManager;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import photo.view.hd.gallery.R;

public class PickImageActivity extends BaseActivity implements Runnable {
    private GalleryRecyclerView recyclerView;
    private GroupAdapter2 adapter;
    private GroupEntity group;
    private View emptyView;
    private GridLayoutManager layoutManager;
    private boolean firstLoad = true;

    private void onGroupsLoaded(final List<ImageGroupEntity> groups) {
        // An empty result for group id 0 or 6 closes the screen. Any other result, even an empty
        // one, is handed to the adapter.
        if (groups.size() == 0
                && (group.getId() == 0 || group.getId() == 6)) {
            finish();
        } else {
            adapter.setData(groups);
            if (firstLoad) {
                // The scroll is posted to run after the current UI message. The empty view is
                // attached only after that first scroll, and firstLoad is cleared there too.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(AppConfig.scrollToLast ? adapter.getItemCount() - 1 : 0);
                        firstLoad = false;
                        recyclerView.setEmptyView(emptyView);
                    }
                });
            } else {
                recyclerView.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Opens the picker for a result with request code 5, passing the album as the group_entity
     * extra.
     */
    public static void launch(BaseActivity activity, GroupEntity entity) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("group_entity", entity);
        activity.startActivityForResult(intent, 5);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected boolean shouldRegisterLockListener() {
        return true;
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 event) {
        // Applies the column count from AppConfig once the grid exists.
        if (layoutManager != null) {
            layoutManager.setSpanCount(AppConfig.imageColumn);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent event) {
        // This event resets firstLoad so the reload scrolls again. DataChangeEvent2 below reloads
        // without scrolling.
        firstLoad = true;
        BackgroundExecutor.getInstance().execute(this);
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 event) {
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    public void run() {
        final List<ImageGroupEntity> groupEntities = DataManager.getInstance().getImageGroups(group);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGroupsLoaded(groupEntities);
            }
        });
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        // Expects the group_entity extra that launch puts in the intent, since the toolbar title
        // and run both read it.
        group = getIntent().getParcelableExtra("group_entity");
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setupToolbar(this, group.getBucketName());
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        recyclerView.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_view);
        layoutManager = new GridLayoutManager(this, AppConfig.imageColumn);
        recyclerView.setLayoutManager(layoutManager);
        if (adapter == null) {
            adapter = new GroupAdapter2(this);
            recyclerView.setAdapter(adapter);
        }
        recyclerView.addItemDecoration(new GridSpacingDecoration(this, adapter));
        // Starts the first load once the grid and its adapter are set up.
        BackgroundExecutor.getInstance().execute(this);
    }
}
