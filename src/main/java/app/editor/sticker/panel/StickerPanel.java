/*
 * Builds the sticker picker of the photo editor: a horizontal strip of group icons over a pager of
 * sticker pages, both backed by groupList. Each refresh rebuilds that list as two new empty
 * GroupBean entries followed by the groups parsed from the JSON stored in SettingsManager. It then
 * notifies the strip and installs a new pager adapter. The constructor shows stored data first and
 * then requests fresh data, which triggers another refresh on success. Swiping pages and tapping
 * icons both update selectedIndex, redraw only the highlight and scroll the strip, keeping the two
 * views aligned.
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
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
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

public class StickerPanel extends EditorPanel implements View.OnClickListener {
    private View rootView;
    private StickerView stickerView;
    private RecyclerView recyclerView;
    private StickerGroupAdapter groupAdapter;
    private CenterLayoutManager layoutManager;
    private ViewPager viewPager;
    private StickerGroupPagerAdapter pagerAdapter;
    /**
     * Highlighted group index, equal to the current pager page; read by updateSelection and
     * written by both the page listener and the holder click.
     */
    private int selectedIndex;
    private List<DownloadBean.GroupBean> groupList = new ArrayList<>();
    /**
     * Downloaded groups only, without the two placeholders; it remains null until stored JSON has
     * been parsed, which scrollToGroup checks.
     */
    List<DownloadBean.GroupBean> groups;

    public StickerPanel(PhotoEditorActivity activity, StickerView stickerView) {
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
        layoutManager = new com.prisario.photoeditor.view.recycler.CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter = new StickerGroupAdapter();
        // Set the adapter before refreshGroups below, which calls notifyDataSetChanged on it.
        recyclerView.setAdapter(groupAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // When an icon tap already set selectedIndex before changing the page, this check
                // stops the repaint and scroll from running twice.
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
        // Stored groups appear immediately; a successful load rebuilds them through refreshGroups.
        loadGroups(true);
    }

    private void loadGroups(boolean canOnlyWifi) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onSuccess() {
                // Adapter and pager changes must run on the UI thread, so the rebuild is posted
                // there rather than run on the callback's thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshGroups();
                    }
                });
            }

            @Override
            public void onFailure(final int code) {
                // Only a toast with the code is shown; the current groups stay on screen.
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
        // "0" stands for no stored data. Otherwise the string is parsed with Gson, and its sticker
        // groups follow the placeholders; a parse error propagates out of this method.
        if (!dataStr.equals("0")) {
            DownloadBean downloadBean = new Gson().fromJson(dataStr, DownloadBean.class);
            groups = downloadBean.getStickers();
            groupList.addAll(groups);
        }
        groupAdapter.notifyDataSetChanged();
        // Each refresh builds a fresh pager adapter from the rebuilt groupList instead of updating
        // the old one.
        pagerAdapter = new StickerGroupPagerAdapter(activity, this.stickerView, groupList);
        viewPager.setAdapter(pagerAdapter);
        // Start on index 1, the second placeholder, with no animation.
        viewPager.setCurrentItem(1, false);
    }

    public void scrollToGroup(String searchKey) {
        if (groups != null) {
            for (DownloadBean.GroupBean bean : groups) {
                if (bean.getGroup_name().equals(searchKey)) {
                    // The offset 2 skips the placeholders: the group at index 0 of groups is page
                    // 2. The loop stops at the first name match, and a missing name changes
                    // nothing.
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
            MoreActivity.openActivity(activity, 1, 0, 22);
        }else if (id == ViewIds.closeButton) {
            hidePanel(true);
        }

    }

    public void showPanel(boolean animation, boolean add) {
        // slidePanel receives the animation argument as its expand flag.
        super.slidePanel(animation);
        if (add) {
            // add must be true only while rootView has no parent, because adding an attached view
            // throws IllegalStateException; later calls pass false to bring it to the front.
            container.addView(rootView);
        } else {
            container.bringChildToFront(rootView);
        }
    }

    private class StickerGroupAdapter extends RecyclerView.Adapter<StickerGroupHolder> {
        @Override
        public int getItemCount() {
            return groupList == null ? 0 : groupList.size();
        }

        @Override
        public void onBindViewHolder(StickerGroupHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(StickerGroupHolder holder, int position, List<Object> payloads) {
            // A "select" payload redraws only the background, while an empty payload list performs
            // a full bind with image loading.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public StickerGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StickerGroupHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.stickerGroupItem, parent, false));
        }

        private void refreshSelection() {
            // Notifies every item with a payload, so holders refresh their highlight without
            // reloading images.
            notifyItemRangeChanged(0, getItemCount(), "select");
        }
    }

    private class StickerGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private FrameLayout container;
        private DownloadBean.GroupBean group;

        public StickerGroupHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.groupItemFrame);
            this.imageView = itemView.findViewById(ViewIds.groupItemImage);
            itemView.setOnClickListener(this);
        }

        public void bindItem(int position) {
            this.group = groupList.get(position);
            imageView.setTag(ViewIds.groupItemImage, Integer.valueOf(position));
            // Index 0 loads a bundled drawable, and indices 1 to 4 call getGroupUri with the index
            // minus one (index 4 asks for 3). Index 5 and above use the group's background URL.
            if (position == 0) {
                ImageLoader.loadResourceSized(activity, DrawableIds.localGroupIcon, DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
            } else if (position > 0 && position < 5) {
                ImageLoader.loadUrlSizedWithTag(activity, ImageLoader.getGroupUri(1, position - 1), DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
            } else {
                // The cache path ends with the hashCode of the URL string, so every bind of the
                // same URL checks the same file.
                String path = DownloadPaths.bgCacheDir + this.group.getGroup_bg_url().hashCode();
                File file = new File(path);
                if (file.exists()) {
                    ImageLoader.loadUrlSizedWithTag(activity, path, DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
                } else {
                    // If the file is absent, the icon is loaded from the remote URL and a download
                    // into the cache path begins, so later binds load the local copy.
                    ImageLoader.loadUrlSizedWithTag(activity, DownloadPaths.baseUrl + this.group.getGroup_bg_url(), DrawableIds.groupPlaceholder, imageView, ViewIds.groupItemImage, position);
                    DownloadTask.download(DownloadPaths.baseUrl + this.group.getGroup_bg_url(), path, true, null);
                }
            }
            // The highlight is reapplied on each bind, since recycled holders can keep the
            // background of an earlier position.
            this.updateSelection(position);
        }

        public void updateSelection(int position) {
            // Translucent white with alpha 0x1A marks the selected item; the rest are set to
            // transparent.
            this.container.setBackgroundColor(selectedIndex == position ? 0x1AFFFFFF : 0);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (selectedIndex != position) {
                // Written before the page change, so the page listener finds no difference and
                // skips its repaint and scroll.
                selectedIndex = position;
                viewPager.setCurrentItem(selectedIndex, false);
                groupAdapter.refreshSelection();
                layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
            }
        }
    }
}
