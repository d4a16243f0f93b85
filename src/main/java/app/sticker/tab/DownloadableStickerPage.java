/*
 * Shows one downloadable sticker group as a four-column grid and manages its download.
 * refreshState rebuilds the remote URLs and local paths from the group and asks DownloadTask for
 * the group's state. It then either shows the local files with the download button hidden, or
 * shows the remote previews with the button, possibly resuming a download. startDownload feeds
 * progress to the button and to any DownloadDialog opened from an undownloaded item, and on finish
 * calls refreshState again. Tapping a downloaded item places it on the shared StickerView.
 */
package app.sticker.tab;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.SquareImageView;
import com.prisario.photoeditor.view.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.dialog.DownloadDialog;
import app.download.DownloadListener;

import java.util.ArrayList;
import java.util.List;

public class DownloadableStickerPage extends BasePanel implements View.OnClickListener {

    private RecyclerView recyclerView;
    private GroupItemAdapter adapter;
    /**
     * Full remote URL per group item, rebuilt in place by refreshState; while not downloaded, the
     * adapter holds this same list object.
     */
    private List<String> urls = new ArrayList<>();
    private DownloadBean.GroupBean group;
    /**
     * Local folder for the group, set in refreshState before any download can start.
     */
    private String groupDir;
    private ButtonProgressView downloadButton;
    /**
     * Set only by a tap on an undownloaded item; download callbacks forward progress to it only
     * while it is showing.
     */
    private DownloadDialog progressDialog;
    private StickerView stickerView;

    public DownloadableStickerPage(BaseActivity activity, StickerView stickerView, DownloadBean.GroupBean group) {
        super(activity);
        this.stickerView = stickerView;
        this.group = group;
        initViews();
        // Must follow initViews, since it uses the button and the adapter.
        refreshState();
    }

    @Override
    public void attachView(ViewGroup container) {
        super.attachView(container);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onClick(View v) {
        // Only button state 0 starts a download; in other states the tap does nothing.
        if (downloadButton.getState() == 0) {
            if (!NetworkUtils.isConnected(activity)) {
                ToastUtils.show(activity, StringIds.noNetwork, 500);
                return;
            }
            startDownload();
        }
    }

    public void refreshState() {
        this.groupDir = DownloadTask.downloadRoot + "/Sticker/" + group.getGroup_name();
        // Cleared first so repeated calls do not append the group's URLs twice.
        urls.clear();
        for (DownloadBean.GroupBean.DataListBean item : group.getDataList()) {
            // No separator is inserted, so the base URL and the item URL must join as they are.
            urls.add(DownloadPaths.baseUrl + item.getUrl());
        }
        // Local paths are computed up front but only shown in the case 3 branch.
        List<String> paths = ImageListUtils.getImagePaths(group.getDataList(), group.getGroup_name(), 1);
        int state = DownloadTask.checkState(group.getGroup_name(), groupDir, urls);
        switch (state) {
            // Listed first, default is still taken only for values other than 1, 2 and 3; it shows
            // remote previews and resets the button to state 0.
            default:
                downloadButton.setVisibility(View.VISIBLE);
                adapter.setData(urls, false);
                downloadButton.setState(0);
                break;
            case 3:
                // Files are on disk: show the local copies
                downloadButton.setVisibility(View.GONE);
                adapter.setData(paths, true);
                break;
            // Shows remote previews with the button at zero progress, without starting a download.
            case 1:
                downloadButton.setVisibility(View.VISIBLE);
                adapter.setData(urls, false);
                downloadButton.setProgress(0);
                break;
            case 2:
                downloadButton.setVisibility(View.VISIBLE);
                adapter.setData(urls, false);
                // Starts a download at once, and since refreshState runs from the constructor,
                // building this page can begin network work.
                this.startDownload();
                break;
        }
    }

    public void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutDownloadableStickerPage, null);
        recyclerView = rootView.findViewById(ViewIds.groupStickerList);
        downloadButton = rootView.findViewById(ViewIds.downloadButton);
        downloadButton.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupItemAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void startDownload() {
        downloadButton.setProgress(0);
        // A copy is handed to the task, so a later refreshState clearing this.urls does not change
        // the list being downloaded.
        ArrayList<String> urls = new ArrayList<>(this.urls);
        // The total size string is trimmed and parsed as a long; a non-numeric value throws
        // NumberFormatException before any download starts.
        DownloadTask.startDownload(group.getGroup_name(), urls, Long.parseLong(group.getTotalSize().trim()), groupDir, new DownloadListener() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onProgress(String url, long progress, long total) {
                // Float division gives a percentage: 512 of 2048 bytes is 25.0; a total of 0 gives
                // infinity or NaN rather than an exception.
                float p = (float) progress / total * 100;
                downloadButton.setProgress(p);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(p);
                }
            }

            @Override
            public void onFinish(String url, int state) {
                // Runs before the dialog update so the grid and button already match the new
                // state.
                refreshState();
                switch (state) {
                    case 0:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.setProgress(100);
                        }
                        break;
                    // Written first but covering only states other than 0 and 2: a toast plus a
                    // failed dialog. State 2 instead shows DownloadTask's own error.
                    default:
                        ToastUtils.show(activity, StringIds.msgDownloadFailed, 500);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.onDownloadFailed();
                        }
                        break;
                    case 2:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.onDownloadFailed();
                        }
                        DownloadTask.showDownloadError(activity);
                        break;
                }
            }
        });
    }

    private class GroupItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private String url;
        private SquareImageView image;
        private boolean downloaded;

        public GroupItemHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.stickerImage);
            itemView.setOnClickListener(this);
        }

        public void bind(String url, boolean downloaded) {
            this.url = url;
            this.downloaded = downloaded;
            if (downloaded) {
                ImageLoader.loadUrlImage(activity, url, image);
            } else {
                // The image is tagged with its adapter position, and the loader gets the same key
                // and position.
                image.setTag(ViewIds.stickerImage, getAdapterPosition());
                ImageLoader.loadUrlSizedWithTag(activity, url, DrawableIds.placeholder, image, ViewIds.stickerImage, getAdapterPosition());
            }
        }

        @Override
        public void onClick(View v) {
            // Each tap builds a new dialog and replaces the previous reference, so progress goes
            // to the newest dialog.
            if (!downloaded) {
                progressDialog = new DownloadDialog(activity, group, new DownloadDialog.Callback() {
                    @Override
                    public void onDownloadStart() {
                        // The page's button hides while the dialog drives the download;
                        // onStateChanged brings it back for any state but 2.
                        downloadButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStateChanged(int state) {
                        if (state != 2) {
                            downloadButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onRetry() {
                        // Retry restarts the whole group download through the page, not just this
                        // item.
                        startDownload();
                    }

                });
                progressDialog.show();
            } else {
                // With 7 stickers already on the canvas, the tap shows the info dialog instead of
                // loading.
                if (stickerView.getStickerCount() < 7) {
                    Glide.with(activity).asDrawable()
                            .load(url)
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    stickerView.addSticker(new DrawableSticker(resource));
                                }
                            });
                } else {
                    CommonUtils.showInfoDialog(activity);
                }
            }
        }
    }

    private class GroupItemAdapter extends RecyclerView.Adapter<GroupItemHolder> {

        /**
         * The downloaded flag applies to every item: all are local paths or all are remote URLs.
         */
        private List<String> urls;
        private boolean downloaded;

        @Override
        public int getItemCount() {
            return urls == null ? 0 : urls.size();
        }

        @Override
        public void onBindViewHolder(@NonNull GroupItemHolder holder, int position) {
            holder.bind(urls.get(position), downloaded);
        }

        @Override
        @NonNull
        public GroupItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupItemHolder(LayoutInflater.from(activity).
                    inflate(ResIdsPrimary.layoutItemSticker, parent, false));
        }

        public void setData(List<String> urls, boolean downloaded) {
            // The list and the flag change together, then a full rebind redraws every cell from
            // the new source.
            this.urls = urls;
            this.downloaded = downloaded;
            notifyDataSetChanged();
        }
    }
}
