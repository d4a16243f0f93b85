/*
 * Shows a horizontal strip of background groups in the free-style editor and opens an image panel
 * for the group the user taps. loadFolders rebuilds the shared folders list from the JSON kept by
 * SettingsManager, or from three built-in group names when the stored value is "0". The adapter
 * reads that list on every bind. The constructor builds the view, fills the list from what is
 * stored, then asks DownloadManager for fresh data; on success the list is rebuilt on the UI
 * thread. A tap opens the more screen, starts a download, or opens a FreeStyleImagePanel, while
 * selectedIndex only decides which row gets the highlight stroke.
 */
package app.freestyle.panel;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.FreeStyleActivity;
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
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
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

public class BackgroundPanel2 extends BasePanel  {

    /**
     * 适配器
     */
    private FolderAdapter adapter;
    /**
     * RecyclerView
     */
    private RecyclerView folderList;
    /**
     * 选择的索引
     */
    private int selectedIndex = -1;
    /**
     * 文件列
     */
    private List<GroupFolder> folders;

    /**
     * String resources for the three built-in groups used when no download data is stored. The
     * position of each entry becomes that folder's needDownloadIndex and the second argument to
     * ImageLoader.getGroupUri.
     */
    private int[] groupNameIds = {
            StringIds.firstDefaultGroup,
            StringIds.secondDefaultGroup,
            StringIds.thirdDefaultGroup
    };

    /**
     * The most recently parsed download description. The download dialog and its completion
     * callback look up a group's images in it by needDownloadIndex. It stays null until
     * loadFolders finds stored JSON.
     */
    private DownloadBean downloadBean;

    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreeStyleTabPanel panelHost;
    private PanelContainer backgroundCallback;

    /**
     * The collaborators are stored before initView runs, because initView calls loadFolders, which
     * reads resources through activity.
     */
    public BackgroundPanel2(FreeStyleActivity activity, FreeStyleView freeStyleView, FreeStyleTabPanel panelHost, PanelContainer backgroundCallback) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.panelHost = panelHost;
        this.backgroundCallback = backgroundCallback;
        initView();
    }

    /**
     * Compares each folder's display name with the localized category name for tag. On the first
     * match it opens that folder's images in a FreeStyleImagePanel, scrolls the strip to it and
     * returns true. It returns false when nothing matches, so the caller can reload and try again.
     */
    private boolean selectFolderByName(String tag) {
        for (GroupFolder item : folders) {
            if (item.getFolderName().equals(CategoryNames.getCategoryName(activity, tag))) {
                int i = folders.indexOf(item);
                FreeStyleImagePanel imagePanel = new FreeStyleImagePanel(activity, freeStyleView, panelHost, i, folders.get(i).getImagePaths(),folders.get(i).getFolderName());
                imagePanel.show(backgroundCallback);
                folderList.scrollToPosition(i);
                return true;
            }
        }
        return false;
    }

    /**
     * 下载数据
     */
    private void fetchDownloadData(boolean showError) {
        // A failure only shows a toast. Success is posted to the UI thread because loadFolders
        // replaces the list and notifies the adapter.
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure(int errorMsgId) {
                ToastUtils.show(activity,errorMsgId);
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
        }, showError);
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
     * 初始化
     */
    public void initView() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.backgroundGroupPanel,null);
        int spacing = DensityUtils.dp2px(activity,4);
        folderList = rootView.findViewById(ViewIds.folderRecycler);
        folderList.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
        folderList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0,true,false,spacing,spacing));
        adapter = new FolderAdapter();
        folderList.setAdapter(adapter);
        // The adapter must already be set, because loadFolders ends with notifyDataSetChanged. The
        // strip is first filled from stored data, and the network refresh follows with showError
        // false.
        loadFolders();
        fetchDownloadData(false);
    }

    /**
     * Does nothing before the list and strip exist, or when the tag already matches a folder.
     * Otherwise it rebuilds the list from what is stored now and retries once; a second miss is
     * ignored.
     */
    public void searchFolder(String tag) {
        if (folders == null || folderList == null || selectFolderByName(tag)) {
            return;
        }
        loadFolders();
        selectFolderByName(tag);
    }

    /**
     * Always recreates the list with the more entry at position 0, which bind and onClick treat
     * specially, then appends one folder per background group. A group whose images are all on
     * disk gets local paths. Any other group gets remote URLs and a needDownloadIndex equal to its
     * index in getBackgrounds(), which is one less than its row. For example, the group at index 2
     * sits in row 3.
     */
    public void loadFolders() {
        String data;
        folders = new ArrayList<>();
        GroupFolder groupFolder = new GroupFolder();
        groupFolder.setFolderName(activity.getResources().getString(StringIds.more));
        folders.add(groupFolder);
        data = SettingsManager.getInstance().getDataJson();
        // When the stored value is "0", the three built-in groups are listed and no JSON is
        // parsed.
        if (!data.equals("0")) {
            Gson gson = new Gson();
            downloadBean = gson.fromJson(data,DownloadBean.class);
            List<DownloadBean.GroupBean> groupss = downloadBean.getBackgrounds();
            for (int i = 0; i < groupss.size(); i++) {
                DownloadBean.GroupBean groupBean = groupss.get(i);
                String path = DownloadPaths.groupDir + groupBean.getGroup_name();
                GroupFolder g = new GroupFolder();
                g.setFolderName(CategoryNames.getCategoryName(activity, groupBean.getGroup_name()));
                // The thumbnail cache file is named by the hash code of the background URL. If
                // that file is missing, the row shows the remote URL and a download into that file
                // starts, so a later load can use the local copy.
                String bg_path = DownloadPaths.bgCacheDir + groupBean.getGroup_bg_url().hashCode();
                File bgFile = new File(bg_path);
                if (bgFile.exists()) {
                    g.setBgPath(bg_path);
                } else {
                    g.setBgPath(DownloadPaths.baseUrl + groupBean.getGroup_bg_url());
                    DownloadTask.download(DownloadPaths.baseUrl + groupBean.getGroup_bg_url(), bg_path, true, null);
                }
                if (ImageListUtils.isDownloaded(groupBean.getDataList(), path)) {
                    g.setImagePaths(ImageListUtils.getImagePaths(groupBean.getDataList(), groupBean.getGroup_name(), 0));
                    g.setNeedDownload(false);
                } else {
                    List<String> paths = new ArrayList<>();
                    for (DownloadBean.GroupBean.DataListBean bean : groupBean.getDataList()) {
                        paths.add(DownloadPaths.baseUrl + bean.getUrl());
                    }
                    g.setImagePaths(paths);
                    g.setNeedDownload(true);
                    g.setNeedDownloadIndex(i);
                }
                folders.add(g);
            }
        } else {
            // These folders get no image paths. Tapping one therefore makes onClick call
            // fetchDownloadData(true) instead of opening the download dialog.
            for (int i = 0; i < groupNameIds.length; i++) {
                GroupFolder g = new GroupFolder();
                g.setFolderName(activity.getResources().getString(groupNameIds[i]));
                g.setBgPath(ImageLoader.getGroupUri(0,i));
                g.setNeedDownload(true);
                g.setNeedDownloadIndex(i);
                folders.add(g);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the row that gets the stroke and refreshes every row with a payload, so only the
     * stroke is redrawn. Passing -1 leaves no row highlighted.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        adapter.refreshSelection();
    }

    /**
     * Row holder that also handles its own clicks. It reads the row's position at click time
     * through getAdapterPosition.
     */
    private class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView imageView;
        private ImageView badgeView;
        private TextView titleView;



        public FolderHolder(View v) {
            super(v);
            container =(FrameLayout) v.findViewById(ViewIds.folderContainer);
            imageView = v.findViewById(ViewIds.folderImage);
            badgeView = (ImageView)v.findViewById(ViewIds.downloadBadge);
            titleView = (TextView)v.findViewById(ViewIds.folderName);
            v.setOnClickListener(this);
        }

        /**
         * 绑定
         */
        public void bind(final int index) {
            // The background is reset first because a recycled holder may last have shown the more
            // entry, the only row that gets the dark rounded background.
            container.setBackground(null);
            titleView.setText(folders.get(index).getFolderName());
            if (folders.get(index).isNeedDownload()) {
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.GONE);
            }
            // The image view is tagged with its row index under the folderImage key. The tagged
            // loader calls below receive the same key and index.
            imageView.setTag(ViewIds.folderImage, index);
            if (index == 0) {
                container.setBackground(adapter.selectedBackground);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.loadResourceWithTag(activity,DrawableIds.moreIcon,imageView,ViewIds.folderImage,index);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageLoader.loadUrlTransformTagged(activity,folders.get(index).getBgPath(),DrawableIds.loadingPlaceholder,5,imageView,ViewIds.folderImage,index);
            }
            updateSelection(index);
        }

        /**
         * 更新选择
         */
        public void updateSelection(int index) {
            // Compared against the panel's selectedIndex, so no row matches while it is -1.
            container.setForeground(selectedIndex == index ? adapter.selectedStroke : null);
        }

        @Override
        public void onClick(View view) {
            // Position 0 is the more entry. A row that still needs downloading either refetches
            // the data, when it has no image paths (the built-in groups), or shows DownloadDialog.
            // A row that is already downloaded opens its images directly.
            final int position = getAdapterPosition();
            if (position == 0) {
                MoreActivity.openActivity(activity,0,2,23);
            } else if (folders.get(position).isNeedDownload()) {
                if (folders.get(position).getImagePaths() == null) {
                    fetchDownloadData(true);
                } else {
                    new DownloadDialog(activity, 0, downloadBean,folders.get(position).getNeedDownloadIndex(), new DownloadDialog.DownloadDialogListener() {
                        @Override
                        public void onDownloadComplete() {
                            // needDownloadIndex indexes downloadBean.getBackgrounds(), not
                            // folders, so the stored index picks the group, not the row position.
                            // Once the local paths are set, the row is rebound without its badge.
                            int needDownloadIndex = folders.get(position).getNeedDownloadIndex();
                            List<String> list = ImageListUtils.getImagePaths(downloadBean.getBackgrounds().get(needDownloadIndex).getDataList(),downloadBean.getBackgrounds().get(needDownloadIndex).getGroup_name(),0);
                            folders.get(position).setImagePaths(list);
                            folders.get(position).setNeedDownload(false);
                            adapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onOpenPanel() {
                            FreeStyleImagePanel freeStyleImagePanel = new FreeStyleImagePanel(activity, freeStyleView, panelHost, position, folders.get(position).getImagePaths(),folders.get(position).getFolderName());
                            freeStyleImagePanel.show(backgroundCallback);
                        }
                    }).show();
                }
            } else {
                FreeStyleImagePanel freeStyleImagePanel = new FreeStyleImagePanel(activity, freeStyleView, panelHost, position, folders.get(position).getImagePaths(),folders.get(position).getFolderName());
                freeStyleImagePanel.show(backgroundCallback);
            }
        }
    }

    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * A 5 dp radius converted to pixels, shared by the more entry's background and the
         * selection stroke.
         */
        private int cornerRadius = DensityUtils.dp2px(activity,5);
        private GradientDrawable selectedBackground = new GradientDrawable();
        private GradientDrawable selectedStroke;

        /**
         * selectedBackground fills the more entry's row. selectedStroke is a 2 dp outline in the
         * selectionStroke colour, used as the foreground of the selected row.
         */
        public FolderAdapter() {
            selectedBackground.setColor(0xff3b3b3b);
            selectedBackground.setCornerRadius(cornerRadius);
            selectedStroke = new GradientDrawable();
            selectedStroke.setStroke(DensityUtils.dp2px(activity,2),ContextCompat.getColor(activity, ColorIds.selectionStroke));
            selectedStroke.setCornerRadius(cornerRadius);
        }

        private void refreshSelection() {
            // The non-empty "check" payload makes onBindViewHolder update only the stroke and skip
            // the full rebind.
            notifyItemRangeChanged(0,getItemCount(),"check");
        }


        @Override
        public int getItemCount() {
            // There are zero rows until loadFolders has created the list.
            return folders == null ? 0 : folders.size();
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((FolderHolder)holder).bind(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind. The super call goes to the two-argument
            // onBindViewHolder, which runs bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                ((FolderHolder) holder).updateSelection(position);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The row is inflated with the RecyclerView as parent but not attached to it, because
            // RecyclerView attaches rows itself.
            return new FolderHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.backgroundGroupItem,viewGroup, false));
        }


    }

}
