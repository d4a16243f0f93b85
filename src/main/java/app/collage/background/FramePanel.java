/*
 * Bottom panel for choosing a frame around the collage, with two tabs of horizontal lists, one per
 * frame category, each led by a "no frame" entry. Tapping an entry applies it to the collage at
 * once. show() remembers the frame in place when the panel opens. Confirm makes the current frame
 * that remembered one, while cancel or any dismissal through hideIfShown puts the remembered frame
 * back. Frames that need fetching are downloaded on tap, with a progress view per item fed by
 * download callbacks. Both adapters read the shared selectedFrame, and each selection change
 * refreshes both lists so the highlight follows it across tabs.
 */
package app.collage.background;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.download.DownloadListener;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import photoeditor.adapter.ViewPagerAdapter;
import collage.animation.CollageSlidePanel;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.editor.frame.loader.FrameManager;
import com.prisario.photoeditor.view.editor.frame.model.FrameItem;
import com.prisario.photoeditor.view.editor.frame.model.FrameType;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FramePanel extends CollageSlidePanel implements View.OnClickListener {
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private View rootView;
    private JigsawModelLayout jigsawLayout;
    private FrameAdapter simpleAdapter;
    private FrameAdapter dazzleAdapter;

    private List<FrameItem> simpleFrames;
    private List<FrameItem> dazzleFrames;
    /**
     * Foreground drawn over the container of the item whose frame matches selectedFrame; all other
     * items get none.
     */
    private Drawable selectedForeground;
    // pendingFrame holds the frame that was applied when the panel opened; cancelling restores it
    private FrameItem selectedFrame, pendingFrame;

    public FramePanel(GridCollageActivity activity, JigsawModelLayout collageView) {
        super(activity);
        this.jigsawLayout = collageView;
        rootView = this.activity.getLayoutInflater().inflate(ResIdsPrimary.layoutFramePanel, null);
        // Consuming every touch stops taps on the panel background from reaching the views beneath
        // it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        rootView.findViewById(ViewIds.cancelButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        simpleFrames = FrameManager.getInstance(this.activity).getFrames(FrameType.SIMPLE);
        dazzleFrames = FrameManager.getInstance(this.activity).getFrames(FrameType.DAZZLE);
        selectedForeground = ContextCompat.getDrawable(this.activity, DrawableIds.highlightForeground);
        // Both lists use the same 4 dp spacing, converted to pixels once.
        int edgeSpace = DensityUtils.dp2px(this.activity, 4);
        RecyclerView simpleRecyclerView = new RecyclerView(this.activity);
        simpleRecyclerView.setHasFixedSize(true);
        simpleRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        simpleRecyclerView.addItemDecoration(new EdgeSpaceDecoration(edgeSpace, true, false, edgeSpace, edgeSpace));
        simpleAdapter = new FrameAdapter(FrameType.SIMPLE, this.simpleFrames);
        simpleRecyclerView.setAdapter(simpleAdapter);

        RecyclerView dazzleRecyclerView = new RecyclerView(this.activity);
        dazzleRecyclerView.setHasFixedSize(true);
        dazzleRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        dazzleRecyclerView.addItemDecoration(new EdgeSpaceDecoration(edgeSpace, true, false, edgeSpace, edgeSpace));
        dazzleAdapter = new FrameAdapter(FrameType.DAZZLE, this.dazzleFrames);
        dazzleRecyclerView.setAdapter(dazzleAdapter);

        List<View> viewList = new ArrayList<View>();
        viewList.add(simpleRecyclerView);
        viewList.add(dazzleRecyclerView);
        List<String> titleList = new ArrayList<String>();
        titleList.add(this.activity.getString(StringIds.titleSimple));
        titleList.add(this.activity.getString(StringIds.titleDazzle));
        viewPager.setAdapter(new ViewPagerAdapter(viewList, titleList));
        // Tabs are the only way to switch lists; swiping and smooth scrolling between them are
        // turned off.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60), DensityUtils.dp2px(this.activity, 2)));
    }

    @Override
    public boolean hideIfShown() {
        // Uses an identity comparison. Any pick made since show() differs from the remembered
        // frame, so the collage is reset to it and both lists are redrawn to move the highlight
        // back. After confirm the two match and nothing is restored.
        if (pendingFrame != jigsawLayout.getFrame()) {
            jigsawLayout.setFrame(pendingFrame);
            selectedFrame = pendingFrame;
            simpleAdapter.refresh();
            dazzleAdapter.refresh();
        }
        return super.hideIfShown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.confirmButton) {
            // Making the current frame the remembered one means nothing is rolled back afterwards.
            pendingFrame = jigsawLayout.getFrame();
            hide();
        } else {
            // Cancel, and any click that is not confirm, takes the restoring path.
            hideIfShown();
        }
    }

    /**
     * true adds the root view to the shared panel container. Android rejects adding a view that
     * already has a parent, so true suits only the first showing. false just raises the view above
     * sibling panels.
     */
    public void show(boolean noChangeView) {
        super.show();
        if (noChangeView) {
            panelView.addView(rootView);
        } else {
            panelView.bringChildToFront(rootView);
        }
        // Taken after showing; hideIfShown compares against it to undo picks that were not
        // confirmed.
        pendingFrame = jigsawLayout.getFrame();
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        private FrameType mode;
        private List<FrameItem> frameList;

        public FrameAdapter(FrameType mode, List<FrameItem> frameList) {
            this.mode = mode;
            this.frameList = frameList;
        }

        private void refresh() {
            // The "check" payload sends binding to the payload overload, which refreshes only
            // highlight and download state and does not reload thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            if (mode == FrameType.SIMPLE) {
                return this.frameList == null ? 1 : this.frameList.size() + 1 - 3;
            } else {
                // Dazzle shows every frame plus the leading "no frame" entry, so 10 frames give 11
                // items. A null list gives only that one entry.
                return this.frameList == null ? 1 : this.frameList.size() + 1;
            }
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // position 0 is the "no frame" entry
            FrameItem frame = position == 0 ? null : frameList.get(position - 1);
            holder.bind(frame);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind. Any payload only refreshes state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.layoutFrameItem, parent, false));
        }
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView thumbnail;
        private DownloadProgressView progress;
        private FrameLayout frameLayout;
        private FrameItem frame;

        public FrameViewHolder(View itemRoot) {
            super(itemRoot);
            frameLayout = itemRoot.findViewById(ViewIds.itemContainer);
            thumbnail = itemRoot.findViewById(ViewIds.itemImage);
            progress = itemRoot.findViewById(ViewIds.downloadProgress);
            itemRoot.setOnClickListener(this);
        }

        @Override
        public void onProgress(String key, long received, long total) {
            // Holders are recycled and keep registering for whichever frame they show. Callbacks
            // are ignored unless their key matches the download path of the holder's current
            // frame.
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(key)) {
                return;
            }
            progress.setState(2);
            // Fraction of bytes received; 512 of 2048 gives 0.25. The float cast avoids integer
            // division rounding down to 0.
            progress.setProgress((float) received / total);
        }

        @Override
        public void onStart(String key) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(key)) {
                return;
            }
            progress.setState(2);
            progress.setProgress(0);
        }

        @Override
        public void onFinish(String key, int status) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(key)) {
                return;
            }
            // Status 2 resets the view to state 0 and shows a download error. Status 0 sets state
            // 3, which updateState hides. Any other status resets the view to state 0.
            if (status == 2) {
                progress.setState(0);
                DownloadTask.showDownloadError(activity);
            } else {
                if (status == 0) {
                    progress.setState(3);
                } else {
                    progress.setState(0);
                }
            }
        }

        public void bind(FrameItem frame) {
            this.frame = frame;
            if (frame == null) {
                // The "no frame" entry shows an add icon, inset by 13 dp on the empty-slot color.
                int padding = DensityUtils.dp2px(activity, 13);
                thumbnail.setPadding(padding, padding, padding, padding);
                thumbnail.setBackgroundColor(activity.getResources().getColor(ColorIds.colorEmptySlot));
                thumbnail.setImageResource(DrawableIds.iconAdd);
            } else {
                // Padding and background are reset because a holder recycled from the "no frame"
                // entry would otherwise keep them.
                thumbnail.setPadding(0, 0, 0, 0);
                thumbnail.setBackgroundColor(Color.TRANSPARENT);
                // The holder's adapter position is stored as a tag on the thumbnail and passed to
                // the loader under the same tag key.
                thumbnail.setTag(ViewIds.itemImage, getAdapterPosition());
                ImageLoader.loadUrlSizedWithTag(activity, frame.getPreviewIcon(), DrawableIds.placeholderImage, thumbnail, ViewIds.itemImage, getAdapterPosition());
            }
            updateState();
        }

        public void updateState() {
            // Entries without a frame, and frames of type 1, get no progress view.
            if (frame == null || frame.getType() == 1) {
                progress.setVisibility(View.GONE);
            } else {
                int state = DownloadTask.getState(frame.getDownloadPath(), frame.getImagePath());
                progress.setState(state);
                // The holder registers as a listener on every state update. The key check in the
                // callbacks filters out frames it no longer shows.
                DownloadTask.addListener(frame.getDownloadPath(), this);
                // Hidden in state 3, shown in every other state.
                progress.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            }
            // Matches by identity against the shared selection. A null selection highlights the
            // "no frame" entry in both lists.
            frameLayout.setForeground(selectedFrame == frame ? selectedForeground : null);
        }

        @Override
        public void onClick(View v) {
            if (frame != null && frame.getType() != 1) {
                int state = DownloadTask.getState(frame.getDownloadPath(), frame.getImagePath());
                // Taps on items in state 1 or 2 do nothing.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    // Without a connection, a short toast is shown and nothing starts.
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds.toastNoNetwork, 500);
                        return;
                    }
                    // The view switches to state 1 at once and the frame is not applied. A later
                    // tap, in a state other than 0, 1 or 2, applies it.
                    progress.setState(1);
                    DownloadTask.download(frame.getDownloadPath(), frame.getImagePath(), true, this);
                    return;
                }
            }
            // Only a changed selection redraws both lists and updates the collage. The new frame
            // stays a pending pick until confirm or cancel.
            if (selectedFrame != frame) {
                selectedFrame = frame;
                simpleAdapter.refresh();
                dazzleAdapter.refresh();
                jigsawLayout.setFrame(selectedFrame);
            }
        }
    }
}
