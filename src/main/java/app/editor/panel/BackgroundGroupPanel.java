/*
 * Shows a horizontal list of background groups. Entry 0 opens MoreActivity; the rest are either
 * groups parsed from stored JSON or three built-in placeholder groups. loadFolders rebuilds the
 * folders list from settings and refreshes the adapter, and downloadBackgrounds fetches data and
 * calls loadFolders again on the UI thread when it succeeds. A tap opens an ImageListPanel with
 * the group's image paths, shows a DownloadDialog, or fetches group data first. selectedIndex is
 * shared by the panel and every view holder and is drawn as a foreground outline.
 */
package app.editor.panel;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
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
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.dialog.DownloadDialog;
import app.doodle.FitFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundGroupPanel extends BasePanel {
    private PhotoEditorActivity activity;
    private FitFragment callback;
    private FitView fitView;
    private BackgroundTabsPanel tabsPanel;
    private PanelHost host;
    private List<GroupFolder> folders;
    private RecyclerView folderList;
    private GroupAdapter adapter;
    private DownloadBean downloadBean;
    /**
     * -1 outlines no entry, because updateSelection compares it with adapter positions, which
     * start at 0.
     */
    private int selectedIndex = -1;
    /**
     * Names of the built-in groups used when no group JSON is stored; each index i also becomes
     * that folder's download index and the second argument to ImageLoader.getGroupUri.
     */
    private int[] folderNameRes = new int[]{
            StringIds.background_group_first,
            StringIds.background_group_second,
            StringIds.background_group_third
    };

    public BackgroundGroupPanel(PhotoEditorActivity activity, FitFragment callback, FitView fitView, BackgroundTabsPanel tabsPanel, PanelHost host) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        this.fitView = fitView;
        this.tabsPanel = tabsPanel;
        this.host = host;
        initView();
    }

    /**
     * Compares each folder's display name with the localized category name for name. The first
     * match opens an ImageListPanel for that position and scrolls the list to it, then returns
     * true. It returns false when nothing matches.
     */
    private boolean openFolderNamed(String name) {
        for (GroupFolder folder : folders) {
            if (folder.getFolderName().equals(CategoryNames.getCategoryName(activity, name))) {
                int index = folders.indexOf(folder);
                new ImageListPanel(activity, fitView, tabsPanel, index, folders.get(index).getImagePaths(), folders.get(index).getFolderName()).attach(host);
                folderList.scrollToPosition(index);
                return true;
            }
        }
        return false;
    }

    /**
     * openAfter is passed through to DownloadManager.loadData. A failure shows a toast with the
     * int it receives. A success posts loadFolders to the UI thread, so the list and adapter are
     * changed there whatever thread the callback runs on.
     */
    private void downloadBackgrounds(boolean openAfter) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure(int progress) {
                ToastUtils.show(activity, progress);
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
        }, openAfter);
    }

    @Override
    public void attachView(ViewGroup parent) {
        super.attachView(parent);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Builds the horizontal list with 4dp edge spacing and fills it at once from stored data. It
     * then requests fresh data without opening anything; a successful fetch reloads the list
     * again.
     */
    public void initView() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.background_group_panel, null);
        int spacing = DensityUtils.dp2px(activity, 4.0f);
        folderList = rootView.findViewById(ViewIds.recycler_view);
        folderList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        folderList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, spacing, spacing));
        adapter = new GroupAdapter();
        folderList.setAdapter(adapter);
        // Runs after setAdapter because loadFolders ends with adapter.notifyDataSetChanged.
        loadFolders();
        downloadBackgrounds(false);
    }

    /**
     * Does nothing until the list exists. On a miss it reloads from settings and retries once, so
     * a group stored since the last load can still be found; a second miss is ignored.
     */
    public void selectFolder(String name) {
        if (folders != null && folderList != null) {
            if (!openFolderNamed(name)) {
                loadFolders();
                openFolderNamed(name);
            }
        }
    }

    /**
     * Replaces the whole list on each call. Position 0 is the "more" entry, so group i sits at
     * position i + 1; for example, group 0 is at position 1 with download index 0.
     */
    public void loadFolders() {
        folders = new ArrayList<>();
        GroupFolder normalFolder = new GroupFolder();
        normalFolder.setFolderName(activity.getResources().getString(StringIds.more));
        folders.add(normalFolder);
        String groupJson = SettingsManager.getInstance().getDataJson();
        // "0" means no group data is stored, so the built-in groups are shown
        if (!groupJson.equals("0")) {
            Gson gson = new Gson();
            // Kept in a field because DownloadDialog and onDownloadComplete look groups up by
            // index in getBackgrounds().
            downloadBean = gson.fromJson(groupJson, DownloadBean.class);
            List<DownloadBean.GroupBean> groupBeans = downloadBean.getBackgrounds();
            for (int i = 0; i < groupBeans.size(); i++) {
                DownloadBean.GroupBean group = groupBeans.get(i);
                String folderPath = DownloadPaths.groupDir + group.getGroup_name();
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(CategoryNames.getCategoryName(activity, group.getGroup_name()));
                // The cover is cached under the hash code of its URL. If that file exists it is
                // shown from disk. Otherwise the remote URL is shown while a download into the
                // same path starts, so a later load finds the file.
                String savedPath = DownloadPaths.bgCacheDir + group.getGroup_bg_url().hashCode();
                if (new File(savedPath).exists()) {
                    folder.setBgPath(savedPath);
                } else {
                    folder.setBgPath(DownloadPaths.baseUrl + group.getGroup_bg_url());
                    DownloadTask.download(DownloadPaths.baseUrl + group.getGroup_bg_url(), savedPath, true, null);
                }
                // If the group's images are reported present under folderPath, local paths are
                // used and no download marker is set. Otherwise the folder holds remote URLs, is
                // marked for download and keeps i so onClick can find the group in downloadBean.
                if (ImageListUtils.isDownloaded(group.getDataList(), folderPath)) {
                    folder.setImagePaths(ImageListUtils.getImagePaths(group.getDataList(), group.getGroup_name(), 0));
                    folder.setNeedDownload(false);
                } else {
                    List<String> imagePaths = new ArrayList<>();
                    for (DownloadBean.GroupBean.DataListBean item : group.getDataList()) {
                        imagePaths.add(DownloadPaths.baseUrl + item.getUrl());
                    }
                    folder.setImagePaths(imagePaths);
                    folder.setNeedDownload(true);
                    folder.setNeedDownloadIndex(i);
                }
                folders.add(folder);
            }
        } else {
            // No image paths are assigned here. In onClick, a null image list leads to
            // downloadBackgrounds(true) instead of the dialog.
            for (int i = 0; i < folderNameRes.length; i++) {
                GroupFolder folder = new GroupFolder();
                folder.setFolderName(activity.getResources().getString(folderNameRes[i]));
                folder.setBgPath(ImageLoader.getGroupUri(0, i));
                folder.setNeedDownload(true);
                folder.setNeedDownloadIndex(i);
                folders.add(folder);
            }
        }
        // A full refresh is used because the list object was replaced, not edited.
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebinds only the outline through a payload, so cover images are not reloaded; -1 clears
     * every outline.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.refreshSelection();
    }

    private class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int padding;
        /**
         * Both drawables are shared by all view holders.
         */
        private GradientDrawable normalBackground;
        private GradientDrawable selectedBackground;

        public GroupAdapter() {
            // 5dp, used as the corner radius of both drawables.
            padding = DensityUtils.dp2px(activity, 5.0f);
            normalBackground = new GradientDrawable();
            normalBackground.setColor(-12895429);
            normalBackground.setCornerRadius(padding);
            selectedBackground = new GradientDrawable();
            // A 2dp accent-colored stroke with no fill, set as the foreground so it draws over the
            // cover image.
            selectedBackground.setStroke(DensityUtils.dp2px(activity, 2.0f), androidx.core.content.ContextCompat.getColor(activity, ColorIds.accent));
            selectedBackground.setCornerRadius(padding);
        }

        private void refreshSelection() {
            // The non-empty payload sends every item through the three-argument bind, which only
            // calls updateSelection.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Returns 0 while folders is still null.
            return folders == null ? 0 : folders.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((GroupViewHolder) holder).bind(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // With an empty payload list, super performs a full bind through the two-argument
            // onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ((GroupViewHolder) holder).updateSelection(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.background_group_item, parent, false));
        }
    }

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frameLayout;
        private ImageView imageView;
        private ImageView downloadIcon;
        private TextView nameText;

        public GroupViewHolder(View view) {
            super(view);
            frameLayout = view.findViewById(ViewIds.item_frame);
            imageView = view.findViewById(ViewIds.item_image);
            downloadIcon = view.findViewById(ViewIds.download_icon);
            nameText = view.findViewById(ViewIds.item_name);
            view.setOnClickListener(this);
        }

        /**
         * Clears the background first because holders are recycled; only position 0 sets
         * normalBackground, and no other row may keep it.
         */
        public void bind(int position) {
            frameLayout.setBackground(null);
            nameText.setText(folders.get(position).getFolderName());
            downloadIcon.setVisibility(folders.get(position).isNeedDownload() ? View.VISIBLE : View.GONE);
            imageView.setTag(ViewIds.item_image, position);
            // Position 0 shows the centered "more" icon. Other positions stretch the cover from
            // bgPath, with bg_placeholder passed as the placeholder.
            if (position == 0) {
                frameLayout.setBackground(adapter.normalBackground);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.loadResourceWithTag(activity, DrawableIds.ic_more, imageView, ViewIds.item_image, position);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadUrlTransformTagged(activity, folders.get(position).getBgPath(), DrawableIds.bg_placeholder, 5, imageView, ViewIds.item_image, position);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            frameLayout.setForeground(selectedIndex == position ? adapter.selectedBackground : null);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The first entry opens MoreActivity instead of a group
            if (position == 0) {
                MoreActivity.open(callback, 0, 0, 23);
            } else if (folders.get(position).isNeedDownload()) {
                if (folders.get(position).getImagePaths() == null) {
                    downloadBackgrounds(true);
                    return;
                }
                new DownloadDialog(activity, 0, downloadBean, folders.get(position).getNeedDownloadIndex(), new DownloadDialog.DownloadDialogListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Rebuilds local image paths from downloadBean for this group, clears the
                        // flag and rebinds the row so the download icon disappears.
                        int groupIndex = folders.get(position).getNeedDownloadIndex();
                        List<String> imagePaths = ImageListUtils.getImagePaths(downloadBean.getBackgrounds().get(groupIndex).getDataList(), downloadBean.getBackgrounds().get(groupIndex).getGroup_name(), 0);
                        folders.get(position).setImagePaths(imagePaths);
                        folders.get(position).setNeedDownload(false);
                        adapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onOpenPanel() {
                        new ImageListPanel(activity, fitView, tabsPanel, position, folders.get(position).getImagePaths(), folders.get(position).getFolderName()).attach(host);
                    }
                }).show();
            } else {
                new ImageListPanel(activity, fitView, tabsPanel, position, folders.get(position).getImagePaths(), folders.get(position).getFolderName()).attach(host);
            }
        }
    }
}
