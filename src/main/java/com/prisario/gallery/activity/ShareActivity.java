/*
 * Lets the user adjust a selection of images and videos and send it to another app. The static
 * entry points put the image list and an ImageSelector into TempDataStore under "share_data" and
 * "share_selector". Once content is ready the activity reads them back, sets up a horizontal image
 * strip and two app grids, and hands itself to BackgroundExecutor to query the activities that
 * accept a send intent. The results are split into two rows and posted back to the UI thread.
 * Tapping a thumbnail toggles its selection, and tapping an app builds share URIs off the main
 * thread and opens that app's activity directly.
 */
package com.prisario.gallery.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.image.ImageLoadHelper;
import com.prisario.gallery.module.theme.view.ColorImageView;
import com.prisario.gallery.view.ClickAnimImageView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.prisario.photoeditor.view.SquareFrameLayout;
import com.prisario.gallery.view.square.SquareSizing;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.DensityUtils;

import app.common.gallery.adapter.RecyclerAdapterBase;
import app.gallery.album.ImageSelector;
import app.gallery.imageops.ShareFileHelper;
import app.gallery.imageops.TempDataStore;
import app.common.gallery.util.task.BackgroundExecutor;
import photo.view.hd.gallery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The class is its own Runnable: run() is the target query job, executed on BackgroundExecutor
 * from loadShareData and called directly from updateSelectedCount.
 */
public class ShareActivity extends BaseActivity implements Runnable {
    private ImageSelector selector;
    private LinearLayoutManager imageLayoutManager;
    private GridLayoutManager firstLayoutManager;
    private GridLayoutManager secondLayoutManager;
    private RecyclerView imageRecycler;
    private RecyclerView firstAppRecycler;
    private RecyclerView secondAppRecycler;
    private ImageAdapter imageAdapter;
    private AppAdapter firstAppAdapter;
    private AppAdapter secondAppAdapter;
    private List<ImageEntity> images;
    /**
     * Selection size last used to choose between ACTION_SEND and ACTION_SEND_MULTIPLE;
     * queryShareTargets and launchShare both read it, so it must be current before either runs.
     */
    private int selectedCount;
    private TextView selectedCountView;

    private void updateSelectedCount() {
        // Switching between one and several selected items changes the share intent, so the targets are reloaded.
        if ((selectedCount != 1 && selector.getSelected().size() == 1) || (selectedCount == 1 && selector.getSelected().size() != 1)) {
            // Updated before run() because queryShareTargets reads it to pick the action; going
            // from 2 selected to 1 sets it to 1 first, so the reload queries ACTION_SEND.
            selectedCount = selector.getSelected().size();
            // Called directly, so this query runs on the thread handling the click rather than on
            // the executor; the result is still applied through runOnUiThread.
            run();
        }
        selectedCount = selector.getSelected().size();
        selectedCountView.setText(getString(R.string.selected_count, selectedCount));
    }

    /**
     * Each grid's span count is set to its own item count so every target sits on one line;
     * Math.max keeps at least one span because GridLayoutManager rejects a span count below 1.
     */
    private void showShareTargets(ShareTargets targets) {
        if (targets.firstTargets != null) {
            firstLayoutManager.setSpanCount(Math.max(targets.firstTargets.size(), 1));
            firstAppAdapter.setResolveInfos(targets.firstTargets);
        }
        if (targets.secondTargets != null) {
            secondLayoutManager.setSpanCount(Math.max(targets.secondTargets.size(), 1));
            secondAppAdapter.setResolveInfos(targets.secondTargets);
        }
        // The image strip is built only on the first result; later reloads after a selection
        // change refresh only the two app rows.
        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter();
            imageRecycler.setAdapter(imageAdapter);
            // Posted so the strip has been laid out and getHeight is real. The item width is
            // estimated as height times the clamped ratio, and the offset centres the current
            // image: screen 1080, height 400, ratio 0.75 gives width 300 and offset (1080 - 300) /
            // 2 = 390. The strip becomes visible only after this scroll, since initViews left it
            // INVISIBLE.
            imageRecycler.post(new Runnable() {
                @Override
                public void run() {
                    ImageEntity entity = selector.getCurrentImage();
                    int itemWidth = (int) (imageRecycler.getHeight() * getClampedAspectRatio(entity));
                    imageLayoutManager.scrollToPositionWithOffset(images.indexOf(entity), (ScreenUtils.getScreenWidth(ShareActivity.this) - itemWidth) / 2);
                    imageRecycler.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Returns the whole list when it fits on one row (always in landscape). Otherwise spanCount is
     * how many 80dp cells fit across the screen. With fewer than two full rows of targets, the
     * first row takes exactly spanCount items; with more, it takes the larger half. On a 1080px
     * screen at density 3, 80dp is 240px and spanCount is 4: 6 targets give rows of 4 and 2, and 9
     * targets give 9 / 2 + 1 = 5 and 4.
     */
    private List<ResolveInfo> pickFirstRow(List<ResolveInfo> resolveInfos) {
        int size = resolveInfos == null ? 0 : resolveInfos.size();
        if (this.isFitOnScreen(size)) {
            return resolveInfos;
        }
        // Targets that do not fit on one row are split across two rows.
        List<ResolveInfo> firstRow = new ArrayList<>();
        int spanCount = ScreenUtils.getScreenWidth(this) / DensityUtils.dp2px(this, 80F);
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            if (size < spanCount * 2) {
                for (int i = 0; i < spanCount; ++i) {
                    firstRow.add(resolveInfos.get(i));
                }
            } else {
                int firstRowCount = size / 2 + size % 2;
                for (int i = 0; i < firstRowCount; ++i) {
                    firstRow.add(resolveInfos.get(i));
                }
            }
        }
        return firstRow;
    }

    /**
     * Takes every target from index firstTargets.size() on; when the first row already holds the
     * whole list this is empty, which clears the second grid.
     */
    private List<ResolveInfo> pickRemainingItems(List<ResolveInfo> allTargets, List<ResolveInfo> firstTargets) {
        List<ResolveInfo> secondRow = new ArrayList<>();
        for (int i = firstTargets.size(); i < allTargets.size(); ++i) {
            secondRow.add(allTargets.get(i));
        }
        return secondRow;
    }

    /**
     * Width-to-height ratio capped at 0.75. A missing entity or a zero dimension falls back to
     * 0.75, which also avoids dividing by zero. A 1920x1080 photo (1.78) becomes 0.75, while a
     * 1080x1920 photo keeps 0.5625.
     */
    private float getClampedAspectRatio(ImageEntity entity) {
        float ratio = (entity == null || entity.getHeight() == 0 || entity.getWidth() == 0)
                ? 0.75F
                : (float) entity.getWidth() / (float) entity.getHeight();
        return Math.min(ratio, 0.75F);
    }

    private List<ResolveInfo> queryShareTargets() {
        Intent intent = new Intent();
        if (selectedCount == 1) {
            intent.setAction(Intent.ACTION_SEND);
            if (!selector.getSelected().get(0).isImage()) {
                intent.setType("video/*");
            } else {
                intent.setType("image/*");
            }
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("image/*");
        }
        // Restricts matches to activities that declare the default category, as an implicit
        // startActivity would require.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Finishes at once when either stored object is missing. Both grids start with one span until
     * showShareTargets sets real counts. The query is started last, because its result is applied
     * to the adapters created here.
     */
    private void loadShareData() {
        images = (List<ImageEntity>) TempDataStore.get("share_data", false);
        selector = (ImageSelector) TempDataStore.get("share_selector", false);
        if (images == null || selector == null) {
            AndroidUtil.end(this);
            return;
        }
        selectedCount = selector.getSelected().size();
        selectedCountView.setText(getString(R.string.selected_count, selectedCount));
        firstLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        secondLayoutManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
        firstAppRecycler.setLayoutManager(firstLayoutManager);
        secondAppRecycler.setLayoutManager(secondLayoutManager);
        firstAppAdapter = new AppAdapter();
        secondAppAdapter = new AppAdapter();
        firstAppRecycler.setAdapter(firstAppAdapter);
        secondAppRecycler.setAdapter(secondAppAdapter);
        BackgroundExecutor.getInstance().execute(this);
    }

    /**
     * The image strip starts INVISIBLE and is shown by showShareTargets once it has been scrolled
     * to the current image.
     */
    private void initViews() {
        imageRecycler = findViewById(R.id.image_recyclerview);
        imageRecycler.setVisibility(View.INVISIBLE);
        imageLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageRecycler.setLayoutManager(imageLayoutManager);
        imageRecycler.addItemDecoration(new SpacingDecoration(4));
        firstAppRecycler = findViewById(R.id.app_recyclerview1);
        secondAppRecycler = findViewById(R.id.app_recyclerview2);
        selectedCountView = findViewById(R.id.select_count);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Landscape always counts as fitting, so it keeps a single row. In portrait each app needs
     * 80dp, and the row fits only when the total is strictly below the screen width.
     */
    private boolean isFitOnScreen(int appCount) {
        if (ScreenUtils.isLandscape(this)) {
            return true;
        }
        return appCount * DensityUtils.dp2px(this, 80F) < ScreenUtils.getScreenWidth(this);
    }

    /**
     * Refuses with a toast when more than 150 items are selected. Without a selector, a fresh one
     * over the same images is used. Starts with request code 6 so the caller is told when this
     * activity ends with RESULT_OK.
     */
    public static void start(BaseActivity activity, List<ImageEntity> images, ImageSelector selector) {
        if (selector == null) {
            selector = new ImageSelector();
            selector.setImages(images);
        }
        if (selector.getSelected().size() > 150) {
            ToastUtils.show(activity, R.string.share_max_count);
            return;
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        TempDataStore.put("share_data", images);
        TempDataStore.put("share_selector", selector);
        activity.startActivityForResult(intent, 6);
    }

    /**
     * Like start, but preselects entity when no selector is given, skips the 150-item limit and
     * expects no result.
     */
    public static void startWithEntity(BaseActivity activity, List<ImageEntity> images, ImageSelector selector, ImageEntity entity) {
        if (selector == null) {
            selector = new ImageSelector();
            selector.setImages(images);
            selector.setSelected(entity, true);
        }
        Intent intent = new Intent(activity, ShareActivity.class);
        TempDataStore.put("share_data", images);
        TempDataStore.put("share_selector", selector);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    /**
     * Every returning result, whatever its request code, sets RESULT_OK and closes this screen.
     * This includes the share target launched with 2018.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Queries and splits the targets off the UI thread, then applies them on it; targets is final
     * so the posted Runnable can capture it.
     */
    @Override
    public void run() {
        final List<ResolveInfo> shareTargets = queryShareTargets();
        final ShareTargets targets = new ShareTargets();
        targets.firstTargets = pickFirstRow(shareTargets);
        targets.secondTargets = pickRemainingItems(shareTargets, targets.firstTargets);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showShareTargets(targets);
            }
        });
    }

    /**
     * Views must be bound first, because loadShareData writes to selectedCountView and the
     * recyclers.
     */
    @Override
    protected void onContentReady(View content, Bundle savedInstanceState) {
        super.onContentReady(content, savedInstanceState);
        initViews();
        loadShareData();
    }

    /**
     * Holds the two rows handed from the worker thread to showShareTargets.
     */
    private static class ShareTargets {
        List<ResolveInfo> firstTargets;
        List<ResolveInfo> secondTargets;
    }

    /**
     * Lists every image passed in, not just the selected ones, so any item can be toggled.
     */
    private class ImageAdapter extends RecyclerAdapterBase {
        @Override
        protected int getDataCount() {
            return images == null ? 0 : images.size();
        }

        @Override
        public void bindItem(RecyclerAdapterBase.BaseHolder holder, int position, List<Object> payloads) {
            ((ImageHolder) holder).bind(images.get(position));
        }

        @Override
        public RecyclerAdapterBase.BaseHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(getLayoutInflater().inflate(R.layout.share_image_item, parent, false));
        }
    }

    private class ImageHolder extends RecyclerAdapterBase.BaseHolder implements View.OnClickListener {
        private ClickAnimImageView imageView;
        private final ColorImageView selectView;
        private final SquareFrameLayout squareLayout;
        private final ImageView videoIcon;
        private ImageEntity entity;

        ImageHolder(View itemView) {
            super(itemView);
            squareLayout = itemView.findViewById(R.id.square_layout);
            imageView = itemView.findViewById(R.id.item_image_view);
            selectView = itemView.findViewById(R.id.item_image_select);
            selectView.setSelectBackground(itemView.findViewById(R.id.item_image_select_bg));
            videoIcon = itemView.findViewById(R.id.video_icon);
            itemView.setOnClickListener(this);
        }

        /**
         * Sizes the square cell from the clamped aspect ratio, reads the selection state from the
         * shared selector, and shows the video badge for anything that is not an image.
         */
        void bind(ImageEntity image) {
            entity = image;
            squareLayout.setWhRatio(SquareSizing.of(1, getClampedAspectRatio(image)));
            boolean selected = selector.isSelected(entity);
            selectView.setSelected(selected);
            selectView.updateSelectBackground(selected);
            videoIcon.setVisibility(entity.isImage() ? View.GONE : View.VISIBLE);
            ImageLoadHelper.loadImage(ShareActivity.this, entity, imageView);
        }

        @Override
        public void onClick(View view) {
            imageView.playClickAnim();
            // The new state is the inverse of what the view shows. The selector is updated before
            // updateSelectedCount so that it counts the new size.
            boolean selected = !selectView.isSelected();
            selector.setSelected(entity, selected);
            selectView.setSelected(selected);
            selectView.updateSelectBackground(selected);
            updateSelectedCount();
        }
    }

    private class AppAdapter extends RecyclerView.Adapter<AppHolder> {
        private final PackageManager packageManager;
        /**
         * Replaced wholesale by setResolveInfos; getItemCount also tolerates null.
         */
        private List<ResolveInfo> resolveInfos = new ArrayList<>();

        AppAdapter() {
            packageManager = getPackageManager();
        }

        @Override
        public int getItemCount() {
            return resolveInfos != null ? resolveInfos.size() : 0;
        }

        /**
         * Icon and label are loaded from PackageManager on every bind, on the UI thread.
         */
        @Override
        public void onBindViewHolder(AppHolder holder, int position) {
            ResolveInfo info = resolveInfos.get(position);
            Drawable icon = info.loadIcon(packageManager);
            String label = info.loadLabel(packageManager).toString();
            ActivityInfo activityInfo = info.activityInfo;
            String packageName = activityInfo.packageName;
            String className = activityInfo.name;
            holder.bind(icon, label, packageName, className);
        }

        @Override
        public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AppHolder(getLayoutInflater().inflate(R.layout.item_share_app, parent, false));
        }

        public void setResolveInfos(List<ResolveInfo> resolveInfos) {
            this.resolveInfos = resolveInfos;
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps the package and class of the bound target so a tap can launch that exact activity.
     */
    private class AppHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView iconView;
        private final TextView labelView;
        private String packageName;
        private String className;

        AppHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.item_puzzle_popup_image);
            labelView = itemView.findViewById(R.id.item_puzzle_popup_name);
            itemView.setOnClickListener(this);
        }

        void bind(Drawable icon, String label, String packageName, String className) {
            iconView.setImageDrawable(icon);
            labelView.setText(label);
            this.packageName = packageName;
            this.className = className;
        }

        @Override
        public void onClick(View view) {
            // Rejects an empty selection and, like start, more than 150 items.
            if (selector.getSelected().isEmpty()) {
                ToastUtils.show(ShareActivity.this, R.string.selected_picture);
                return;
            }
            if (selector.getSelected().size() > 150) {
                ToastUtils.show(ShareActivity.this, R.string.share_max_count);
                return;
            }
            try {
                // Copied so the background job works on a snapshot, unaffected by toggles made
                // while it runs.
                final List<ImageEntity> selectedImages = new ArrayList<>(selector.getSelected());
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // URIs are built on the executor, and the launch is posted back to the UI
                        // thread.
                        final ArrayList<Uri> uris = ShareFileHelper.getShareUris(ShareActivity.this, selectedImages);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                launchShare(uris);
                            }
                        });
                    }
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * An explicit component opens the tapped app without a chooser. A single item sends
         * uris.get(0), so getShareUris must return at least one URI. Several items send the whole
         * ArrayList as the stream extra.
         */
        private void launchShare(ArrayList<Uri> uris) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            if (selectedCount == 1) {
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                if (!selector.getSelected().get(0).isImage()) {
                    intent.setType("video/*");
                } else {
                    intent.setType("image/*");
                }
            } else {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                intent.setType("image/*");
            }
            if (Build.VERSION.SDK_INT >= 24) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Returns to onActivityResult, which ends this screen whatever the result.
            startActivityForResult(intent, 2018);
        }
    }
}
