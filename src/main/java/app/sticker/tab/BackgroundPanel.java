/*
 * Lets the user recolor the current sticker in a StickerView across four tabs: text color, stroke,
 * background and shadow. There is a horizontal list of solid colors led by a (0, 0) pair entry, a
 * gradient list shown only for the color and background tabs, and a seek bar for the active
 * property's alpha. selectedTab is the shared state that every holder, adapter and listener reads
 * to decide which sticker property to read or write. Tapping a list item applies the pair, adjusts
 * alpha and the seek bar, pushes a TextRecord into EditHistory, then triggers payload rebinds so
 * the check marks follow the sticker. refreshPanel re-syncs the icon, seek bar and scroll
 * positions whenever the tab or sticker changes.
 */
package app.sticker.tab;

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

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import photoeditor.history.EditHistory;
import photoeditor.history.TextRecord;
import app.editor.sticker.panel.PanelBase;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.color.ColorLibrary;
import com.prisario.photoeditor.utils.color.ColorPair;
import com.prisario.photoeditor.utils.color.ColorType;
import com.prisario.photoeditor.view.CustomSeekBar;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the views and both adapters; initViews must run before refreshPanel, because refreshPanel
 * dereferences the adapters, layout managers and seek bar that initViews creates.
 */
public class BackgroundPanel extends BasePanel implements View.OnClickListener {
    private RecyclerView colorRecyclerView;
    private RecyclerView gradientRecyclerView;
    private ImageView progressIcon;
    private TextView progressText;
    private View colorTab;
    private View strokeTab;
    private View shadowTab;
    private View backgroundTab;
    private CustomSeekBar seekBar;
    private ColorAdapter colorAdapter;
    private LinearLayoutManager colorLayoutManager;
    private GradientAdapter gradientAdapter;
    private LinearLayoutManager gradientLayoutManager;
    /**
     * In-progress slider history entry: created with the before-state in onStartTrackingTouch,
     * then consumed and cleared in onStopTrackingTouch.
     */
    private TextRecord textRecord;
    /**
     * Constructor flag deciding whether seek bar drags are recorded in EditHistory; list taps
     * record history regardless of it.
     */
    private boolean saveHistory;
    private StickerView stickerView;
    /**
     * Currently chosen tab view, compared by identity everywhere to pick which sticker property is
     * shown or changed; initViews sets it to colorTab through selectTab.
     */
    private View selectedTab;

    public BackgroundPanel(BaseActivity baseActivity, PanelBase panelBase, StickerView stickerView, boolean z) {
        super(baseActivity);
        this.stickerView = stickerView;
        this.saveHistory = z;
        initViews();
        refreshPanel(true);
    }

    /**
     * 选择其中一个tab时
     */
    private void refreshPanel(boolean z) {
        // z is true only from the constructor. The icon and the gradient list visibility are set
        // before the sticker null check, so they follow the tab even when no sticker is current.
        ImageView imageView;
        int i;
        if (this.selectedTab == this.backgroundTab) {
            imageView = this.progressIcon;
            i = DrawableIds.ic_background_alpha;
        } else {
            imageView = this.progressIcon;
            i = DrawableIds.ic_alpha;
        }
        imageView.setImageResource(i);
        // Gradients apply only to text color and background, so the gradient list is hidden for
        // stroke and shadow.
        if (this.selectedTab == this.colorTab || this.selectedTab == this.backgroundTab) {
            this.gradientRecyclerView.setVisibility(View.VISIBLE);
        } else {
            this.gradientRecyclerView.setVisibility(View.GONE);
        }
        // Payload rebinds of both lists re-evaluate every check mark against the current sticker
        // and tab; with no current sticker every mark is hidden.
        this.colorAdapter.refreshChecked();
        this.gradientAdapter.refreshChecked();
        if (this.stickerView.getCurrentSticker() != null) {
            StickerItem sticker = this.stickerView.getCurrentSticker();
            LinearLayoutManager layoutManager;
            int heightLightPostion;
            ColorPair heightlightColor;
            if (selectedTab == colorTab) {
                // The seek bar is disabled while the text color equals the (0, 0) pair held by the
                // first solid entry, because NoneHolder sets alpha to 0 together with that pair.
                seekBar.setEnabled(!sticker.getTextColor().equals(new ColorPair(0, 0)));
                seekBar.setProgress(sticker.getTextAlpha());
                // 初始化时不滚动列表
                if (!sticker.isColorFill() || z) {
                    // Returns before any scrolling when the text is not color-filled or this is
                    // the first refresh, so in those cases only the seek bar is updated.
                    return;
                }
                heightlightColor = sticker.getTextColor();
                // indexOf returns -1 when the pair is absent from the solid list (for example a
                // gradient pair), and Math.max turns that into 0 so the list scrolls to its start;
                // the gradient list is scrolled below.
                colorLayoutManager.scrollToPosition(Math.max(colorAdapter.indexOfColor(heightlightColor), 0));
                layoutManager = gradientLayoutManager;
                heightLightPostion = gradientAdapter.indexOfColor(heightlightColor);
            } else if (selectedTab == strokeTab) {
                // Stroke and shadow use only the solid list, so only colorLayoutManager is
                // scrolled for them.
                this.seekBar.setEnabled(!sticker.getStrokeColor().equals(new ColorPair(0, 0)));
                this.seekBar.setProgress(sticker.getStrokeAlpha());
                heightlightColor = sticker.getStrokeColor();
                layoutManager = colorLayoutManager;
                heightLightPostion = this.colorAdapter.indexOfColor(heightlightColor);
            } else if (selectedTab == backgroundTab) {
                this.seekBar.setEnabled(!sticker.getBackgroundColor().equals(new ColorPair(0, 0)));
                this.seekBar.setProgress(sticker.getBackgroundAlpha());
                heightlightColor = sticker.getBackgroundColor();
                // Background scrolls both lists like the color tab, but it has no color-fill or
                // first-refresh guard.
                colorLayoutManager.scrollToPosition(Math.max(colorAdapter.indexOfColor(heightlightColor), 0));
                layoutManager = gradientLayoutManager;
                heightLightPostion = gradientAdapter.indexOfColor(heightlightColor);
            } else {
                // Any other selectedTab value leaves the seek bar and the lists untouched.
                if (selectedTab != shadowTab) {
                    return;
                }
                this.seekBar.setEnabled(!sticker.getShadowColor().equals(new ColorPair(0, 0)));
                this.seekBar.setProgress(sticker.getShadowAlpha());
                heightlightColor = sticker.getShadowColor();
                layoutManager = colorLayoutManager;
                heightLightPostion = this.colorAdapter.indexOfColor(heightlightColor);
            }
            // Worked example: color tab, color-filled text whose pair sits at gradient index 3 and
            // is absent from the solid list; the solid list scrolls to 0 and the gradient list to
            // 3.
            layoutManager.scrollToPosition(Math.max(heightLightPostion, 0));
        }
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        this.rootView = this.activity.getLayoutInflater().inflate(ResIdsPrimary.panel_sticker_color, null);
        this.colorTab = this.rootView.findViewById(ViewIds.tab_color);
        this.strokeTab = rootView.findViewById(ViewIds.tab_stroke);
        this.backgroundTab = rootView.findViewById(ViewIds.tab_background);
        this.shadowTab = rootView.findViewById(ViewIds.tab_shadow);

        // 16dp converted to pixels and passed to EdgeSpaceDecoration for both lists, so the two
        // lists get identical edge spacing.
        int space = DensityUtils.dp2px(this.activity, 16.0f);
        this.colorRecyclerView = this.rootView.findViewById(ViewIds.color_recycler);
        // The list's own size does not depend on its items, which lets RecyclerView skip relayout
        // on item changes such as the check payload rebinds.
        this.colorRecyclerView.setHasFixedSize(true);
        this.colorRecyclerView.addItemDecoration(new EdgeSpaceDecoration(0, true, false, space, space));
        this.colorLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.colorRecyclerView.setLayoutManager(this.colorLayoutManager);
        // Each adapter loads its palette from ColorLibrary in its own constructor, so the lists
        // are filled before the first refreshPanel.
        this.colorAdapter = new ColorAdapter();
        this.colorRecyclerView.setAdapter(this.colorAdapter);
        this.gradientRecyclerView = this.rootView.findViewById(ViewIds.gradient_recycler);
        this.gradientRecyclerView.setHasFixedSize(true);
        this.gradientRecyclerView.addItemDecoration(new EdgeSpaceDecoration(0, true, false, space, space));
        this.gradientLayoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        this.gradientRecyclerView.setLayoutManager(this.gradientLayoutManager);
        this.gradientAdapter = new GradientAdapter();
        this.gradientRecyclerView.setAdapter(this.gradientAdapter);
        this.progressIcon = this.rootView.findViewById(ViewIds.progress_icon);
        this.seekBar = this.rootView.findViewById(ViewIds.seek_bar);
        this.progressText = this.rootView.findViewById(ViewIds.progress_text);
        // All four tabs share this panel's onClick, which maps view ids back to the tab fields.
        this.colorTab.setOnClickListener(this);
        this.strokeTab.setOnClickListener(this);
        this.backgroundTab.setOnClickListener(this);
        this.shadowTab.setOnClickListener(this);

        // The color tab is selected before the listener is attached and before refreshPanel runs,
        // so selectedTab is never null after initViews.
        selectTab(this.colorTab);
        this.seekBar.setOnProgressChangeListener(new CustomSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(CustomSeekBar customSeekBar, int i, boolean z) {
                // z is the listener's from-user flag: only when it is set does the alpha reach the
                // sticker, and it then needs refresh plus invalidate to be redrawn.
                if (z && stickerView.getCurrentSticker() != null) {
                    StickerItem sticker = stickerView.getCurrentSticker();
                    if (selectedTab == colorTab) {
                        sticker.setTextAlpha(i);
                    } else if (selectedTab == strokeTab) {
                        sticker.setStrokeAlpha(i);
                    } else if (selectedTab == backgroundTab) {
                        sticker.setBackgroundAlpha(i);
                    } else if (selectedTab == shadowTab) {
                        sticker.setShadowAlpha(i);
                    }
                    sticker.refresh();
                    stickerView.invalidate();
                }
                // The label is updated whether or not the change came from the user, keeping it in
                // step with programmatic setProgress calls too.
                progressText.setText(i + "");
            }

            @Override
            public void onStartTrackingTouch(CustomSeekBar customSeekBar) {
                // Snapshot taken once per drag; with saveHistory off or no sticker, textRecord
                // stays null and the stop callback records nothing.
                if (saveHistory && stickerView.getCurrentSticker() != null) {
                    textRecord = new TextRecord(stickerView.getCurrentSticker());
                    textRecord.saveBeforeState();
                }
            }

            @Override
            public void onStopTrackingTouch(CustomSeekBar customSeekBar) {
                // Adds the whole drag as a single history entry and clears textRecord, so a later
                // stop without a matching start cannot add it again.
                if (saveHistory && stickerView.getCurrentSticker() != null && textRecord != null) {
                    textRecord.saveAfterState();
                    EditHistory.getInstance().add(textRecord);
                    textRecord = null;
                }
            }
        });
    }

    /**
     * Clears the previous tab's selected state (null on the first call) so that only one tab view
     * is selected at a time.
     */
    private void selectTab(View view) {
        if (this.selectedTab != null) {
            this.selectedTab.setSelected(false);
        }
        this.selectedTab = view;
        view.setSelected(true);
    }

    /**
     * Called when the current sticker changes; passes false so the lists scroll to the new
     * sticker's colors.
     */
    public void onStickerChanged() {
        refreshPanel(false);
    }

    /**
     * These overrides only delegate to BasePanel.
     */
    @Override
    public void attachView(ViewGroup viewGroup) {
        super.attachView(viewGroup);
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
    public void onClick(View view) {
        // Taps on the already selected tab return early, avoiding a redundant refresh and scroll;
        // ids other than the four tabs are ignored.
        int id = view.getId();
        View tab;
        if (id == ViewIds.tab_color) {
            if (!this.colorTab.isSelected()) {
                tab = this.colorTab;
            } else {
                return;
            }
        } else if (id == ViewIds.tab_stroke) {
            if (!this.strokeTab.isSelected()) {
                tab = this.strokeTab;
            } else {
                return;
            }
        } else if (id == ViewIds.tab_background) {
            if (!this.backgroundTab.isSelected()) {
                tab = this.backgroundTab;
            } else {
                return;
            }
        } else if (id != ViewIds.tab_shadow) {
            return;
        } else {
            if (!this.shadowTab.isSelected()) {
                tab = this.shadowTab;
            } else {
                return;
            }
        }
        // selectTab must come before refreshPanel, which reads selectedTab to choose which
        // property to show.
        selectTab(tab);
        refreshPanel(false);
    }

    /**
     * Item for one gradient pair. It is visible only on the color and background tabs, but its
     * check logic covers all four tabs.
     */
    private class GradientHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkView;
        private GradientDrawable gradientDrawable;
        private ColorPair colorPair;

        public GradientHolder(View view) {
            super(view);
            this.checkView = view.findViewById(ViewIds.check_icon);
            view.setOnClickListener(this);
        }

        /**
         * The check shows when this pair equals the active tab's sticker color; for text it also
         * requires isColorFill, so a matching pair on text that is not color-filled stays
         * unchecked.
         */
        public void refreshCheck() {
            boolean z = false;
            if (stickerView.getCurrentSticker() != null) {
                StickerItem sticker = stickerView.getCurrentSticker();
                if (selectedTab == colorTab) {
                    z = this.colorPair.equals(sticker.getTextColor()) && sticker.isColorFill();
                } else if (selectedTab == strokeTab) {
                    z = this.colorPair.equals(sticker.getStrokeColor());
                } else if (selectedTab == backgroundTab) {
                    z = this.colorPair.equals(sticker.getBackgroundColor());
                } else if (selectedTab == shadowTab) {
                    z = this.colorPair.equals(sticker.getShadowColor());
                }
            }
            this.checkView.setVisibility(z ? View.VISIBLE : View.GONE);
        }

        public void bind(ColorPair colorPair) {
            this.colorPair = colorPair;
            // A new top-left to bottom-right drawable is built from the pair's start and end
            // colors on every full bind, because holders are recycled across positions.
            this.gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    new int[]{this.colorPair.getStartColor(), this.colorPair.getEndColor()});
            this.itemView.setBackground(this.gradientDrawable);
            refreshCheck();
        }

        @Override
        public void onClick(View view) {
            if (stickerView.getCurrentSticker() != null) {
                StickerItem sticker = stickerView.getCurrentSticker();
                // The before-state is captured ahead of any change so the history entry can
                // restore it.
                TextRecord record = new TextRecord(sticker);
                record.saveBeforeState();
                if (selectedTab == colorTab) {
                    // Choosing the pair that is already applied returns without touching the
                    // sticker or the history.
                    if (this.colorPair.equals(sticker.getTextColor())) {
                        return;
                    }
                    seekBar.setEnabled(true);
                    // Alpha 0 would leave the new color invisible, so text alpha is raised to 100
                    // and the seek bar follows; the background branch uses 50 instead.
                    if (sticker.getTextAlpha() == 0) {
                        sticker.setTextAlpha(100);
                        seekBar.setProgress(100);
                    }
                    // Text changes call sticker.refresh before the invalidate below; the
                    // background branch only invalidates.
                    sticker.setTextColor(this.colorPair);
                    sticker.refresh();
                } else if (selectedTab == backgroundTab) {
                    if (this.colorPair.equals(sticker.getBackgroundColor())) {
                        return;
                    }
                    seekBar.setEnabled(true);
                    if (sticker.getBackgroundAlpha() == 0) {
                        sticker.setBackgroundAlpha(50);
                        seekBar.setProgress(50);
                    }
                    sticker.setBackgroundColor(this.colorPair);
                }
                // Tap changes are recorded whenever a sticker exists, independent of saveHistory;
                // stroke and shadow taps here record an entry with no change.
                stickerView.invalidate();
                record.saveAfterState();
                EditHistory.getInstance().add(record);
                // Both lists are refreshed for text and background, because the newly checked or
                // previously checked entry may sit in either list.
                if (selectedTab == colorTab || selectedTab == backgroundTab) {
                    colorAdapter.refreshChecked();
                    gradientAdapter.refreshChecked();
                    return;
                }
                colorAdapter.refreshChecked();
            }
        }
    }

    /**
     * Item for one solid color; its swatch is painted with only the pair's start color.
     */
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkView;
        private ColorPair colorPair;

        public ColorHolder(View view) {
            super(view);
            this.checkView = view.findViewById(ViewIds.check_icon);
            view.setOnClickListener(this);
        }

        /**
         * Uses the same match rules as GradientHolder.refreshCheck, covering all four tabs.
         */
        public void refreshCheck(int i) {
            boolean z = false;
            if (stickerView.getCurrentSticker() != null) {
                StickerItem sticker = stickerView.getCurrentSticker();
                if (selectedTab == colorTab) {
                    z = this.colorPair.equals(sticker.getTextColor()) && sticker.isColorFill();
                } else if (selectedTab == strokeTab) {
                    z = this.colorPair.equals(sticker.getStrokeColor());
                } else if (selectedTab == backgroundTab) {
                    z = this.colorPair.equals(sticker.getBackgroundColor());
                } else if (selectedTab == shadowTab) {
                    z = this.colorPair.equals(sticker.getShadowColor());
                }
            }
            this.checkView.setVisibility(z ? View.VISIBLE : View.GONE);
        }

        public void bind(ColorPair colorPair) {
            this.colorPair = colorPair;
            this.itemView.setBackgroundColor(this.colorPair.getStartColor());
            refreshCheck(getAdapterPosition());
        }

        @Override
        public void onClick(View view) {
            if (stickerView.getCurrentSticker() != null) {
                StickerItem sticker = stickerView.getCurrentSticker();
                TextRecord record = new TextRecord(sticker);
                record.saveBeforeState();
                // Same flow as the gradient holder, extended to stroke and shadow: reapplying the
                // current pair returns early, and a zero alpha is raised to 100 for text and
                // stroke, or 50 for background and shadow, before the pair is set.
                if (selectedTab == colorTab) {
                    if (this.colorPair.equals(sticker.getTextColor())) {
                        return;
                    }
                    seekBar.setEnabled(true);
                    if (sticker.getTextAlpha() == 0) {
                        sticker.setTextAlpha(100);
                        seekBar.setProgress(100);
                    }
                    sticker.setTextColor(this.colorPair);
                    sticker.refresh();
                } else if (selectedTab == strokeTab) {
                    if (this.colorPair.equals(sticker.getStrokeColor())) {
                        return;
                    }
                    seekBar.setEnabled(true);
                    if (sticker.getStrokeAlpha() == 0) {
                        sticker.setStrokeAlpha(100);
                        seekBar.setProgress(100);
                    }
                    sticker.setStrokeColor(this.colorPair);
                } else if (selectedTab == backgroundTab) {
                    if (this.colorPair.equals(sticker.getBackgroundColor())) {
                        return;
                    }
                    seekBar.setEnabled(true);
                    if (sticker.getBackgroundAlpha() == 0) {
                        sticker.setBackgroundAlpha(50);
                        seekBar.setProgress(50);
                    }
                    sticker.setBackgroundColor(this.colorPair);
                } else if (selectedTab == shadowTab) {
                    if (this.colorPair.equals(sticker.getShadowColor())) {
                        return;
                    }
                    seekBar.setEnabled(true);
                    if (sticker.getShadowAlpha() == 0) {
                        sticker.setShadowAlpha(50);
                        seekBar.setProgress(50);
                    }
                    sticker.setShadowColor(this.colorPair);
                }
                stickerView.invalidate();
                record.saveAfterState();
                EditHistory.getInstance().add(record);
                // For stroke and shadow only the solid list can hold a check, so only it is
                // refreshed.
                if (selectedTab == colorTab || selectedTab == backgroundTab) {
                    colorAdapter.refreshChecked();
                    gradientAdapter.refreshChecked();
                    return;
                }
                colorAdapter.refreshChecked();
            }
        }
    }

    /**
     * Solid palette list; position 0 is always the (0, 0) pair inserted at construction and
     * rendered by NoneHolder, and every other position is rendered by ColorHolder.
     */
    private class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ColorPair> colors = new ArrayList<>();

        public ColorAdapter() {
            // The palette comes from ColorLibrary's COLOR entries; the (0, 0) pair is prepended
            // after loading, shifting each loaded entry up by one position.
            this.colors.addAll(ColorLibrary.getInstance(activity).getColors(ColorType.COLOR));
            // 第一项为"无颜色"
            colors.add(0, new ColorPair(0, 0));
        }

        /**
         * The "check" payload makes RecyclerView call the three-argument onBindViewHolder, which
         * only refreshes marks instead of rebuilding backgrounds.
         */
        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemViewType(int i) {
            // View type follows position rather than content, relying on the (0, 0) pair staying
            // at index 0.
            return i == 0 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Type 0 inflates the none layout; every other type uses the item_color layout, which
            // GradientAdapter also uses.
            if (i == 0) {
                return new NoneHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.item_color_none, viewGroup, false));
            }
            return new ColorHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.item_color, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The casts depend on getItemViewType, so the holder class always matches the layout
            // created for that position.
            if (getItemViewType(i) == 0) {
                ((NoneHolder) viewHolder).bind(this.colors.get(i));
            } else {
                ((ColorHolder) viewHolder).bind(this.colors.get(i));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List<Object> list) {
            // An empty payload list is a full rebind, which the base class forwards to the
            // two-argument overload; any payload only re-evaluates the check or selection.
            if (list.isEmpty()) {
                super.onBindViewHolder(viewHolder, i, list);
            } else if (getItemViewType(i) == 0) {
                ((NoneHolder) viewHolder).refreshSelection(i);
            } else {
                ((ColorHolder) viewHolder).refreshCheck(i);
            }
        }

        @Override
        public int getItemCount() {
            return this.colors == null ? 0 : this.colors.size();
        }

        /**
         * Relies on ColorPair.equals and returns -1 when no entry matches, which refreshPanel
         * clamps to 0.
         */
        public int indexOfColor(ColorPair colorPair) {
            return this.colors.indexOf(colorPair);
        }
    }

    /**
     * Holder for the first solid entry; selecting it clears the active property by setting its
     * alpha to 0 and disabling the seek bar.
     */
    private class NoneHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout container;
        private ImageView noneIcon;
        private GradientDrawable normalDrawable;
        private GradientDrawable selectedDrawable;
        private ColorPair colorPair;

        public NoneHolder(View view) {
            super(view);
            this.container = view.findViewById(ViewIds.none_container);
            this.noneIcon = view.findViewById(ViewIds.none_icon);
            view.setOnClickListener(this);
            // Two drawables with 5dp corners: a filled one used as the permanent background, and a
            // 2dp theme-colored outline laid over it as foreground only when selected.
            this.normalDrawable = new GradientDrawable();
            this.normalDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0f));
            this.normalDrawable.setColor(-12895429);
            this.selectedDrawable = new GradientDrawable();
            this.selectedDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5.0f));
            this.selectedDrawable.setStroke(DensityUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorIds.color_theme));
        }

        /**
         * Uses the same match rules as the other holders, but selection swaps the container
         * foreground instead of showing a check icon.
         */
        public void refreshSelection(int i) {
            boolean z = false;
            if (stickerView.getCurrentSticker() != null) {
                StickerItem sticker = stickerView.getCurrentSticker();
                if (selectedTab == colorTab) {
                    z = this.colorPair.equals(sticker.getTextColor()) && sticker.isColorFill();
                } else if (selectedTab == strokeTab) {
                    z = this.colorPair.equals(sticker.getStrokeColor());
                } else if (selectedTab == backgroundTab) {
                    z = this.colorPair.equals(sticker.getBackgroundColor());
                } else if (selectedTab == shadowTab) {
                    z = this.colorPair.equals(sticker.getShadowColor());
                }
            }
            this.container.setForeground(z ? this.selectedDrawable : null);
        }

        public void bind(ColorPair colorPair) {
            this.colorPair = colorPair;
            this.container.setBackground(this.normalDrawable);
            refreshSelection(getAdapterPosition());
        }

        /**
         * The seek bar is zeroed and disabled alongside the sticker change so the slider matches
         * alpha 0; if the pair already matches, nothing changes and no history is added.
         */
        @Override
        public void onClick(View view) {
            if (stickerView.getCurrentSticker() != null) {
                StickerItem sticker = stickerView.getCurrentSticker();
                TextRecord record = new TextRecord(sticker);
                record.saveBeforeState();
                if (selectedTab == colorTab) {
                    if (this.colorPair.equals(sticker.getTextColor())) {
                        return;
                    }
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    sticker.setTextAlpha(0);
                    sticker.setTextColor(this.colorPair);
                    sticker.refresh();
                } else if (selectedTab == strokeTab) {
                    if (this.colorPair.equals(sticker.getStrokeColor())) {
                        return;
                    }
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    sticker.setStrokeAlpha(0);
                    sticker.setStrokeColor(this.colorPair);
                } else if (selectedTab == backgroundTab) {
                    if (this.colorPair.equals(sticker.getBackgroundColor())) {
                        return;
                    }
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    sticker.setBackgroundAlpha(0);
                    sticker.setBackgroundColor(this.colorPair);
                } else if (selectedTab == shadowTab) {
                    if (this.colorPair.equals(sticker.getShadowColor())) {
                        return;
                    }
                    seekBar.setProgress(0);
                    seekBar.setEnabled(false);
                    sticker.setShadowAlpha(0);
                    sticker.setShadowColor(this.colorPair);
                }
                stickerView.invalidate();
                record.saveAfterState();
                EditHistory.getInstance().add(record);
                // Same refresh rule as the other holders, with the branches written the other way
                // round.
                if (selectedTab != colorTab && selectedTab != backgroundTab) {
                    colorAdapter.refreshChecked();
                } else {
                    colorAdapter.refreshChecked();
                    gradientAdapter.refreshChecked();
                }
            }
        }
    }

    /**
     * Gradient palette list built from ColorLibrary's GRADIENT_COLOR entries, with a single view
     * type backed by GradientHolder.
     */
    private class GradientAdapter extends RecyclerView.Adapter<GradientHolder> {
        private List<ColorPair> colors = new ArrayList<>();

        public GradientAdapter() {
            this.colors.addAll(ColorLibrary.getInstance(activity).getColors(ColorType.GRADIENT_COLOR));
        }

        private void refreshChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public GradientHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GradientHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.item_color, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(GradientHolder gradientHolder, int i, List<Object> list) {
            // Payload rebinds only recompute the check; an empty list falls through to the full
            // bind, which rebuilds the gradient drawable.
            if (list.isEmpty()) {
                super.onBindViewHolder(gradientHolder, i, list);
            } else {
                gradientHolder.refreshCheck();
            }
        }

        @Override
        public void onBindViewHolder(GradientHolder gradientHolder, int i) {
            gradientHolder.bind(this.colors.get(i));
        }

        @Override
        public int getItemCount() {
            return this.colors.size();
        }

        /**
         * Returns -1 for pairs found only in the solid list; refreshPanel clamps that with
         * Math.max before scrolling.
         */
        public int indexOfColor(ColorPair colorPair) {
            return this.colors.indexOf(colorPair);
        }
    }
}
