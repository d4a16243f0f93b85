/*
 * Builds a bottom sliding panel where the user picks a frame for the FreeStyleView from two tabbed
 * horizontal lists, one per FrameType, each led by an empty slot meaning no frame. Tapping an item
 * either starts a DownloadTask for that frame or applies it to the view at once as a live preview.
 * Both adapters are then refreshed so that only the item matching selectedFrame shows the
 * highlight foreground. show records the frame in use as originalFrame. Confirm keeps the preview
 * by making it the new originalFrame, while cancel goes through hideIfShown, which restores
 * originalFrame before sliding out.
 */
package app.freestyle.panel;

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

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.frame.loader.FrameManager;
import com.prisario.photoeditor.view.editor.frame.model.FrameItem;
import com.prisario.photoeditor.view.editor.frame.model.FrameType;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import app.download.DownloadListener;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import photoeditor.adapter.ViewPagerAdapter;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class FrameRatioPanel extends SlidingPanel implements View.OnClickListener {


    private FreeStyleView freeStyleView;

    private View rootView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;

    /**
     * Frame highlighted in both lists and applied to freeStyleView, with null standing for the
     * empty slot. It is shared by the holders of both adapters, which compare it by reference.
     */
    private FrameItem selectedFrame;

    private List<FrameItem> simpleFrames;
    private List<FrameItem> dazzleFrames;
    private FrameAdapter simpleAdapter;
    private FrameAdapter dazzleAdapter;

    /**
     * One drawable reused as the foreground of whichever item matches selectedFrame.
     */
    private Drawable selectedForeground;
    /**
     * Frame in effect when the panel was last shown or confirmed; hideIfShown rolls back to it.
     */
    private FrameItem originalFrame;

    public FrameRatioPanel(FreeStyleActivity freeStyleActivity, FreeStyleView freeStyleView) {
        super(freeStyleActivity);

        this.freeStyleView = freeStyleView;

        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutFrameRatio, null);
        // Returning true consumes every touch on the panel background, so taps don't fall through
        // to views beneath it.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        tabLayout = rootView.findViewById(ViewIds.frameTabLayout);
        viewPager = rootView.findViewById(ViewIds.frameViewPager);
        rootView.findViewById(ViewIds.frameCancel).setOnClickListener(this);
        rootView.findViewById(ViewIds.frameConfirm).setOnClickListener(this);

        // Each list goes to its own adapter; a null list leaves that tab with only the empty slot.
        simpleFrames = FrameManager.getInstance(activity).getFrames(FrameType.SIMPLE);
        dazzleFrames = FrameManager.getInstance(activity).getFrames(FrameType.DAZZLE);

        selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.drawableFrameSelected);

        int dimen4DP = DensityUtils.dp2px(activity, 4f);
        // Two identical horizontal lists are built in code; they differ only in the adapter and
        // the FrameType it carries.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(dimen4DP, true, false, dimen4DP, dimen4DP));
        simpleAdapter = new FrameAdapter(FrameType.SIMPLE, simpleFrames);
        recyclerView.setAdapter(simpleAdapter);
        RecyclerView recyclerView2 = new RecyclerView(activity);
        recyclerView2.setHasFixedSize(true);
        recyclerView2.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView2.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(dimen4DP, true, false, dimen4DP, dimen4DP));
        dazzleAdapter = new FrameAdapter(FrameType.DAZZLE, dazzleFrames);
        recyclerView2.setAdapter(dazzleAdapter);

        // viewList and titles are filled in the same order: page 0 is the simple list and page 1
        // the dazzle list.
        List<View> viewList = new ArrayList<>();
        viewList.add(recyclerView);
        viewList.add(recyclerView2);

        List<String> titles = new ArrayList<>();
        titles.add(this.activity.getString(StringIds.stringIdSimple));
        titles.add(this.activity.getString(StringIds.stringIdDazzle));

        viewPager.setAdapter(new ViewPagerAdapter(viewList, titles));
        // Swiping between pages is off, so pages change only through tabLayout, which
        // setupWithViewPager links to the pager.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60f), DensityUtils.dp2px(this.activity, 2f)));
    }

    @Override
    public boolean hideIfShown() {
        // Runs only if a different frame was previewed. It reapplies the original and clears the
        // preview highlight in both lists, then the base class slides out. The comparison is by
        // reference, so an equal but distinct FrameItem still counts as a change.
        if (originalFrame != freeStyleView.getFrame()) {
            freeStyleView.setFrame(originalFrame);
            selectedFrame = originalFrame;
            simpleAdapter.refresh();
            dazzleAdapter.refresh();
        }
        return super.hideIfShown();
    }

    /**
     * true adds rootView to container2. false only brings it to the front, so rootView must
     * already be a child. Adding it a second time would throw, because the view would already have
     * a parent.
     */
    public void show(boolean dynamic) {
        slideIn();

        if (dynamic) {
            container2.addView(rootView);
        } else {
            container2.bringChildToFront(rootView);
        }
        // Captured when the panel opens, before any preview taps in this session.
        originalFrame = freeStyleView.getFrame();
    }

    @Override
    public void onClick(View view) {
        // Confirm makes the current frame the original, so hideIfShown finds no difference and
        // keeps it. Any other click (cancel) reverts through hideIfShown.
        if (view.getId() == ViewIds.frameConfirm) {
            originalFrame = freeStyleView.getFrame();
            slideOut();
        } else {
            hideIfShown();
        }
    }

    /**
     * Holders are recycled, so every download callback is checked against the download path of the
     * frame bound now, and events for a frame the holder no longer shows are ignored.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private ImageView previewImage;
        private FrameLayout foregroundView;
        private DownloadProgressView progressView;
        private FrameItem frame;

        public FrameViewHolder(View itemView) {
            super(itemView);
            foregroundView = itemView.findViewById(ViewIds.frameItemLayout);
            previewImage = itemView.findViewById(ViewIds.frameItemImage);
            progressView = itemView.findViewById(ViewIds.frameItemProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String url, long current, long total) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                progressView.setState(2);
                // The fraction is current/total as floats; for example, 512 of 2048 gives 0.25.
                progressView.setProgress(((float) current) / ((float) total));
            }
        }

        @Override
        public void onStart(String url) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onFinish(String url, int result) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(url)) {
                // Result 2 resets the indicator and shows a download error. Result 0 sets state 3,
                // the state in which updateState hides the indicator on the next bind or refresh.
                // Any other result resets it quietly.
                if (result == 2) {
                    progressView.setState(0);
                    DownloadTask.showDownloadError(activity);
                } else if (result == 0) {
                    progressView.setState(3);
                } else {
                    progressView.setState(0);
                }
            }
        }

        /**
         * A null frame is the empty slot: a padded "none" icon on a tinted background. Otherwise
         * the padding and background are cleared, because a recycled holder may still carry the
         * empty-slot styling.
         */
        public void bind(FrameItem frame) {
            this.frame = frame;
            if (frame == null) {
                int padding = DensityUtils.dp2px(activity, 13f);
                previewImage.setPadding(padding, padding, padding, padding);
                previewImage.setBackgroundColor(activity.getResources().getColor(ColorIds.colorEmptyFrame));
                previewImage.setImageResource(DrawableIds.drawableFrameNone);
            } else {
                previewImage.setPadding(0, 0, 0, 0);
                previewImage.setBackgroundColor(0);
                // The adapter position is stored as a tag under the frameItemImage key, and the
                // same key and position are passed to ImageLoader.
                previewImage.setTag(ViewIds.frameItemImage, getAdapterPosition());
                ImageLoader.loadUrlSizedWithTag(activity, frame.getPreviewIcon(), DrawableIds.drawableFramePlaceholder, previewImage, ViewIds.frameItemImage, getAdapterPosition());
            }
            updateState();
        }

        public void updateState() {
            // Type 1 frames get no progress indicator and no download listener. Other frames ask
            // DownloadTask for their state, show it and register this holder for later callbacks;
            // the indicator stays visible unless the state is 3.
            if (frame == null || frame.getType() == 1) {
                progressView.setVisibility(8);
            } else {
                int downloadState = DownloadTask.getState(frame.getDownloadPath(), frame.getImagePath());
                progressView.setState(downloadState);
                DownloadTask.addListener(frame.getDownloadPath(), this);
                progressView.setVisibility(downloadState != 3 ? View.VISIBLE : View.GONE);
            }
            // The foreground is set on every bind or refresh, so it is also cleared from holders
            // whose frame is no longer selected.
            foregroundView.setForeground(selectedFrame == frame ? selectedForeground : null);
        }

        @Override
        public void onClick(View view) {
            // For frames that go through DownloadTask, state 1 or 2 ignores the tap. State 0
            // starts a download when online instead of selecting. Only other states fall through
            // to selection, and the empty slot and type 1 frames always do.
            if (frame != null && frame.getType() != 1) {
                int state = DownloadTask.getState(frame.getDownloadPath(), frame.getImagePath());
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (!NetworkUtils.isConnected(activity)) {
                        ToastUtils.show(activity, StringIds.stringIdNoNetwork, 500);
                        return;
                    }
                    // The indicator moves to state 1 at once, before any onStart callback arrives.
                    progressView.setState(1);
                    DownloadTask.download(frame.getDownloadPath(), frame.getImagePath(), true, this);
                    return;
                }
            }
            // Tapping the selected item again does nothing. Both adapters refresh because the
            // previous highlight may be in the other tab.
            if (selectedFrame != frame) {
                selectedFrame = frame;
                simpleAdapter.refresh();
                dazzleAdapter.refresh();
                freeStyleView.setFrame(selectedFrame);
            }
        }
    }

    /**
     * Position 0 is the empty slot (null frame), and position n maps to frames[n-1].
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {

        private FrameType mode;
        private List<FrameItem> frames;

        public FrameAdapter(FrameType mode, List<FrameItem> frames) {
            this.mode = mode;
            this.frames = frames;
        }

        @Override
        public int getItemCount() {
            if (mode == FrameType.SIMPLE) {
                return frames != null ? frames.size() + 1 - 3 : 1;
            }
            return frames != null ? 1 + frames.size() : 1;
        }

        @Override
        public void onBindViewHolder(FrameViewHolder viewHolder, int position) {
            FrameItem frame;
            if (position == 0) {
                frame = null;
            } else {
                frame = frames.get(position - 1);
            }
            viewHolder.bind(frame);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
            // A non-empty payload, as sent by refresh, only updates the download state and
            // highlight without reloading the preview; an empty payload gets the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.freestyleFrameItem, parent, false));
        }

        private void refresh() {
            // Covers every row including the empty slot, and the "check" payload sends each one to
            // updateState instead of a full bind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
