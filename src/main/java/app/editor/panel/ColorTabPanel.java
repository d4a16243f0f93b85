/*
 * Builds a two-tab panel for the fit editor: one page holds strength and offset seek bars, the
 * other a horizontal list of preset colors, and each change goes straight into the FitView. The
 * constructor inflates both pages, binds them to a pager driven by the tab strip, and makes each
 * seek bar update its number label and the matching FitView setter. The color holders share
 * selectedIndex and the colors array with the outer class. A click sets the fill color, moves the
 * selection and asks the adapter to redraw only the check marks. bringToFront only reorders a view
 * that addTo has already added.
 */
package app.editor.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.CustomSeekBar;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.prisario.photoeditor.view.viewpager.NoScrollViewPager;
import com.lb.library.DensityUtils;

import app.editor.core.ArrayIds;
import app.editor.core.LayoutIds;
import app.resid.StringIds;
import app.resid.ViewIds;
import photoeditor.adapter.ViewPagerAdapter;
import app.doodle.FitFragment;

import java.util.ArrayList;
import java.util.List;

public class ColorTabPanel {

    private PhotoEditorActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private CustomSeekBar strengthSeekBar;
    private CustomSeekBar offsetSeekBar;
    private TextView strengthText, offsetText;
    private RecyclerView colorList;
    private ColorAdapter colorAdapter;
    private int[] colors;
    /**
     * Adapter position of the checked color. Starting at 1 puts the check on the second color
     * before any click, while the FitView receives a fill color only from a click.
     */
    private int selectedIndex = 1;
    private FitView fitView;

    public ColorTabPanel(PhotoEditorActivity activity, FitFragment fragment, FitView fitView, OverlayHost overlayHost) {
        this.activity = activity;
        this.fitView = fitView;
        // Inflated without a parent, so the root's XML layout params are dropped and addTo's
        // FrameLayout applies its default params.
        rootView = activity.getLayoutInflater().inflate(LayoutIds.fitTabPanel, null);
        // Swallow touches so they don't reach the views beneath the panel.
        rootView.setOnTouchListener((v, event) -> true);
        tabLayout = rootView.findViewById(ViewIds.tabLayout);
        viewPager = rootView.findViewById(ViewIds.viewPager);
        // Scrolling is switched off on the pager; once setupWithViewPager runs below, tab clicks
        // set the current page.
        viewPager.setScrollEnabled(false);
        viewPager.setSmoothScrollEnabled(false);
        View viewSeekBar = LayoutInflater.from(this.activity).inflate(LayoutIds.fitSeekBarPage, null);
        View viewColor = LayoutInflater.from(this.activity).inflate(LayoutIds.fitColorPage, null);
        // Pages and titles pair up by index: 0 is the seek-bar page and 1 is the color page.
        List<View> pages = new ArrayList<>();
        pages.add(viewSeekBar);
        pages.add(viewColor);
        List<String> titles = new ArrayList<>();
        titles.add(this.activity.getString(StringIds.seekBarTabTitle));
        titles.add(this.activity.getString(StringIds.colorTabTitle));
        viewPager.setAdapter(new ViewPagerAdapter(pages, titles));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(this.activity, DensityUtils.dp2px(this.activity, 60f), DensityUtils.dp2px(this.activity, 2f)));
        strengthSeekBar = viewSeekBar.findViewById(ViewIds.strengthSeekBar);
        offsetSeekBar = viewSeekBar.findViewById(ViewIds.offsetSeekBar);
        strengthText = viewSeekBar.findViewById(ViewIds.strengthValue);
        offsetText = viewSeekBar.findViewById(ViewIds.offsetValue);
        strengthSeekBar.setOnProgressChangeListener(new CustomSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(CustomSeekBar customSeekBar, int progress, boolean isTouchProgress) {
                // The raw progress is shown and passed unchanged. isTouchProgress is ignored, so
                // programmatic changes reach the FitView as well.
                strengthText.setText(String.valueOf(progress));
                fitView.setStrength(progress);
            }

            @Override
            public void onStartTrackingTouch(CustomSeekBar customSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(CustomSeekBar customSeekBar) {
            }
        });
        offsetSeekBar.setOnProgressChangeListener(new CustomSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(CustomSeekBar customSeekBar, int progress, boolean isTouchProgress) {
                offsetText.setText(String.valueOf(progress));
                // Like strength, the offset label and the FitView are updated on every progress
                // step, not only when tracking stops.
                fitView.setOffset(progress);
            }

            @Override
            public void onStartTrackingTouch(CustomSeekBar customSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(CustomSeekBar customSeekBar) {
            }
        });
        // The length of this resource array sets the adapter's item count; positions map
        // one-to-one onto its entries.
        colors = this.activity.getResources().getIntArray(ArrayIds.colors);
        int padding = DensityUtils.dp2px(this.activity, 16f);
        colorList = viewColor.findViewById(ViewIds.colorRecycler);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, padding, padding));
        colorList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
    }

    public void addTo(FrameLayout parent) {
        parent.addView(rootView);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(rootView);
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView checkView;

        public ColorHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(ViewIds.colorCheck);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int index) {
            itemView.setBackgroundColor(colors[index]);
            updateSelection(index);
        }

        public void updateSelection(int index) {
            boolean selected = selectedIndex == index;
            checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The current adapter position is the index into colors and becomes the new
            // selectedIndex.
            int index = getAdapterPosition();
            fitView.setFillColor(colors[index]);
            selectedIndex = index;
            // Every item is refreshed because the previously checked position isn't kept
            // separately; each holder recomputes its check from selectedIndex.
            colorAdapter.refreshSelection();
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        // Rebinds with a payload so only the check marks are refreshed.
        private void refreshSelection() {
            // With 12 colors this rebinds positions 0 to 11 with the "check" payload, and each
            // goes through the payload branch to updateSelection, so backgrounds aren't reset.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind: the base implementation forwards to the
            // two-argument onBindViewHolder, which sets the background and the check.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.colorItem, parent, false));
        }
    }
}
