/*
 * Shows a horizontal strip of background groups for the collage editor and opens the chosen
 * group's image list. loadFolders rebuilds the folder list from the stored download JSON, or from
 * built-in titles when that value is "0", and always puts a "more" entry first. BackgroundAdapter
 * and BackgroundHolder render that list and route taps. Groups whose images are not on disk show a
 * download icon; tapping one either fetches the catalogue again through DownloadManager or opens a
 * DownloadDialog. selectedIndex is read by every holder and set from outside through
 * setSelectedIndex, where -1 highlights nothing.
 */
package app.collage.background;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.CategoryNames;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import app.dialog.DownloadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundPanel extends BasePanel {
    private GridCollageActivity activity;
    private RecyclerView recyclerView;
    private BackgroundAdapter adapter;
    private List<GroupFolder> folders;
    private DownloadBean downloadBean;
    /**
     * Strip position that gets the selection frame; -1 matches no position, so no tile is framed.
     */
    private int selectedIndex = -1;
    private CollagePanel parentPanel;
    private PanelHost listener;
    private JigsawModelLayout jigsawLayout;
    /**
     * Title strings for the fallback groups built when no download data is stored; the array
     * length sets how many such groups appear.
     */
    private int[] titleResIds = new int[] {StringIds.firstDefaultGroup, StringIds.secondDefaultGroup, StringIds.thirdDefaultGroup};

    /**
     * Builds the views and starts an unforced catalogue load at once, so the adapter has a folder
     * list as soon as the panel exists.
     */
    public BackgroundPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout, CollagePanel parentPanel, PanelHost listener) {
        super(activity);
        this.activity = activity;
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        this.parentPanel = parentPanel;
        this.listener = listener;
        initViews();
    }

    /**
     * Finds the folder whose display name equals the localized name of folderName, opens its
     * ImageListPanel and scrolls the strip to it. Returns false with no side effects when nothing
     * matches, so the caller can reload and try again.
     */
    private boolean openFolder(String folderName) {
        for (GroupFolder folder : folders) {
            if (folder.getFolderName().equals(CategoryNames.getCategoryName(activity, folderName))) {
                int index = folders.indexOf(folder);
                // The list index is also the tile's strip position, so it is what the image list
                // panel receives as its position.
                ImageListPanel imageListPanel = new ImageListPanel(activity, jigsawLayout, parentPanel, index, folders.get(index).getImagePaths(), folders.get(index).getFolderName());
                imageListPanel.show(listener);
                recyclerView.scrollToPosition(index);
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the catalogue through DownloadManager, passing selectable through unchanged. A
     * failure shows the given message as a toast. On success the rebuild is posted to the UI
     * thread, because loadFolders replaces the list and notifies the adapter.
     */
    private void loadDownloads(boolean selectable) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure(int messageId) {
                ToastUtils.show(activity, messageId);
            }

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFolders();
                    }
                });
            }
        }, selectable);
    }

    @Override
    public void attachView(ViewGroup viewGroup) {
        super.attachView(viewGroup);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Inflates the panel and sets up a horizontal list. It fills the list twice: first at once
     * from whatever data is stored, then again when the catalogue load succeeds.
     */
    public void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.backgroundPanel, null);
        // 4dp converted to pixels and used for both edge gaps of the decoration.
        int size = DensityUtils.dp2px(activity, 4.0f);
        recyclerView = rootView.findViewById(ViewIds.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, size, size));
        adapter = new BackgroundAdapter();
        recyclerView.setAdapter(adapter);
        // The adapter must already be set, because loadFolders calls notifyDataSetChanged on it.
        loadFolders();
        loadDownloads(false);
    }

    /**
     * Does nothing until both the folder list and the recycler exist. If the first search misses,
     * the list is rebuilt from stored data and searched once more; a second miss is ignored
     * silently.
     */
    public void showFolder(String folderName) {
        if (folders != null && recyclerView != null && !openFolder(folderName)) {
            loadFolders();
            openFolder(folderName);
        }
    }

    /**
     * Replaces the list instead of editing it, so every position is computed again. Entry 0 is
     * always the "more" item. The rest follow the stored backgrounds in order, or come from
     * titleResIds when no catalogue is stored.
     */
    public void loadFolders() {
        folders = new ArrayList<>();
        GroupFolder groupFolder = new GroupFolder();
        groupFolder.setFolderName(activity.getResources().getString(StringIds.moreGroup));
        folders.add(groupFolder);
        String json = SettingsManager.getInstance().getDataJson();
        // Any stored value other than "0" is parsed as a DownloadBean; "0" selects the built-in
        // fallback groups below.
        if (!json.equals("0")) {
            Gson gson = new Gson();
            downloadBean = gson.fromJson(json, DownloadBean.class);
            List<DownloadBean.GroupBean> backgrounds = downloadBean.getBackgrounds();
            for (int i = 0; i < backgrounds.size(); i++) {
                DownloadBean.GroupBean background = backgrounds.get(i);
                // Local directory for this group's images, used below to check whether the group
                // is already downloaded.
                String name2 = DownloadPaths.groupDir + background.getGroup_name();
                GroupFolder folder2 = new GroupFolder();
                folder2.setFolderName(CategoryNames.getCategoryName(activity, background.getGroup_name()));

                // Use the cached cover if present, otherwise show the remote one and cache it
                String path = DownloadPaths.bgCacheDir + background.getGroup_bg_url().hashCode();
                // The cache file is named by the hash code of the relative cover URL, so groups
                // that share a cover URL share one cached file.
                File file = new File(path);
                if (file.exists()) {
                    folder2.setBgPath(path);
                } else {
                    folder2.setBgPath(DownloadPaths.baseUrl + background.getGroup_bg_url());
                    // This pass keeps the remote URL as the cover; the cached file is only picked
                    // up by a later rebuild once it exists.
                    DownloadTask.download(DownloadPaths.baseUrl + background.getGroup_bg_url(), path, true, null);
                }
                // Downloaded groups get local image paths. The others get full remote URLs and
                // remember their index in the backgrounds list, so the download dialog can find
                // the group.
                if (ImageListUtils.isDownloaded(background.getDataList(), name2)) {
                    folder2.setImagePaths(ImageListUtils.getImagePaths(background.getDataList(), background.getGroup_name(), 0));
                    folder2.setNeedDownload(false);
                } else {
                    List<String> needDownloadImagePaths = new ArrayList<>();
                    List<DownloadBean.GroupBean.DataListBean> dataList = background.getDataList();
                    for (DownloadBean.GroupBean.DataListBean dataListBean : dataList) {
                        needDownloadImagePaths.add(DownloadPaths.baseUrl + dataListBean.getUrl());
                    }
                    folder2.setImagePaths(needDownloadImagePaths);
                    folder2.setNeedDownload(true);
                    // i indexes backgrounds, which runs one behind the strip because of the "more"
                    // entry: the group at backgrounds index 2 sits at strip position 3.
                    folder2.setNeedDownloadIndex(i);
                }
                folders.add(folder2);
            }
        } else {
            // Fallback groups get no image paths; those null paths make a tap fetch the catalogue
            // instead of opening a download dialog.
            for (int i = 0; i < titleResIds.length; i++) {
                GroupFolder folder2 = new GroupFolder();
                folder2.setFolderName(activity.getResources().getString(titleResIds[i]));
                folder2.setBgPath(ImageLoader.getGroupUri(0, i));
                folder2.setNeedDownload(true);
                folder2.setNeedDownloadIndex(i);
                folders.add(folder2);
            }

        }
        // Full refresh, because the list object and every position may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the framed position and repaints only the selection frames through the payload path;
     * pass -1 to clear it.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        adapter.notifyChecked();
    }

    /**
     * One group tile. It reads folders and selectedIndex from the enclosing panel when it binds
     * and when it is tapped, so it follows the current list.
     */
    private class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frame;
        private ImageView imageView;
        private ImageView imgNeedDownload;
        private TextView titleText;

        public BackgroundHolder(View view) {
            super(view);
            frame = view.findViewById(ViewIds.itemFrame);
            imageView = view.findViewById(ViewIds.itemImage);
            imgNeedDownload = view.findViewById(ViewIds.downloadIcon);
            titleText = view.findViewById(ViewIds.itemTitle);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Cleared first because a recycled holder may still carry the dark background that
            // only position 0 uses.
            frame.setBackground(null);
            this.titleText.setText(folders.get(position).getFolderName());
            imgNeedDownload.setVisibility(folders.get(position).isNeedDownload() ? View.VISIBLE : View.GONE);
            // Tags the view with its position under the same key that the loader calls below
            // receive.
            imageView.setTag(ViewIds.itemImage, position);
            if (position == 0) {
                frame.setBackground(adapter.normalDrawable);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.loadResourceWithTag(activity, DrawableIds.moreIcon, imageView, ViewIds.itemImage, position);
            } else {
                // Group covers stretch to fill the tile; the cover path is either a local cache
                // file or a remote URL.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadUrlTransformTagged(activity, folders.get(position).getBgPath(), DrawableIds.imagePlaceholder, 5, imageView, ViewIds.itemImage, position);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            frame.setForeground(selectedIndex == position ? adapter.selectedDrawable : null);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the tile's current position, which indexes straight into
            // folders.
            int position = getAdapterPosition();
            // The first entry opens the "more" screen
            if (position == 0) {
                MoreActivity.openActivity(activity, 0, 1, 23);
            } else if (folders.get(position).isNeedDownload()) {
                // Null paths mean a fallback group with no catalogue, so the catalogue is fetched
                // again with selectable set. Otherwise the dialog downloads the group by its index
                // in the backgrounds list.
                if (folders.get(position).getImagePaths() == null) {
                    loadDownloads(true);
                } else {
                    new DownloadDialog(activity, 0, downloadBean, folders.get(position).getNeedDownloadIndex(), new DownloadDialog.DownloadDialogListener() {
                        @Override
                        public void onDownloadComplete() {
                            // Builds local paths from this group's catalogue entry, clears the
                            // download flag and redraws only this tile. position was captured at
                            // tap time and is used as it is.
                            int index = folders.get(position).getNeedDownloadIndex();
                            List<String> imagePaths = ImageListUtils.getImagePaths(downloadBean.getBackgrounds().get(index).getDataList(), downloadBean.getBackgrounds().get(index).getGroup_name(), 0);
                            folders.get(position).setImagePaths(imagePaths);
                            folders.get(position).setNeedDownload(false);
                            adapter.notifyItemChanged(position);

                        }

                        @Override
                        public void onOpenPanel() {
                            ImageListPanel imageListPanel = new ImageListPanel(activity, jigsawLayout, parentPanel, position, folders.get(position).getImagePaths(), folders.get(position).getFolderName());
                            imageListPanel.show(listener);
                        }
                    }).show();
                }
            } else {
                // Groups that are already downloaded open straight into their image list.
                ImageListPanel imageListPanel = new ImageListPanel(activity, jigsawLayout, parentPanel, position, folders.get(position).getImagePaths(), folders.get(position).getFolderName());
                imageListPanel.show(listener);
            }
        }
    }

    /**
     * Adapter over folders. It also owns two drawables that every holder shares: a filled rounded
     * background for the "more" tile and an outline drawn as the foreground of the selected tile.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 5dp in pixels; both drawables use it as their corner radius.
         */
        private int cornerRadius = DensityUtils.dp2px(activity, 5.0f);
        private GradientDrawable normalDrawable = new GradientDrawable();
        private GradientDrawable selectedDrawable;

        public BackgroundAdapter() {
            normalDrawable.setColor(0xFF3B3B3B);
            normalDrawable.setCornerRadius(cornerRadius);
            selectedDrawable = new GradientDrawable();
            // 2dp border in the selection colour with no fill, so the tile image stays visible
            // under it.
            selectedDrawable.setStroke(DensityUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorIds.selectedBorder));
            selectedDrawable.setCornerRadius(cornerRadius);
        }

        private void notifyChecked() {
            // Marks every item as changed with a non-empty payload, so the payload bind updates
            // only the frame and does not reload images.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Zero items until loadFolders has run.
            return folders == null ? 0 : folders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ((BackgroundHolder) viewHolder).bind(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
            // A payload only refreshes the selection frame
            if (payloads.isEmpty()) {
                // With no payload, the base implementation falls through to the two-argument
                // onBindViewHolder for a full bind.
                super.onBindViewHolder(viewHolder, position, payloads);
            } else {
                ((BackgroundHolder) viewHolder).updateSelection(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the item view itself.
            return new BackgroundHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.backgroundItem, viewGroup, false));
        }
    }
}
