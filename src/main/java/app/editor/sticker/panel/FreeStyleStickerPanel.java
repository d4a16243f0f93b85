/*
 * Builds the free-style sticker picker: a horizontal strip of group icons above a pager of sticker
 * pages, both driven by the single list groupList. After refreshGroups, that list holds two new
 * empty GroupBean entries at indices 0 and 1, followed by any groups parsed from the JSON cached
 * in SettingsManager. The constructor shows the cached data first, then requests fresh data and
 * refreshes again on success. Page changes and icon taps both write selectedIndex, repaint the
 * highlight through a payload and scroll the strip, so the strip and the pager stay in step.
 */
package app.editor.sticker.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.ToastUtils;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.sticker.pager.StickerGroupPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FreeStyleStickerPanel extends BottomPanel implements View.OnClickListener {
    private View rootView;
    private StickerView stickerView;
    private RecyclerView recyclerView;
    private FreeStyleGroupAdapter groupAdapter;
    private CenterLayoutManager layoutManager;
    private ViewPager viewPager;
    private StickerGroupPagerAdapter pagerAdapter;
    /**
     * Index of the highlighted group, which is also a pager page index; shared by the page
     * listener, the holders' click handler and updateSelection.
     */
    private int selectedIndex;
    private List<DownloadBean.GroupBean> groupList = new ArrayList<>();
    /**
     * Holds only the downloaded groups, without the two leading placeholders. It stays null until
     * cached JSON has been parsed, which scrollToGroup checks.
     */
    List<DownloadBean.GroupBean> groups;

    public FreeStyleStickerPanel(FreeStyleActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.stickerPanel, null);
        // Consume touches so they don't reach the views behind the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.moreButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        recyclerView = rootView.findViewById(ViewIds.groupRecycler);
        viewPager = rootView.findViewById(ViewIds.stickerPager);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter = new FreeStyleGroupAdapter();
        // The adapter must be set before refreshGroups runs below, because that method calls
        // notifyDataSetChanged on it.
        recyclerView.setAdapter(groupAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // A tap on a group icon sets selectedIndex before changing the page, so this guard
                // skips a second repaint and scroll in that case.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    groupAdapter.refreshSelection();
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        refreshGroups();
        // Cached groups appear at once; loaded groups replace them only when onSuccess fires.
        loadGroups(true);
    }

    private void loadGroups(boolean canOnlyWifi) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onSuccess() {
                // The rebuild changes the adapter and the pager, which must happen on the UI
                // thread, so it is posted there instead of running on the thread that invoked the
                // callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroups();
                    }
                });
            }

            @Override
            public void onFailure(final int code) {
                // The failure code goes to the toast unchanged, and the panel keeps the groups it
                // already shows.
                ToastUtils.show(activity, code);
            }
        }, canOnlyWifi);
    }

    public void refreshGroups() {
        groupList.clear();
        DownloadBean.GroupBean localGroup = new DownloadBean.GroupBean();
        groupList.add(localGroup);
        DownloadBean.GroupBean cameraGroup = new DownloadBean.GroupBean();
        groupList.add(cameraGroup);
        String dataStr = SettingsManager.getInstance().getDataJson();
        // The stored value "0" means there is no data. Any other string is parsed with Gson and
        // its sticker groups are appended after the placeholders; parse errors are not caught
        // here.
        if (!dataStr.equals("0")) {
            DownloadBean downloadBean = new Gson().fromJson(dataStr, DownloadBean.class);
            groups = downloadBean.getStickers();
            groupList.addAll(groups);
        }
        groupAdapter.notifyDataSetChanged();
        // A new pager adapter replaces the old one on every refresh, so the pages match the
        // rebuilt groupList.
        pagerAdapter = new StickerGroupPagerAdapter(activity, stickerView, groupList);
        viewPager.setAdapter(pagerAdapter);
        // Open on index 1, the second placeholder, without animation.
        viewPager.setCurrentItem(1, false);
    }

    public void scrollToGroup(String searchKey) {
        if (groups != null) {
            for (DownloadBean.GroupBean bean : groups) {
                if (bean.getGroup_name().equals(searchKey)) {
                    // Add 2 to skip the placeholders, so a match at index 3 of groups is page 5.
                    // Only the first match is used, and an unknown key leaves the page unchanged.
                    int position = groups.indexOf(bean) + 2;
                    viewPager.setCurrentItem(position);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.moreButton) {
            MoreActivity.openActivity(activity, 1, 2, 22);
        } else if (id == ViewIds.closeButton) {
            hidePanel(true);
        }

    }

    public void showPanel(boolean animation, boolean add) {
        // The animation argument is passed on as slidePanel's expand flag.
        super.slidePanel(animation);
        if (add) {
            // Pass add as true only while rootView has no parent. Adding an already attached view
            // makes Android throw IllegalStateException, so later calls pass false to raise the
            // view instead.
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }

    private class FreeStyleGroupAdapter extends RecyclerView.Adapter<FreeStyleGroupHolder> {

        @Override
        public int getItemCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public void onBindViewHolder(FreeStyleGroupHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(FreeStyleGroupHolder holder, int position, List<Object> payloads) {
            // The "select" payload from refreshSelection only repaints the background and leaves
            // the icon untouched. An empty payload list falls back to a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FreeStyleGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FreeStyleGroupHolder(
                    LayoutInflater.from(activity).inflate(ResIdsPrimary.stickerGroupItem, parent, false));
        }

        private void refreshSelection() {
            // Marks every item as changed with a payload, so only the highlight is redrawn and no
            // image is reloaded.
            notifyItemRangeChanged(0, getItemCount(), "select");
        }
    }

    private class FreeStyleGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private FrameLayout container;
        private DownloadBean.GroupBean group;

        public FreeStyleGroupHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.groupItemFrame);
            this.imageView = itemView.findViewById(ViewIds.groupItemImage);
            itemView.setOnClickListener(this);
        }

        public void bindItem(int position) {
            this.group = groupList.get(position);
            imageView.setTag(ViewIds.groupItemImage, Integer.valueOf(position));
            // Index 0 shows a bundled drawable, and indices 1 to 4 call getGroupUri with the index
            // minus one (index 3 asks for 2). Every later index uses its group's background URL.
            if (position == 0) {
                ImageLoader.loadResourceSized(activity, DrawableIds.localGroupIcon, DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
            } else if (position > 0 && position < 5) {
                ImageLoader.loadUrlSizedWithTag(activity, ImageLoader.getGroupUri(1, position - 1), DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
            } else {
                // The cache file name is the URL string's hashCode, so the same URL maps to the
                // same file on every bind.
                String path = DownloadPaths.bgCacheDir + this.group.getGroup_bg_url().hashCode();
                File file = new File(path);
                if (file.exists()) {
                    ImageLoader.loadUrlSizedWithTag(activity, path, DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
                } else {
                    // With no cached file, the icon loads from the remote URL while a download to
                    // the cache path starts, so later binds can read the local file.
                    ImageLoader.loadUrlSizedWithTag(activity, DownloadPaths.baseUrl + this.group.getGroup_bg_url(), DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
                    DownloadTask.download(DownloadPaths.baseUrl + this.group.getGroup_bg_url(), path, true, null);
                }
            }
            // The highlight is set on every bind because a recycled holder may still carry the
            // background of another position.
            this.updateSelection(position);
        }

        public void updateSelection(int position) {
            // The selected item gets translucent white with alpha 0x1A; every other item is
            // cleared to transparent.
            this.container.setBackgroundColor(selectedIndex == position ? 0x1AFFFFFF : 0);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (selectedIndex != position) {
                // Updated before the page change, so the page listener sees no change and does not
                // repeat the repaint and scroll below.
                selectedIndex = position;
                viewPager.setCurrentItem(selectedIndex, false);
                groupAdapter.refreshSelection();
                layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
            }
        }
    }
}
