/*
 * Lists every album group with a switch that marks it hidden, and saves each toggle. run() loads
 * the sorted groups on BackgroundExecutor and hands them to the UI thread, which replaces the
 * shared albums list and refreshes the adapter; a DataChangeEvent repeats this load. A tap flips
 * the row's switch and the GroupEntity's hide flag together, saves the flag through DataManager in
 * the background, and sets changed so that onPause broadcasts an AlbumChangeEvent.
 */
package com.prisario.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.gallery.album.AlbumHelper;
import app.gallery.main.module.data.DataManager;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.event.EventBus;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.FileNameUtils;
import app.common.gallery.util.task.BackgroundExecutor;
import app.theme.ThemeManager;
import org.greenrobot.eventbus.Subscribe;
import com.airbnb.lottie.LottieAnimationView;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.image.ImageLoader;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.CustomToolbarLayout;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.lb.library.DensityUtils;
import com.lb.library.PathUtil;

import app.common.gallery.adapter.RecyclerAdapterBase;
import app.common.gallery.adapter.RecyclerAdapterBase.BaseHolder;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * Implements Runnable itself so the same instance can be submitted to BackgroundExecutor both at
 * startup and on each data change.
 */
public class ExcludeAlbumActivity extends BaseActivity implements Runnable {

    private GalleryRecyclerView recyclerView;
    private LottieAnimationView loadAnimView;
    private AlbumAdapter albumAdapter;
    /**
     * Backing list for AlbumAdapter; it is replaced only on the UI thread in updateAlbums, and the
     * background load never touches it.
     */
    private final List<GroupEntity> albums = new ArrayList<>();
    private View emptyView;
    /**
     * Becomes true on the first switch tap and stays true for the life of the activity, so every
     * later onPause also posts an AlbumChangeEvent.
     */
    private boolean changed = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ExcludeAlbumActivity.class));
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
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        // Reloads the whole album list off the UI thread; the result replaces all current rows.
        BackgroundExecutor.getInstance().execute(this);
    }

    @Override
    protected void onPause() {
        // Notify other screens only if an album's hidden state was toggled
        if (changed) EventBus.getDefault().post(AlbumChangeEvent.create());
        super.onPause();
    }

    @Override
    public void run() {
        // Runs on a background thread; the groups are held in a final local and applied only on
        // the UI thread, because the adapter and views must be touched there.
        final List<GroupEntity> list = AlbumHelper.getSortedAlbumGroups(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateAlbums(list);
            }
        });
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        CustomToolbarLayout customToolbarLayout = findViewById(R.id.custom_toolbar_layout);
        customToolbarLayout.setupToolbar(this, R.string.exclude_album);
        loadAnimView = rootView.findViewById(R.id.load_anim_view);
        loadAnimView.setVisibility(View.VISIBLE);
        loadAnimView.playAnimation();
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setFastScrollVisibility(false);
        emptyView = findViewById(R.id.empty_view);
        recyclerView.setHasFixedSize(false);
        int padding = DensityUtils.dp2px(this, 2f);
        recyclerView.setPadding(padding, padding, padding, padding);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        albumAdapter = new AlbumAdapter();
        albumAdapter.setHasStableIds(false);
        recyclerView.setAdapter(albumAdapter);
        // The first load starts only after the adapter is attached, so updateAlbums has an adapter
        // to notify.
        BackgroundExecutor.getInstance().execute(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * Swaps in the new list wholesale and redraws every row; the empty view is attached only now
     * that a result exists, and the loading animation is hidden.
     */
    private void updateAlbums(List<GroupEntity> groupEntities) {
        albums.clear();
        albums.addAll(groupEntities);
        albumAdapter.notifyDataSetChanged();
        recyclerView.setEmptyView(emptyView);
        loadAnimView.setVisibility(View.GONE);
    }

    class AlbumAdapter extends RecyclerAdapterBase {
        @Override
        protected int getDataCount() {
            return albums.size();
        }

        @Override
        public void bindItem(BaseHolder holder, int position, List<Object> payloads) {
            AlbumViewHolder albumViewHolder = (AlbumViewHolder) holder;
            // A full bind sets the cover, counts, title and group; a bind carrying any payload
            // only copies the group's hide flag back into the switch.
            if (payloads == null || payloads.isEmpty()) {
                albumViewHolder.bind(albums.get(position));
            } else {
                albumViewHolder.refreshSwitch();
            }
        }

        @Override
        public BaseHolder createItemHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(getLayoutInflater().inflate(R.layout.item_exclude_album_layout, null));
        }
    }

    class AlbumViewHolder extends BaseHolder implements View.OnClickListener {
        ImageView imageView, sdcardIcon;
        TextView titleView;
        TextView countView;
        ColorImageView excludeSwitch;
        GroupEntity group;

        AlbumViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.album_item_image);
            sdcardIcon = itemView.findViewById(R.id.album_item_sdcard);
            titleView = itemView.findViewById(R.id.album_item_title);
            countView = itemView.findViewById(R.id.album_item_count);
            excludeSwitch = itemView.findViewById(R.id.exclude_switch);
            excludeSwitch.setOnClickListener(this);
        }

        public void bind(GroupEntity groupEntity) {
            ImageLoader.loadGroupCover(ExcludeAlbumActivity.this, groupEntity, imageView);
            // The SD-card badge needs all three conditions: the global showSdLogo setting on, an
            // album that is not built in, and a path that PathUtil reports as on the SD card.
            boolean isExternal = AppConfig.showSdLogo && !(AlbumHelper.isBuiltInAlbum(groupEntity)) && PathUtil.isSdcardPath(ExcludeAlbumActivity.this, groupEntity.getPath());
            sdcardIcon.setVisibility(isExternal ? View.VISIBLE : View.GONE);
            int imageSize = groupEntity.getImageCount();
            int videoSize = groupEntity.getVideoCount();
            StringBuilder builder = new StringBuilder();
            // With 3 images and 1 video, the plural photos_format text and the singular
            // video_format text are joined by ", "; a zero count adds nothing, so an album with
            // neither gives an empty line.
            String t1 = "";
            if (imageSize > 1) {
                t1 = getString(R.string.photos_format, FileNameUtils.formatCount(imageSize));
            } else if (imageSize == 1) {
                t1 = getString(R.string.photo_format, FileNameUtils.formatCount(imageSize));
            }
            if (!TextUtils.isEmpty(t1)) {
                builder.append(t1);
            }
            String t2 = "";
            if (videoSize > 1) {
                t2 = getString(R.string.videos_format, FileNameUtils.formatCount(videoSize));
            } else if (videoSize == 1) {
                t2 = getString(R.string.video_format, FileNameUtils.formatCount(videoSize));
            }
            if (!TextUtils.isEmpty(t2)) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(t2);
            }
            countView.setText(builder.toString());
            titleView.setText(groupEntity.getBucketName());
            // group must be set before refreshSwitch, which reads its hide flag.
            this.group = groupEntity;
            refreshSwitch();
        }

        void refreshSwitch() {
            // The selected state mirrors isHide and the checked state is copied from it, so the
            // two stay in step.
            excludeSwitch.setSelected(group.isHide());
            excludeSwitch.setChecked(excludeSwitch.isSelected());
        }

        @Override
        public void onClick(View v) {
            // v is excludeSwitch, the only view with this listener; the new state is the inverse
            // of its current selection and goes to the view and the entity before saving.
            boolean sel = !v.isSelected();
            excludeSwitch.setSelected(sel);
            excludeSwitch.setChecked(sel);
            group.setHide(sel);
            changed = true;
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Saves just this group with its current hide flag; the UI has already
                    // changed, so a slow write does not hold up the switch.
                    DataManager.getInstance().setGroupsHidden(java.util.Collections.singletonList(group), group.isHide());
                }
            });
        }

    }
}
