/*
 * Shows sticker groups as a horizontal thumbnail strip above a pager with one page per group, and
 * keeps the two in step through selectedIndex. A strip click moves the pager, and a page change
 * moves the strip highlight and scrolls the strip; each side checks selectedIndex first so the
 * change is not repeated. reloadGroups builds the list from two placeholder entries plus groups
 * parsed from the JSON held by SettingsManager. The constructor shows that stored list before
 * asking DownloadManager for fresh data, which reloads again on success.
 */
package app.editor.sticker.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.sticker.pager.StickerGroupPagerAdapter;

import com.google.gson.Gson;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TemplateGroupPanel extends TemplatePanelBase implements View.OnClickListener {

    private View contentView;
    private StickerView stickerView;
    private CenterLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private StickerGroupPagerAdapter groupPagerAdapter;
    /**
     * Position shared by the strip highlight and the pager page; it starts at 0 until a click or a
     * page change moves it.
     */
    private int selectedIndex;
    private GroupAdapter adapter;
    /**
     * The strip and the pager adapter both index this list, so a strip position equals its pager
     * page.
     */
    private List<DownloadBean.GroupBean> groupItems = new ArrayList<>();
    /**
     * Downloaded groups without the two placeholders; null until stored JSON has been parsed once.
     */
    List<DownloadBean.GroupBean> groups;

    private class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private FrameLayout container;
        private DownloadBean.GroupBean group;

        public GroupViewHolder(View view) {
            super(view);
            this.container = view.findViewById(ViewIds.groupItemFrame);
            this.thumbnail = view.findViewById(ViewIds.groupItemImage);
            view.setOnClickListener(this);
        }

        public void bindGroup(int position) {
            this.group = groupItems.get(position);
            // The position is stored under the groupItemImage key, and the same key and position
            // go to ImageLoader with each load.
            this.thumbnail.setTag(ViewIds.groupItemImage, position);
            if (position == 0) {
                ImageLoader.loadResourceSized(activity, DrawableIds.localGroupIcon, DrawableIds.groupPlaceholder,
                        thumbnail, ViewIds.groupItemImage, position);
            } else if (position > 0 && position < 5) {
                ImageLoader.loadUrlSizedWithTag(activity, ImageLoader.getGroupUri(1, position - 1),
                        DrawableIds.groupPlaceholder, thumbnail, ViewIds.groupItemImage, position);
            } else {
                // use the cached thumbnail if present, otherwise load it from the URL and cache it
                String filePath = DownloadPaths.bgCacheDir + group.getGroup_bg_url().hashCode();
                File file = new File(filePath);
                if (file.exists()) {
                    ImageLoader.loadUrlSizedWithTag(activity, filePath,
                            DrawableIds.groupPlaceholder, thumbnail, ViewIds.groupItemImage, position);
                } else {
                    ImageLoader.loadUrlSizedWithTag(activity, DownloadPaths.baseUrl + group.getGroup_bg_url(),
                            DrawableIds.groupPlaceholder, thumbnail, ViewIds.groupItemImage, position);
                    DownloadTask.download(DownloadPaths.baseUrl + group.getGroup_bg_url(),
                            filePath, true, null);
                }
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The selected row gets white at alpha 0x1a, a faint tint; other rows get 0, which is
            // fully transparent.
            this.container.setBackgroundColor(selectedIndex == position ? 0x1affffff : 0);
        }

        @Override
        public void onClick(View v) {
            // selectedIndex is set before setCurrentItem so that the pager's onPageSelected finds
            // it equal and skips. The strip refresh and scroll are done here once instead.
            int position = getAdapterPosition();
            if (selectedIndex != position) {
                selectedIndex = position;
                viewPager.setCurrentItem(selectedIndex, false);
                adapter.refreshSelection();
                layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
            }
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(activity).inflate(
                    ResIdsPrimary.stickerGroupItem, parent, false));
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            holder.bindGroup(position);
        }

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.updateSelection(position);
        }

        @Override
        public int getItemCount() {
            return groupItems == null ? 0 : groupItems.size();
        }

        private void refreshSelection() {
            notifyItemRangeChanged(0, this.getItemCount(), "select");
        }
    }

    public TemplateGroupPanel(TemplateActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        this.contentView = activity.getLayoutInflater().inflate(ResIdsPrimary.stickerPanel, null);
        // consume touches so they don't fall through to the views underneath
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        contentView.findViewById(ViewIds.moreButton).setOnClickListener(this);
        contentView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        recyclerView = contentView.findViewById(ViewIds.groupRecycler);
        viewPager = contentView.findViewById(ViewIds.stickerPager);
        recyclerView.setHasFixedSize(true);
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupAdapter();
        recyclerView.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (selectedIndex != position) {
                    selectedIndex = position;
                    adapter.refreshSelection();
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The stored list appears at once; loadGroups(true) then fetches fresh data and, on
        // success, reloads again.
        reloadGroups();
        loadGroups(true);
    }

    /**
     * ignoreTime is handed to DownloadManager unchanged. Success posts reloadGroups to the UI
     * thread because it touches adapters and the pager.
     */
    private void loadGroups(boolean ignoreTime) {
        DownloadManager.loadData(activity, new DownloadManager.DownloadCallback() {
            @Override
            public void onFailure(int resId) {
                ToastUtils.show(activity, resId);
            }

            @Override
            public void onSuccess() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadGroups();
                    }
                });
            }
        }, ignoreTime);
    }

    public void reloadGroups() {
        groupItems.clear();
        // Two empty GroupBeans hold positions 0 and 1 for the placeholder pages, so downloaded
        // groups start at position 2.
        groupItems.add(new DownloadBean.GroupBean());
        groupItems.add(new DownloadBean.GroupBean());
        String json = SettingsManager.getInstance().getDataJson();
        // "0" stands for no stored group data
        if (!json.equals("0")) {
            // groups is replaced only when stored JSON exists; otherwise the earlier value stays.
            groups = new Gson().fromJson(json, DownloadBean.class).getStickers();
            groupItems.addAll(groups);
        }
        adapter.notifyDataSetChanged();
        // A new pager adapter is built on each reload rather than notifying the old one.
        groupPagerAdapter = new StickerGroupPagerAdapter(activity, stickerView, groupItems);
        viewPager.setAdapter(groupPagerAdapter);
        // Opens on page 1, the second placeholder.
        viewPager.setCurrentItem(1, false);
    }

    /**
     * Jumps to the first group whose name equals groupName, using the pager's default scroll; the
     * page listener then updates the strip. For example, the group at index 2 in groups lands on
     * page 4. Does nothing when groups is null or no name matches.
     */
    public void scrollToGroup(String groupName) {
        if (groups!= null) {
            for (DownloadBean.GroupBean group : groups) {
                if (group.getGroup_name().equals(groupName)) {
                    // the first two pages are the placeholder groups added in reloadGroups()
                    int index = groups.indexOf(group) + 2;
                    viewPager.setCurrentItem(index);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.moreButton) {
            MoreActivity.openActivity(activity, 1, 5, 22);
        } else if (id == ViewIds.closeButton) {
            // Close hides the panel directly with animation instead of going through the activity.
            hide(true);
        }
    }

    /**
     * fromEmoji picks the slidePanel direction. With anim true, contentView is added to the
     * container and must be detached, since Android throws when a view that has a parent is added;
     * with anim false, it is brought forward.
     */
    public void showPanel(boolean fromEmoji, boolean anim) {
        super.slidePanel(fromEmoji);
        if (anim) {
            container.addView(contentView);
        } else {
            container.bringChildToFront(contentView);
        }
    }
}
