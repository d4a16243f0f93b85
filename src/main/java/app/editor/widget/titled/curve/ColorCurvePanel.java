/*
 * Manages the colour adjustment panel: a horizontal list of the editor's filters, a seek bar
 * shared with the host activity, and a curve editor that is inflated only when first needed.
 * Position 0 is the curve filter: tapping it opens the curve editor and hides the seek bar.
 * Tapping any other row selects it, loads its progress into the seek bar and shows the bar. Seek
 * bar changes write progress into the selected filter, refresh the value labels and request a
 * render. Curve edits copy point values into the curve filter and re-apply the curves.
 */
package app.editor.widget.titled.curve;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.editor.curve.ColorAdjustButton;
import com.prisario.photoeditor.view.editor.curve.CurveChannel;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.lb.library.ScreenUtils;

import app.resid.ColorIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.photo.editor.doodle.AdjustEditor;
import app.filter.AdjustFilter;
import app.core.editor.model.filter.ColorEffect;
import app.photo.editor.model.filter.CurveFilter;
import app.media.gpu.render.image.base.Filter;

import java.util.List;

public class ColorCurvePanel extends BasePanel
    implements ViewStub.OnInflateListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private AdjustEditor editor;
    private RecyclerView recyclerView;
    private ViewStub adjustStub;
    private ViewGroup adjustPanel;
    private ItemAdapter adapter;
    private ColorAdjustButton rgbButton;
    private ColorAdjustButton redButton;
    private ColorAdjustButton greenButton;
    private ColorAdjustButton blueButton;
    private ImageView resetButton;
    private CurveView curveView;
    private DoubleOriSeekBar seekBar;
    private List<Filter> items;
    private LinearLayout seekContainer;
    private TextView valueText;
    /**
     * Stays at -1 until a row other than 0 is tapped. While it is negative, onProgressChanged
     * ignores changes and setSeekVisible keeps the bar hidden. The same index addresses both items
     * and the adapter's icon and name arrays.
     */
    private int selectedIndex;
    /**
     * Cast from the first filter in the constructor, so the editor's filter list must start with a
     * CurveFilter or construction throws.
     */
    private CurveFilter curveItem;

    public ColorCurvePanel(BaseActivity baseActivity, AdjustEditor adjustEditor) {
        super(baseActivity);
        selectedIndex = -1;
        editor = adjustEditor;
        // The panel reads and mutates the filter objects in this list directly; renders pick up
        // the changes through editor.requestRender.
        items = adjustEditor.getFilters();
        curveItem = (CurveFilter) items.get(0);
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.adjustPanel, null);
        recyclerView = rootView.findViewById(ViewIds.adjustRecyclerView);
        recyclerView.setHasFixedSize(true);
        // Orientation 0 is horizontal, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        // The seek bar, value text, reset button and curve stub are looked up in the editor's
        // activity rather than in rootView, so they live outside this panel's layout.
        seekContainer = (LinearLayout) editor.getActivity().findViewById(ViewIds.seekBarLayout);
        valueText = (TextView) editor.getActivity().findViewById(ViewIds.seekBarValue);
        editor.getActivity().findViewById(ViewIds.seekBarReset).setOnClickListener(this);
        seekBar = (DoubleOriSeekBar) editor.getActivity().findViewById(ViewIds.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        adjustStub = (ViewStub) editor.getActivity().findViewById(ViewIds.curveStub);
        adjustStub.setOnInflateListener(this);
    }

    /**
     * Returns true when an AdjustFilter or ColorEffect is at its default, and also for any other
     * filter type. updateItem uses this to hide the value label of unselected rows.
     */
    private boolean isAdjustable(Filter filter) {
        if (filter instanceof AdjustFilter) {
            return ((AdjustFilter) filter).isDefault();
        }
        if (filter instanceof ColorEffect) {
            return ((ColorEffect) filter).isDefault();
        }
        return true;
    }

    /**
     * The first request to show inflates the stub, and onInflate then stores adjustPanel; later
     * requests only switch between VISIBLE (0) and GONE (8). The seek bar always takes the
     * opposite state of the curve panel.
     */
    private void setPanelVisible(boolean flag) {
        if (flag) {
            if (adjustPanel == null) {
                adjustStub.inflate();
            } else {
                adjustPanel.setVisibility(0);
            }
        } else if (adjustPanel != null) {
            adjustPanel.setVisibility(8);
        }
        setSeekVisible(!flag);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the curve panel exists and is on screen, and pressing it
        // hides the panel.
        if (adjustPanel == null || !adjustPanel.isShown()) {
            return false;
        }
        setPanelVisible(false);
        return true;
    }

    public void onClick(View view) {
        int i = view.getId();
        // Moves the bar to the selected filter's default. The filter itself is written only in
        // onProgressChanged, so the reset depends on the bar reporting the new progress. Any
        // filter that is not an AdjustFilter is cast to ColorEffect here.
        if (i == ViewIds.seekBarReset) {
            Filter filter = items.get(selectedIndex);
            int j;
            if (filter instanceof AdjustFilter) {
                j = ((AdjustFilter) filter).getDefaultProgress();
            } else {
                j = ((ColorEffect) filter).getDefaultProgress();
            }
            seekBar.setProgress(j);
        } else if (i == ViewIds.curveRgb) {
            // The four channel buttons behave as a single choice. Tapping the one already checked
            // returns early, so the curve view's channel is not set again.
            if (rgbButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(true);
            redButton.setChecked(false);
            greenButton.setChecked(false);
            blueButton.setChecked(false);
            curveView.setChannel(CurveChannel.RGB);
        } else if (i == ViewIds.curveRed) {
            if (redButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(false);
            redButton.setChecked(true);
            greenButton.setChecked(false);
            blueButton.setChecked(false);
            curveView.setChannel(CurveChannel.R);
        } else if (i == ViewIds.curveGreen) {
            if (greenButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(false);
            redButton.setChecked(false);
            greenButton.setChecked(true);
            blueButton.setChecked(false);
            curveView.setChannel(CurveChannel.G);
        } else if (i == ViewIds.curveBlue) {
            if (blueButton.isChecked()) {
                return;
            }
            rgbButton.setChecked(false);
            redButton.setChecked(false);
            greenButton.setChecked(false);
            blueButton.setChecked(true);
            curveView.setChannel(CurveChannel.B);
        } else if (i == ViewIds.curveReset) {
            curveView.reset();
            // After a reset the reset button is disabled and dimmed to 0.4 alpha when the curve is
            // at its default, matching the rule used after each curve edit.
            resetButton.setEnabled(!curveView.isDefault());
            resetButton.setAlpha(curveView.isDefault() ? 0.4f : 1.0f);
        }
    }

    /**
     * Runs once, when setPanelVisible first inflates the stub. It sizes the panel and wires all
     * curve controls, so none of those fields is set before the first inflation.
     */
    public void onInflate(ViewStub viewstub, View view) {
        adjustPanel = (ViewGroup) view;
        FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams) adjustPanel.getLayoutParams();
        layoutparams.width = -1;
        // Width -1 is MATCH_PARENT, and the height is three quarters of the screen width; for
        // example, 1080 px gives 810 px.
        layoutparams.height = (int) (ScreenUtils.getScreenWidth(activity) / 4.0F * 3F);
        adjustPanel.setLayoutParams(layoutparams);
        // Consume touches so they don't reach the views below the panel
        view.findViewById(ViewIds.curveContent).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rgbButton = (com.prisario.photoeditor.view.editor.curve.ColorAdjustButton) view.findViewById(ViewIds.curveRgb);
        redButton = (com.prisario.photoeditor.view.editor.curve.ColorAdjustButton) view.findViewById(ViewIds.curveRed);
        greenButton = (com.prisario.photoeditor.view.editor.curve.ColorAdjustButton) view.findViewById(ViewIds.curveGreen);
        blueButton = (com.prisario.photoeditor.view.editor.curve.ColorAdjustButton) view.findViewById(ViewIds.curveBlue);
        rgbButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        resetButton = view.findViewById(ViewIds.curveReset);
        resetButton.setOnClickListener(this);
        curveView = view.findViewById(ViewIds.curveView);
        curveView.setOnCurveChangedListener(new com.prisario.photoeditor.view.editor.curve.CurveView.OnCurveChangedListener() {

            // Each filter array entry i takes entry 2i from the matching curve-view array, so only
            // every second value is copied. For example, filter index 3 takes view index 6. The
            // view arrays must therefore be at least twice as long as the filter arrays.
            public void onCurveChanged(float af[], float af1[], float af2[], float af3[]) {
                float af4[] = curveItem.getRgbPoints();
                float af5[] = curveItem.getRedPoints();
                float af6[] = curveItem.getGreenPoints();
                float af7[] = curveItem.getBluePoints();
                for (int i = 0; i < af4.length; i++) {
                    int j = i * 2;
                    af4[i] = af[j];
                    af5[i] = af1[j];
                    af6[i] = af2[j];
                    af7[i] = af3[j];
                }

                // The point arrays are changed in place, so the new curves take effect only after
                // applyCurves, and they reach the screen only after the render request.
                curveItem.applyCurves();
                editor.requestRender();
                resetButton.setEnabled(!curveView.isDefault());
                resetButton.setAlpha(curveView.isDefault() ? 0.4f : 1.0f);
            }

        });
    }

    public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        boolean flag1 = false;
        // Progress changes arriving before any row is selected are dropped, so no filter is
        // touched.
        if (selectedIndex < 0) {
            return;
        }
        // Writing the filter's progress and refreshing the label happen while holding this panel's
        // monitor.
        synchronized (this) {
            Filter filter = items.get(selectedIndex);
            if (filter instanceof AdjustFilter) {
                ((AdjustFilter) filter).setProgress(i);
                if (((AdjustFilter) filter).getDefaultProgress() == 50) {
                    flag1 = true;
                }
            } else {
                ((ColorEffect) filter).setProgress(i);
                if (((ColorEffect) filter).getDefaultProgress() == 50) {
                    flag1 = true;
                }
            }

            String s;
            // A default of 50 means the value is shown relative to the centre: progress 30 reads
            // "-20" and 70 reads "20". Other filters show raw progress.
            if (flag1) {
                StringBuilder sb = new StringBuilder();
                sb.append("");
                sb.append(i - 50);
                s = sb.toString();
            } else {
                s = (new StringBuilder())
                    .append("")
                    .append(i)
                    .toString();
            }
            valueText.setText(s);
            // Without a payload, the row is fully rebound through bindItem, which also updates its
            // value label.
            adapter.notifyItemChanged(selectedIndex);
            editor.requestRender();
        }
    }

    public void onStartTrackingTouch(SeekBar seekbar) {}

    public void onStopTrackingTouch(SeekBar seekbar) {}

    /**
     * Visibility 4 is INVISIBLE, so the bar keeps its space while hidden. It is shown only when
     * requested and a row above position 0 is selected.
     */
    public void setSeekVisible(boolean flag) {
        byte byte0;
        byte0 = (byte) (flag && selectedIndex > 0 ? 0 : 4);
        seekContainer.setVisibility(byte0);
    }

    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView iconView;
        private TextView nameView;
        private TextView valueView;

        /**
         * Full bind: sets the icon and name for the position, then applies selection colours and
         * the value label.
         */
        private void bindItem(int i) {
            iconView.setImageResource(adapter.icons[i]);
            nameView.setText(adapter.names[i]);
            updateItem(i);
        }

        /**
         * Also serves as the partial update for payload binds. The value label is hidden while the
         * row is unselected and its filter is at default; otherwise it shows progress, centred
         * around 50 when the default is 50.
         */
        private void updateItem(int i) {
            if (selectedIndex == i) {
                iconView.setColorFilter(adapter.selectedColor);
                nameView.setTextColor(adapter.selectedColor);
                valueView.setTextColor(adapter.selectedColor);
            } else {
                iconView.setColorFilter(adapter.normalColor);
                nameView.setTextColor(adapter.normalColor);
                valueView.setTextColor(adapter.normalColor);
            }
            Filter filter = items.get(i);
            String s;
            int j;
            boolean flag = isAdjustable(filter);
            boolean flag1;
            if (selectedIndex != i && flag) {
                flag1 = true;
            } else {
                flag1 = false;
            }
            TextView textview = valueView;
            if (flag1) {
                j = 4;
            } else {
                j = 0;
            }
            textview.setVisibility(j);
            if (!flag1) {
                if (filter instanceof AdjustFilter) {
                    j = ((AdjustFilter) filter).getProgress();
                    boolean flag2;
                    StringBuilder sb1;
                    if (((AdjustFilter) filter).getDefaultProgress() == 50) {
                        flag2 = true;
                    } else {
                        flag2 = false;
                    }
                    if (flag2) {
                        sb1 = new StringBuilder();
                        sb1.append("");
                        sb1.append(j - 50);
                        s = sb1.toString();
                    } else {
                        sb1 = new StringBuilder();
                        sb1.append("");
                        sb1.append(j);
                        s = sb1.toString();
                    }
                } else
                if (filter instanceof ColorEffect) {
                    j = ((ColorEffect) filter).getProgress();
                    boolean flag3;
                    StringBuilder sb;
                    if (((ColorEffect) filter).getDefaultProgress() == 50) {
                        flag3 = true;
                    } else {
                        flag3 = false;
                    }
                    if (flag3) {
                        sb = new StringBuilder();
                        sb.append("");
                        sb.append(j - 50);
                        s = sb.toString();
                    } else {
                        sb = new StringBuilder();
                        sb.append("");
                        sb.append(j);
                        s = sb.toString();
                    }
                } else {
                    // For a filter of neither type, the label keeps whatever text it had before.
                    return;
                }
                valueView.setText(s);
            }

        }

        public void onClick(View view) {
            int i = getAdapterPosition();
            // Position 0 opens the curve editor and leaves selectedIndex unchanged.
            if (i == 0) {
                setPanelVisible(true);
            } else {
                StringBuilder sb;
                Filter filter;
                int j;
                boolean flag2;
                selectedIndex = i;
                // Repaints every row with a payload so that only colours and value labels change,
                // leaving icons and names as they are.
                adapter.refreshCheck();
                filter = items.get(i);
                if (filter instanceof AdjustFilter) {
                    j = ((AdjustFilter) filter).getProgress();
                    flag2 = ((AdjustFilter) filter).getDefaultProgress() == 50;
                } else
                if (filter instanceof ColorEffect) {
                    j = ((ColorEffect) filter).getProgress();
                    flag2 = ((ColorEffect) filter).getDefaultProgress() == 50;
                } else {
                    // Filters of other types show the bar without loading any progress into it.
                    setSeekVisible(true);
                    return;
                }

                sb = new StringBuilder();
                sb.append("");
                if (flag2) {
                    sb.append(j - 50);
                } else {
                    sb.append(j);
                }
                valueView.setText(sb.toString());
                // Sets the bar's origin mode before its progress, so the mode already matches when
                // the new progress is reported.
                seekBar.setDoubleOrigin(flag2);
                seekBar.setProgress(j);
                setSeekVisible(true);
            }
        }

        public ItemHolder(View view) {
            super(view);
            iconView = view.findViewById(ViewIds.adjustIcon);
            nameView = view.findViewById(ViewIds.adjustName);
            valueView = view.findViewById(ViewIds.adjustValue);
            view.setOnClickListener(this);
        }
    }

    class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @NonNull
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ItemHolder(LayoutInflater.from(ColorCurvePanel.this.activity).inflate(ResIdsPrimary.adjustItem, viewGroup, false));
        }

        public void onBindViewHolder(ItemHolder itemHolder, int i) {
            itemHolder.bindItem(i);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload, such as "check" from refreshCheck, does only the lighter
            // updateItem. An empty one falls through to the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateItem(position);
            }
        }

        public int getItemCount() {
            // The row count comes from the icon array, not from items, so the two must be the same
            // length.
            return icons.length;
        }

        private void refreshCheck() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        private int[] icons;
        private int selectedColor;
        private int[] names;
        private int normalColor;

        public ItemAdapter() {
            icons = DoodleIcons.getIcons();
            names = DoodleIcons.getNames();
            // Both colours are resolved once, when the adapter is created.
            selectedColor = androidx.core.content.ContextCompat.getColor(activity, ColorIds.colorPrimary);
            normalColor = androidx.core.content.ContextCompat.getColor(activity, ColorIds.colorItemNormal);
        }
    }

}
