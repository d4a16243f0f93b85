/*
 * Drives a horizontal strip of background choices and applies the user's pick to the shared
 * FitController. buildFolders fills one list: seven fixed entries, then either groups parsed from
 * saved JSON or three placeholder groups, and the inner adapter shows it with two holder kinds.
 * Positions 0–2 use the built-in holder and positions 3–6 have fixed meanings in the image-folder
 * holder; both holders branch on these numbers for binding and taps. Remote data is fetched
 * through DownloadManager, and a successful load rebuilds the list on the UI thread. selectedIndex
 * is shared state: every holder compares it with its own position to draw the highlight, and
 * setSelectedIndex changes it.
 */
package app.solnoro.panel;

import android.graphics.Bitmap;
import android.graphics.Color;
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

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.entity.GroupFolder;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.CategoryNames;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import com.lb.library.ToastUtils;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.dialog.DownloadDialog;
import app.texture.EffectTransform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BackgroundFolderPanel implements View.OnClickListener {
    private SolnoRoActivity activity;
    private FitOverlayController listener;
    private RecyclerView recyclerView;
    private FolderAdapter adapter;
    private FitController solnoRoView;
    private DownloadBean downloadBean;
    /**
     * String resource ids for the three placeholder groups used when no saved JSON exists; each
     * index i also becomes that group's download index and thumbnail slot.
     */
    private int[] builtinFolderNames = new int[]{StringIds.backgroundGroupFirst, StringIds.backgroundGroupSecond, StringIds.backgroundGroupThird};
    /**
     * Created on the first buildFolders call and afterwards only cleared and refilled, so the
     * adapter and holders always read the same list instance; list order defines adapter
     * positions.
     */
    private List<GroupFolder> folders;
    /**
     * Position of the highlighted entry; starts at 3, the white entry, and changes only through
     * setSelectedIndex, which also rebinds the rows.
     */
    private int selectedIndex;
    /**
     * Created on the first tap of position 1 while it is already selected, then reused for later
     * taps.
     */
    private SolnoRoImagePanel popupMenu;

    public BackgroundFolderPanel(SolnoRoActivity activity, FitController solnoRoView, FitOverlayController listener) {
        this.activity = activity;
        this.solnoRoView = solnoRoView;
        this.listener = listener;
        int dp = DensityUtils.dp2px(activity, 4.0F);
        recyclerView = activity.findViewById(ViewIds.backgroundList);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, dp, dp));
        adapter = new FolderAdapter();
        recyclerView.setAdapter(adapter);
        buildFolders();

        // Runs after the first buildFolders so the strip shows cached data at once; if the load
        // succeeds, the list is rebuilt a second time with the new data.
        loadDownloadData(false);
        selectedIndex = 3;
    }


    /**
     * Maps the raw group name through CategoryNames before comparing, because buildFolders stores
     * display names produced by the same call. Returns false when nothing matches or the match has
     * no image paths; otherwise opens the image-list panel for that position and scrolls the strip
     * to it.
     */
    private boolean selectFolder(String name) {
        for (GroupFolder folder : folders) {
            if (folder.getFolderName().equals(CategoryNames.getCategoryName(activity, name))) {
                int position = folders.indexOf(folder);
                // Placeholder groups from the no-JSON branch of buildFolders never get image
                // paths, so a match on them reports failure here.
                if (folders.get(position).getImagePaths() == null) {
                    return false;
                }
                new SolnoRoImageListPanel(activity, solnoRoView, this, position, folders.get(position).getImagePaths(), folders.get(position).getFolderName()).show(listener, null);
                recyclerView.scrollToPosition(position);
                return true;
            }
        }
        return false;
    }

    /**
     * The auto flag is passed unchanged to DownloadManager.loadData. A successful load is posted
     * to the UI thread before rebuilding, because buildFolders notifies the adapter.
     */
    private void loadDownloadData(boolean auto) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildFolders();
                    }
                });
            }

            @Override
            public void onFailure(int messageId) {
                ToastUtils.show(activity, messageId);
            }
        }, auto);
    }

    public void showPopupText(String groupName) {
        // popupMenu is assigned only in the built-in holder's click handler, on a tap of position
        // 1 while it is already selected.
        popupMenu.loadImage(groupName);
    }

    public void setBackgroundImage(String data) {
        // The Glide target receives the decoded bitmap asynchronously; only then is the view
        // enabled, given the image and its source path, reset to progress 50 and the activity
        // asked to refresh.
        ImageLoader.loadImageToTarget(activity, new EffectTransform(0), data, new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                solnoRoView.setEnabled(true);
                solnoRoView.setImage(resource);
                solnoRoView.setPath(data);
                solnoRoView.setProgress(50);
                activity.refreshBackground();
            }
        });
        // The selection moves to the gallery entry at once, before the image load above finishes.
        setSelectedIndex(2);
    }

    public void selectFolderByName(String folderName) {
        if (folders != null && recyclerView != null) {
            // If the first lookup fails, the list is rebuilt from the current saved JSON and the
            // lookup is tried once more, so a group added to that JSON since the last build can
            // still be found.
            if (!selectFolder(folderName)) {
                buildFolders();
                selectFolder(folderName);
            }
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinds with a payload, so each row only updates its highlight and check icon instead of
        // reloading its thumbnail.
        adapter.refreshChecks();
    }

    @Override
    public void onClick(View v) {
    }

    public void buildFolders() {
        if (folders == null) {
            folders = new ArrayList();
        } else {
            folders.clear();
        }
        List<String> data;
        // Order matters: positions 0–2 become built-in tiles, positions 3–6 the fixed white,
        // black, color and pattern tiles, and downloaded groups start at position 7.
        GroupFolder folder = new GroupFolder();
        folder.setFolderName(activity.getResources().getString(StringIds.backgroundMore));
        folders.add(folder);
        GroupFolder solidFolder = new GroupFolder();
        solidFolder.setFolderName(activity.getResources().getString(StringIds.backgroundOriginal));
        folders.add(solidFolder);
        GroupFolder addImageFolder = new GroupFolder();
        addImageFolder.setFolderName(activity.getResources().getString(StringIds.backgroundGallery));
        folders.add(addImageFolder);
        GroupFolder cutoutFolder = new GroupFolder();
        cutoutFolder.setFolderName(activity.getResources().getString(StringIds.backgroundWhite));
        folders.add(cutoutFolder);
        GroupFolder stickerFolder = new GroupFolder();
        stickerFolder.setFolderName(activity.getResources().getString(StringIds.backgroundBlack));
        folders.add(stickerFolder);
        GroupFolder textureFolder = new GroupFolder();
        textureFolder.setFolderName(activity.getResources().getString(StringIds.backgroundColor));
        folders.add(textureFolder);
        GroupFolder effectFolder = new GroupFolder();
        effectFolder.setFolderName(activity.getResources().getString(StringIds.backgroundPattern));
        folders.add(effectFolder);
        GroupFolder folder2;
        GroupFolder groupFolder;
        String json = SettingsManager.getInstance().getDataJson();
        // A stored value of "0" means there is no saved data. Otherwise the JSON is parsed and
        // kept in downloadBean, which the download dialog and its completion callback read later.
        if (!json.equals("0")) {
            Gson gson = new Gson();
            downloadBean = gson.fromJson(json, DownloadBean.class);
            List<DownloadBean.GroupBean> dataList = downloadBean.getBackgrounds();
            for (int i = 0; i < dataList.size(); i++) {
                DownloadBean.GroupBean groupBean = dataList.get(i);
                // Local directory for this group; it is used to test whether every image in the
                // group is already on disk.
                String path = DownloadPaths.groupDir + groupBean.getGroup_name();
                folder2 = new GroupFolder();
                folder2.setFolderName(CategoryNames.getCategoryName(activity, groupBean.getGroup_name()));

                // The group thumbnail is cached under the hash code of its relative URL. A cached
                // file is used directly; otherwise the tile shows the remote URL and a download to
                // the cache path is started, so later builds can find the file.
                String file = DownloadPaths.bgCacheDir + groupBean.getGroup_bg_url().hashCode();
                if (new File(file).exists()) {
                    folder2.setBgPath(file);
                } else {
                    folder2.setBgPath(DownloadPaths.baseUrl + groupBean.getGroup_bg_url());
                    DownloadTask.download(DownloadPaths.baseUrl + groupBean.getGroup_bg_url(), file, true, null);
                }
                // Fully downloaded groups get local image paths and no download badge. Other
                // groups get remote URLs and keep i, their index in getBackgrounds rather than
                // their folder position (which is 7 + i), so the dialog and onDownloadComplete can
                // find the same group.
                if (ImageListUtils.isDownloaded(groupBean.getDataList(), path)) {
                    folder2.setImagePaths(ImageListUtils.getImagePaths(groupBean.getDataList(), groupBean.getGroup_name(), 0));
                    folder2.setNeedDownload(false);
                } else {
                    data = new ArrayList();
                    for (DownloadBean.GroupBean.DataListBean dataBean : groupBean.getDataList()) {
                        data.add(DownloadPaths.baseUrl + dataBean.getUrl());
                    }
                    folder2.setImagePaths(data);
                    folder2.setNeedDownload(true);
                    folder2.setNeedDownloadIndex(i);
                }
                folders.add(folder2);
            }
        } else {
            // Placeholder groups are badged for download but get no image paths; tapping one
            // triggers a data load instead of the download dialog.
            for (int i = 0; i < builtinFolderNames.length; i++) {
                groupFolder = new GroupFolder();
                groupFolder.setFolderName(activity.getResources().getString(builtinFolderNames[i]));
                groupFolder.setBgPath(ImageLoader.getGroupUri(0, i));
                groupFolder.setNeedDownload(true);
                groupFolder.setNeedDownloadIndex(i);
                folders.add(groupFolder);
            }
        }
        // A full refresh is used because the whole list was replaced in place.
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds three rounded drawables that share a 5dp radius: a solid fill used behind built-in
     * tiles, and a stroked outline set as the foreground of whichever tile is selected.
     */
    private class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private GradientDrawable selectedBackground;
        private GradientDrawable normalBackground;
        private GradientDrawable highlightBackground;
        private int padding = DensityUtils.dp2px(activity, 5.0F);

        public FolderAdapter() {
            selectedBackground = new GradientDrawable();
            selectedBackground.setColor(-12895429);
            selectedBackground.setCornerRadius((float) padding);
            normalBackground = new GradientDrawable();
            normalBackground.setColor(-1);
            normalBackground.setCornerRadius((float) padding);
            highlightBackground = new GradientDrawable();
            highlightBackground.setStroke(DensityUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorIds.selectedBorder));
            highlightBackground.setCornerRadius((float) padding);
        }

        private void refreshChecks() {
            // The "check" payload is never inspected; any non-empty payload list sends the rebind
            // to updateSelection.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return folders == null ? 0 : folders.size();
        }

        // The first three positions are built-in entries, the rest are background folders
        @Override
        public int getItemViewType(int position) {
            return position <= 2 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((BuiltinFolderHolder) holder).bindBuiltin(position);
            } else {
                ((ImageFolderHolder) holder).bindFolder(position);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                // An empty payload list means a full bind; the base class forwards it to the
                // two-argument onBindViewHolder.
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            if (getItemViewType(position) == 0) {
                ((BuiltinFolderHolder) holder).updateSelection(position);
            } else {
                ((ImageFolderHolder) holder).updateSelection(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new BuiltinFolderHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.itemBackgroundBuiltin, parent, false));
            }
            return new ImageFolderHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.itemBackgroundFolder, parent, false));
        }
    }

    /**
     * Holder for positions 3 and up. checkView here is the download badge, shown while the folder
     * still needs downloading.
     */
    private class ImageFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView thumbView;
        private ImageView checkView;
        private TextView titleView;

        public ImageFolderHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.itemContainer);
            thumbView = itemView.findViewById(ViewIds.itemThumb);
            checkView = itemView.findViewById(ViewIds.itemDownload);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            itemView.setOnClickListener(this);
        }

        public void bindFolder(int position) {
            // Image-folder tiles have no background fill; only the selection foreground is drawn
            // on them.
            container.setBackground(null);
            titleView.setText(folders.get(position).getFolderName());
            checkView.setVisibility(folders.get(position).isNeedDownload() ? View.VISIBLE : View.GONE);

            // The thumbnail is tagged with its position before loading, and the same tag key and
            // position are handed to the loader.
            thumbView.setTag(ViewIds.itemThumb, position);
            // Positions 3–6 show bundled drawables. Later positions load bgPath, which is either a
            // cached file or a remote URL set by buildFolders, with a placeholder while it loads.
            if (position == 3) {
                ImageLoader.loadImageWithTag(activity, DrawableIds.bgWhite, 5, thumbView, ViewIds.itemThumb, position);
            } else if (position == 4) {
                ImageLoader.loadImageWithTag(activity, DrawableIds.bgBlack, 5, thumbView, ViewIds.itemThumb, position);
            } else if (position == 5) {
                ImageLoader.loadImageWithTag(activity, DrawableIds.bgColor, 5, thumbView, ViewIds.itemThumb, position);
            } else if (position == 6) {
                ImageLoader.loadImageWithTag(activity, DrawableIds.bgPattern, 5, thumbView, ViewIds.itemThumb, position);
            } else {
                ImageLoader.loadUrlTransformTagged(activity, folders.get(position).getBgPath(), DrawableIds.bgPlaceholder, 5, thumbView, ViewIds.itemThumb, position);
            }

            updateSelection(position);
        }

        public void updateSelection(int position) {
            container.setForeground(selectedIndex == position ? adapter.highlightBackground : null);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION when the row is being removed or the data
            // changed before the next layout, so such a tap is ignored.
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // White and black are applied directly: the path is cleared and progress reset to 50
            // before the color is set, then the activity refreshes and the tile becomes selected.
            // Color and pattern only open sub-panels, which receive this panel and the index; the
            // selection is not changed here.
            if (index == 3) {
                solnoRoView.setEnabled(true);
                solnoRoView.setPath("");
                solnoRoView.setProgress(50);
                solnoRoView.setImage(Color.WHITE);
                activity.refreshBackground();
                setSelectedIndex(index);
            } else if (index == 4) {
                solnoRoView.setEnabled(true);
                solnoRoView.setPath("");
                solnoRoView.setProgress(50);
                solnoRoView.setImage(Color.BLACK);
                activity.refreshBackground();
                setSelectedIndex(index);
            } else if (index == 5) {
                SolnoRoColorPanel colorPanel = new SolnoRoColorPanel(activity, solnoRoView, BackgroundFolderPanel.this, index);
                colorPanel.show(listener, v);
            } else if (index == 6) {
                SolnoRoPatternPanel patternPanel = new SolnoRoPatternPanel(activity, solnoRoView, BackgroundFolderPanel.this, index);
                patternPanel.show(listener, v);
            } else if (folders.get(index).isNeedDownload()) {
                // Null paths here come from the placeholder groups built without JSON, so the tap
                // requests remote data with auto set to true instead of opening the dialog.
                if (folders.get(index).getImagePaths() == null) {
                    loadDownloadData(true);
                    return;
                }
                // The dialog gets the parsed bean and the group's download index. When the
                // download completes, the folder's URLs are swapped for local paths from the same
                // group's data list, the badge is cleared, and only that row is rebound.
                DownloadDialog dialog = new DownloadDialog(activity, 0, downloadBean, folders.get(index).getNeedDownloadIndex(), new DownloadDialog.DownloadDialogListener() {
                    @Override
                    public void onDownloadComplete() {
                        int dataIndex = folders.get(index).getNeedDownloadIndex();
                        List<String> data = ImageListUtils.getImagePaths(downloadBean.getBackgrounds().get(dataIndex).getDataList(), downloadBean.getBackgrounds().get(dataIndex).getGroup_name(), 0);
                        folders.get(index).setImagePaths(data);
                        folders.get(index).setNeedDownload(false);
                        adapter.notifyItemChanged(index);
                    }

                    @Override
                    public void onOpenPanel() {
                        SolnoRoImageListPanel panel = new SolnoRoImageListPanel(activity, solnoRoView, BackgroundFolderPanel.this, index, folders.get(index).getImagePaths(), folders.get(index).getFolderName());
                        panel.show(listener, v);
                    }
                });
                dialog.show();
            } else {
                // Groups that are already downloaded open the image-list panel directly with their
                // local paths.
                SolnoRoImageListPanel panel = new SolnoRoImageListPanel(activity, solnoRoView, BackgroundFolderPanel.this, index, folders.get(index).getImagePaths(), folders.get(index).getFolderName());
                panel.show(listener, v);
            }
        }
    }

    /**
     * Holder for positions 0–2. checkView here is the edit icon, visible only when position 1 is
     * selected.
     */
    private class BuiltinFolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView thumbView;
        private ImageView checkView;
        private TextView titleView;

        public BuiltinFolderHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.itemContainer);
            thumbView = itemView.findViewById(ViewIds.itemThumb);
            checkView = itemView.findViewById(ViewIds.itemEdit);
            titleView = itemView.findViewById(ViewIds.itemTitle);
            itemView.setOnClickListener(this);
        }

        public void bindBuiltin(int position) {
            // Built-in tiles always get the solid rounded fill as background; the selection
            // outline is set separately as the foreground.
            container.setBackground(adapter.selectedBackground);
            titleView.setText(folders.get(position).getFolderName());

            thumbView.setTag(ViewIds.itemThumb, position);
            if (position == 0) {
                ImageLoader.loadResourceWithTag(activity, DrawableIds.bgMore, thumbView, ViewIds.itemThumb, position);
            } else if (position == 1) {
                ImageLoader.loadResourceWithTag(activity, DrawableIds.bgOriginal, thumbView, ViewIds.itemThumb, position);
            } else if (position == 2) {
                ImageLoader.loadResourceWithTag(activity, DrawableIds.bgGallery, thumbView, ViewIds.itemThumb, position);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // A selected tile always gets the outline, but only position 1 also shows the edit
            // icon; unselected tiles lose both.
            if (selectedIndex == position) {
                container.setForeground(adapter.highlightBackground);
                if (position == 1) {
                    checkView.setVisibility(View.VISIBLE);
                } else {
                    checkView.setVisibility(View.GONE);
                }
            } else {
                checkView.setVisibility(View.GONE);
                container.setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            if (index == 0) {
                // Position 0 opens MoreActivity with three fixed arguments.
                MoreActivity.openActivity(activity, 0, 4, 23);
            } else if (index == 1) {
                // The first tap on position 1 switches the background off: the view is disabled,
                // its image set to null and its path cleared, then the activity refreshes and this
                // tile is selected. A tap while it is already selected opens the popup panel
                // instead.
                if (selectedIndex != 1) {
                    solnoRoView.setEnabled(false);
                    solnoRoView.setImage(null);
                    solnoRoView.setPath("");
                    activity.refreshBackground();
                    setSelectedIndex(index);
                    return;
                }
                if (popupMenu == null) {
                    popupMenu = new SolnoRoImagePanel(activity, solnoRoView);
                }
                popupMenu.show(listener, v);
            } else if (index == 2) {
                // Starts an image pick with request code 34; the selection is not changed here,
                // and setBackgroundImage moves it to position 2 when a path is applied.
                ActivityLauncher.pickImage(activity, 34);
            }
        }
    }
}
