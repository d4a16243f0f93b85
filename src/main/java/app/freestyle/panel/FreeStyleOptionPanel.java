/*
 * Slides in an adjustment panel for the free-style editor. It has seven tabs, each tied by
 * position to one AdjustFilter from the list DoodleIcons supplies, plus one seek bar shared by all
 * tabs. Choosing a tab first updates selectedIndex, then styles the new tab as selected and the
 * old one as normal, and loads the new filter's progress into the bar. Moving the bar updates the
 * current filter and both value labels. The whole filter list goes to the FreeStyleView only when
 * tracking stops or reset is pressed. Filters whose default is 50 show signed values around the
 * bar's middle.
 */
package app.freestyle.panel;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.lb.library.ScreenUtils;

import app.resid.ColorIds;
import app.resid.DimenIds;
import app.editor.core.LayoutIds;
import app.resid.ViewIds;
import app.filter.AdjustFilter;
import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;

import java.util.ArrayList;

public class FreeStyleOptionPanel extends SlidingPanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View rootView;
    private FreeStyleView freeStyleView;
    /**
     * Tab styled as normal on the next applyTabStyle; null until the first tab switch.
     */
    private LinearLayout previousLayout;
    private LinearLayout currentLayout;
    private ArrayList<Filter> items;
    /**
     * labelText is one fixed view; valueText is reassigned by applyTabStyle to the current tab's
     * own value view, and applyValue writes to both.
     */
    private TextView labelText, valueText;
    private DoubleOriSeekBar seekBar;
    /**
     * Index into items, matching the tab order in onClick (first tab 0, seventh tab 6); it starts
     * at 0 with the first tab.
     */
    private int selectedIndex;

    public FreeStyleOptionPanel(FreeStyleActivity activity, FreeStyleView view) {
        super(activity);
        this.freeStyleView = view;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.freeStyleAdjustPanel, null);
        rootView.setOnTouchListener((v, event) -> true);
        LinearLayout iconsLayout = rootView.findViewById(ViewIds.adjustTabContainer);
        // Center the tabs when they all fit on screen.
        if (iconsLayout.getChildCount() * this.activity.getResources().getDimensionPixelSize(DimenIds.adjustTabWidth) < ScreenUtils.getScreenWidth(this.activity)) {
            ((FrameLayout.LayoutParams) iconsLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        // onClick can select indices 0 to 6 and each entry is cast to AdjustFilter, so the list
        // must hold at least seven AdjustFilter entries in tab order.
        items = DoodleIcons.getStitchAdjustFilters();
        LinearLayout layout1 = rootView.findViewById(ViewIds.firstAdjustTab);
        layout1.setOnClickListener(this);
        LinearLayout layout2 = rootView.findViewById(ViewIds.secondAdjustTab);
        layout2.setOnClickListener(this);
        LinearLayout layout3 = rootView.findViewById(ViewIds.thirdAdjustTab);
        layout3.setOnClickListener(this);
        LinearLayout layout4 = rootView.findViewById(ViewIds.fourthAdjustTab);
        layout4.setOnClickListener(this);
        LinearLayout layout5 = rootView.findViewById(ViewIds.fifthAdjustTab);
        layout5.setOnClickListener(this);
        LinearLayout layout6 = rootView.findViewById(ViewIds.sixthAdjustTab);
        layout6.setOnClickListener(this);
        LinearLayout layout7 = rootView.findViewById(ViewIds.seventhAdjustTab);
        layout7.setOnClickListener(this);
        labelText = rootView.findViewById(ViewIds.adjustValue);
        seekBar = rootView.findViewById(ViewIds.adjustSeekBar);
        // The listener is attached before the first applyTabStyle, so the setProgress inside it
        // can already call back into applyValue.
        seekBar.setOnSeekBarChangeListener(this);
        currentLayout = layout1;
        previousLayout = null;
        // Styles the first tab and loads its filter's progress into the bar; no previous tab
        // exists yet.
        applyTabStyle(currentLayout, null, false);
        rootView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.resetButton).setOnClickListener(this);
    }

    private void applyTabStyle(LinearLayout current, LinearLayout previous, boolean hidePrevious) {
        if (current != null) {
            int color;
            // Each tab is expected to hold its icon, title and value text at child indices 1, 2
            // and 3.
            AppCompatImageView iconView = (AppCompatImageView) current.getChildAt(1);
            TextView titleView = (TextView) current.getChildAt(2);
            // Set before setProgress below, because a resulting onProgressChanged writes through
            // valueText.
            valueText = (TextView) current.getChildAt(3);
            color = activity.getResources().getColor(ColorIds.tabSelected);
            iconView.setColorFilter(color);
            titleView.setTextColor(color);
            valueText.setTextColor(color);
            valueText.setVisibility(View.VISIBLE);
            AdjustFilter adjustFilter = (AdjustFilter) items.get(selectedIndex);
            int value = adjustFilter.getProgress();
            // A default of 50 means the bar is centered and shows signed values.
            boolean reset = adjustFilter.getDefaultProgress() == 50;
            seekBar.setDoubleOrigin(reset);
            // With default 50, progress 80 shows "30" and 20 shows "-30"; other filters show the
            // raw progress.
            int progress = reset ? value - 50 : value;
            String text = progress + "";
            valueText.setText(text);
            labelText.setText(text);
            // Setting the bar can trigger onProgressChanged, which stores the same value back into
            // the filter.
            seekBar.setProgress(value);
        }
        if (previous != null) {
            int color;
            AppCompatImageView iconView = (AppCompatImageView) previous.getChildAt(1);
            TextView titleView = (TextView) previous.getChildAt(2);
            TextView valueView = (TextView) previous.getChildAt(3);
            color = activity.getResources().getColor(ColorIds.tabNormal);
            iconView.setColorFilter(color);
            titleView.setTextColor(color);
            valueView.setTextColor(color);
            // INVISIBLE keeps the hidden value's space so the tab's layout doesn't shift.
            valueView.setVisibility(hidePrevious ? View.INVISIBLE : View.VISIBLE);
        }
    }

    public void selectTab(View view, boolean hidePrevious) {
        previousLayout = currentLayout;
        currentLayout = (LinearLayout) view;
        applyTabStyle(currentLayout, previousLayout, hidePrevious);
    }

    public void attachToRoot(boolean fullscreen) {
        super.slideIn();
        if (fullscreen) {
            container2.addView(rootView);
        } else {
            container2.bringChildToFront(rootView);
        }
    }

    /**
     * Mutates the current filter in place and returns that same instance; nothing is rendered
     * here.
     */
    public AdjustFilter applyValue(int value) {
        AdjustFilter adjustFilter = (AdjustFilter) items.get(selectedIndex);
        adjustFilter.setProgress(value);
        boolean reset = adjustFilter.getDefaultProgress() == 50;
        int progress = reset ? value - 50 : value;
        String text = progress + "";
        valueText.setText(text);
        labelText.setText(text);
        return adjustFilter;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        int selection;
        boolean hidePrevious;
        if (viewId == ViewIds.firstAdjustTab) {
            selection = 0;
        } else if (viewId == ViewIds.secondAdjustTab) {
            selection = 1;
        } else if (viewId == ViewIds.thirdAdjustTab) {
            selection = 2;
        } else if (viewId == ViewIds.fourthAdjustTab) {
            selection = 3;
        } else if (viewId == ViewIds.fifthAdjustTab) {
            selection = 4;
        } else if (viewId == ViewIds.sixthAdjustTab) {
            selection = 5;
        } else if (viewId == ViewIds.seventhAdjustTab) {
            selection = 6;
        } else if (viewId == ViewIds.backButton || viewId == ViewIds.closeButton) {
            activity.onBackPressed();
            return;
        } else if (viewId == ViewIds.resetButton) {
            // The reset value is the filter's own default progress, e.g. 50 for a centred filter.
            int value = ((AdjustFilter) items.get(selectedIndex)).getDefaultProgress();
            seekBar.setProgress(value);
            // Calling the release handler directly commits the reset and re-renders, as if the
            // user had let go of the bar.
            onStopTrackingTouch(seekBar);
            return;
        } else {
            return;
        }
        // Decided by the tab being left, not the one being selected.
        hidePrevious = ((AdjustFilter) items.get(selectedIndex)).isDefault();
        // Re-clicking the current tab changes nothing.
        if (selectedIndex == selection) {
            return;
        }
        // This must come before selectTab, because applyTabStyle reads the filter at
        // selectedIndex.
        selectedIndex = selection;
        selectTab(v, hidePrevious);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs on every step, including programmatic ones; it updates the filter and labels but
        // doesn't redraw the FreeStyleView.
        applyValue(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The touching flag on the custom bar is raised for the length of the drag.
        this.seekBar.setTouching(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.seekBar.setTouching(false);
        AdjustFilter adjustFilter = applyValue(seekBar.getProgress());
        // Stores back the same instance applyValue returned, so items keeps this tab's current
        // progress.
        items.set(selectedIndex, adjustFilter);
        // The whole list is wrapped and applied, so every tab's current setting reaches the view
        // on each commit.
        freeStyleView.applyFilters(new EditLayerList(items), 0, false);
    }
}
