/*
 * Adjustment panel for the collage screen. It shows a row of tappable adjustment items, each tied
 * by index to one AdjustFilter from DoodleIcons.getAdjustFilters(), and one shared seek bar.
 * Tapping an item stores its index in position and recolors both it and the item selected before
 * it. Seek bar changes write progress into the filter at that index and update both value labels.
 * Releasing the bar, or pressing reset, hands the whole filter list to the jigsaw layout as an
 * EditLayerList. The panel's view lives inside the container inherited from CollageSlidePanel.
 */
package app.collage.background;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.DoubleOriSeekBar;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.lb.library.ScreenUtils;

import app.filter.AdjustFilter;
import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.resid.ColorIds;
import app.resid.DimenIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import collage.animation.CollageSlidePanel;

import java.util.ArrayList;

public class CollageItemPanel extends CollageSlidePanel implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Root of the inflated layout; showPanel either adds it to panelView or raises it within
     * panelView.
     */
    private View inflateView;
    private JigsawModelLayout jigsawModelLayout;
    private TextView progressTextView;
    /**
     * Filters in the same order as the item branches in onClick (bright 0 through sharpen 6);
     * position indexes into this list.
     */
    private ArrayList<Filter> items;
    private DoubleOriSeekBar controlSeekBar;
    /**
     * Item layout that is currently highlighted; lastPressLayout keeps the one before it so that
     * it can be set back to the normal color.
     */
    private LinearLayout pressLayout;
    /**
     * Value label (child 3) of the highlighted item. applyProgress writes into it, so
     * highlightItems must run before any progress change.
     */
    private TextView pressValueView;
    private LinearLayout lastPressLayout;
    /**
     * Index into items of the selected adjustment; it starts at 0, matching the bright item that
     * the constructor highlights.
     */
    private int position;

    public CollageItemPanel(GridCollageActivity activity, JigsawModelLayout jigsawModelLayout) {
        super(activity);
        this.jigsawModelLayout = jigsawModelLayout;
        inflateView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutItems, null);
        // 不让把触摸事件传给底下的View
        inflateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        LinearLayout horizontalLayout = inflateView.findViewById(ViewIds.adjustItemLayout);
        // Centers the item row only when every item fits on screen; e.g. 7 children of 60 px make
        // 420 px, which is under a 1080 px screen, so the row is centered.
        if (horizontalLayout.getChildCount() * activity.getResources().getDimensionPixelSize(DimenIds.itemWidth) < ScreenUtils.getScreenWidth(activity)) {
            ((FrameLayout.LayoutParams) horizontalLayout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
        // Must be loaded before highlightItems below, which reads items.get(position).
        items = DoodleIcons.getAdjustFilters();
        LinearLayout brightLayout = inflateView.findViewById(ViewIds.brightItem);
        brightLayout.setOnClickListener(this);
        LinearLayout contrastLayout = inflateView.findViewById(ViewIds.contrastItem);
        contrastLayout.setOnClickListener(this);
        LinearLayout highlightLayout = inflateView.findViewById(ViewIds.highlightItem);
        highlightLayout.setOnClickListener(this);
        LinearLayout shadowLayout = inflateView.findViewById(ViewIds.shadowItem);
        shadowLayout.setOnClickListener(this);
        LinearLayout saturationLayout = inflateView.findViewById(ViewIds.saturationItem);
        saturationLayout.setOnClickListener(this);
        LinearLayout warmLayout = inflateView.findViewById(ViewIds.warmItem);
        warmLayout.setOnClickListener(this);
        LinearLayout sharpenLayout = inflateView.findViewById(ViewIds.sharpenItem);
        sharpenLayout.setOnClickListener(this);
        progressTextView = inflateView.findViewById(ViewIds.progressText);
        controlSeekBar = inflateView.findViewById(ViewIds.progressSeekBar);
        controlSeekBar.setOnSeekBarChangeListener(this);
        // Starts with the bright item selected and no previous item, matching position 0.
        pressLayout = brightLayout;
        lastPressLayout = null;
        highlightItems(brightLayout, null, false);
        inflateView.findViewById(ViewIds.backButton).setOnClickListener(this);
        inflateView.findViewById(ViewIds.resetButton).setOnClickListener(this);
    }

    /**
     * Recolors layout as selected and lastLayout as normal. Children are read by index (1 icon, 2
     * label, 3 value), so every item layout must keep that order. For the new item it also loads
     * the filter at position into the seek bar and both labels.
     */
    private void highlightItems(LinearLayout layout, LinearLayout lastLayout, boolean disable) {
        if (layout != null) {
            AppCompatImageView imageView = (AppCompatImageView) layout.getChildAt(1);
            TextView textView = (TextView) layout.getChildAt(2);
            pressValueView = (TextView) layout.getChildAt(3);
            int color = activity.getResources().getColor(ColorIds.colorSelected);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            pressValueView.setTextColor(color);
            pressValueView.setVisibility(View.VISIBLE);
            AdjustFilter adjustFilter = (AdjustFilter) items.get(position);
            int value = adjustFilter.getProgress();
            // A default of 50 marks a two-sided adjustment whose neutral point is the middle of
            // the bar, so the shown value is offset; e.g. progress 70 shows "20" and 30 shows
            // "-20". Any other filter shows the raw progress.
            boolean isOri = adjustFilter.getDefaultProgress() == 50;
            controlSeekBar.setDoubleOrigin(isOri);
            String valueText;
            if (isOri) {
                valueText = "" + (value - 50);
            } else {
                valueText = "" + value;
            }
            pressValueView.setText(valueText);
            progressTextView.setText(valueText);
            // Setting the bar can fire onProgressChanged, which runs applyProgress with this same
            // value, so the filter and labels stay in step.
            controlSeekBar.setProgress(value);
        }
        if (lastLayout != null) {
            AppCompatImageView imageView = (AppCompatImageView) lastLayout.getChildAt(1);
            TextView textView = (TextView) lastLayout.getChildAt(2);
            TextView valueView = (TextView) lastLayout.getChildAt(3);
            int color = activity.getResources().getColor(ColorIds.colorNormal);
            imageView.setColorFilter(color);
            textView.setTextColor(color);
            valueView.setTextColor(color);
            // When disable is true, the previous item's value is hidden because its filter sits at
            // the default. INVISIBLE is used rather than GONE so the item keeps its size.
            valueView.setVisibility(disable ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Moves the current item into lastPressLayout and highlights view. position must already point
     * at view's filter, because highlightItems reads items.get(position).
     */
    public void selectItem(View view, boolean disable) {
        lastPressLayout = pressLayout;
        pressLayout = (LinearLayout) view;
        highlightItems(pressLayout, lastPressLayout, disable);
    }

    /**
     * Pass true only the first time, while inflateView has no parent, since addView throws for a
     * view that already has one. Later calls just raise the view above panelView's other children.
     */
    public void showPanel(boolean attached) {
        super.show();
        if (attached) {
            panelView.addView(inflateView);
        } else {
            panelView.bringChildToFront(inflateView);
        }
    }

    /**
     * Stores progress on the selected filter and refreshes both labels with the same offset rule
     * as highlightItems. It does not re-render the collage; onStopTrackingTouch does that.
     */
    public AdjustFilter applyProgress(int progress) {
        AdjustFilter imageFilter = (AdjustFilter) items.get(position);
        imageFilter.setProgress(progress);
        String content;
        if (imageFilter.getDefaultProgress() == 50) {
            content = "" + (progress - 50);
        } else {
            content = "" + progress;
        }
        pressValueView.setText(content);
        progressTextView.setText(content);
        return imageFilter;
    }


    @Override
    public void onClick(View view) {
        // This local index shadows the field. Each branch sets it and returns early if the tapped
        // item is already selected. It reads disable from the filter being left, since
        // this.position still holds the old index here.
        int position = 0;
        int viewId = view.getId();
        boolean disable;
        if (viewId == ViewIds.brightItem) {
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.contrastItem) {
            position = 1;
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.highlightItem) {
            position = 2;
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.shadowItem) {
            position = 3;
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.saturationItem) {
            position = 4;
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.warmItem) {
            position = 5;
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.sharpenItem) {
            position = 6;
            if (this.position == position) {
                return;
            }
            disable = ((AdjustFilter) items.get(this.position)).isDefault();
        } else if (viewId == ViewIds.backButton) {
            activity.onBackPressed();
            return;
        } else if (viewId == ViewIds.resetButton) {
            // Here the local holds the filter's default progress, not an index. Setting the bar
            // and then calling onStopTrackingTouch directly updates the labels and re-applies the
            // filter list, as a finished drag would.
            position = ((AdjustFilter) items.get(this.position)).getDefaultProgress();
            controlSeekBar.setProgress(position);
            onStopTrackingTouch(controlSeekBar);
            return;
        } else {
            return;
        }
        // The field is updated before selectItem so that highlightItems loads the newly chosen
        // filter.
        this.position = position;
        selectItem(view, disable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        applyProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Marks the bar as being dragged; onStopTrackingTouch clears this again.
        controlSeekBar.setTouching(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        controlSeekBar.setTouching(false);
        // applyProgress returns the same filter object that is stored in items, so the set keeps
        // the list unchanged in place. The whole list is then wrapped and sent to the layout,
        // which re-renders with every adjustment at once.
        AdjustFilter adjustFilter = applyProgress(seekBar.getProgress());
        items.set(position, adjustFilter);
        jigsawModelLayout.applyFilters(new EditLayerList(items), 0, false);
    }

}
