/*
 * Offers a panel of aspect-ratio choices for the grid collage and resizes the collage so that the
 * chosen ratio fits inside its container. The constructor inflates the panel, binds an icon and a
 * label into each item and highlights 3:4 without resizing anything. On a tap, onClick maps the
 * item's view id to a width/height ratio. applyRatio then fits that ratio into the container's
 * current size and passes the result to the activity, and updateSelection moves the highlight. The
 * panel is inflated without a parent, so it appears only after addTo places it in a container.
 */
package app.collage.background;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.lb.library.ScreenUtils;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

public class CollageRatioPanel implements View.OnClickListener {

    private GridCollageActivity activity;
    /**
     * Container whose current width and height bound the largest collage size that applyRatio can
     * produce.
     */
    private View canvasView;
    /**
     * Collage view whose present proportions are compared with a requested ratio, so the same
     * ratio is not applied twice.
     */
    private View ratioView;
    private View ratioLayout;
    /**
     * Item currently drawn in the highlight colour; updateSelection greys it out when another item
     * is picked.
     */
    private ViewGroup selectedView;

    public CollageRatioPanel(GridCollageActivity activity) {
        this.activity = activity;
        canvasView = activity.findViewById(ViewIds.collageContainer);
        ratioView = activity.findViewById(ViewIds.collageView);

        // With a null parent the inflated panel gets no layout params from a parent until addTo
        // inserts it into a FrameLayout.
        ratioLayout = activity.getLayoutInflater().inflate(ResIdsPrimary.ratioPanel, null);
        // GONE rather than INVISIBLE, so this item takes no space in the row.
        ratioLayout.findViewById(ViewIds.ratioHiddenItem).setVisibility(View.GONE);
        // Kept in a local so the constructor can highlight it as the initial choice at the end.
        LinearLayout defaultItem = ratioLayout.findViewById(ViewIds.ratio3x4);
        bindItem(defaultItem, DrawableIds.icRatio3x4, "3:4");
        bindItem(ratioLayout.findViewById(ViewIds.ratio4x3), DrawableIds.icRatio4x3, "4:3");
        bindItem(ratioLayout.findViewById(ViewIds.ratio5x4), DrawableIds.icRatio5x4, "5:4");
        bindItem(ratioLayout.findViewById(ViewIds.ratioIg1x1), DrawableIds.icRatioIg1x1, "IG 1:1");
        bindItem(ratioLayout.findViewById(ViewIds.ratioIg4x5), DrawableIds.icRatioIg4x5, "IG 4:5");
        bindItem(ratioLayout.findViewById(ViewIds.ratioInsStory), DrawableIds.icRatioInsStory, "Ins Story");
        bindItem(ratioLayout.findViewById(ViewIds.ratioMovie), DrawableIds.icRatioMovie, "Movie");
        bindItem(ratioLayout.findViewById(ViewIds.ratio1x2), DrawableIds.icRatio1x2, "1:2");
        bindItem(ratioLayout.findViewById(ViewIds.ratio2x3), DrawableIds.icRatio2x3, "2:3");
        bindItem(ratioLayout.findViewById(ViewIds.ratio3x2), DrawableIds.icRatio3x2, "3:2");
        bindItem(ratioLayout.findViewById(ViewIds.ratio9x16), DrawableIds.icRatio9x16, "9:16");
        bindItem(ratioLayout.findViewById(ViewIds.ratio16x9), DrawableIds.icRatio16x9, "16:9");
        bindItem(ratioLayout.findViewById(ViewIds.ratioPost4x3), DrawableIds.icRatioPost4x3, "Post");
        bindItem(ratioLayout.findViewById(ViewIds.ratioCover45x17), DrawableIds.icRatioCover45x17, "Cover");
        bindItem(ratioLayout.findViewById(ViewIds.ratioPost2x3), DrawableIds.icRatioPost2x3, "Post");
        bindItem(ratioLayout.findViewById(ViewIds.ratioA4), DrawableIds.icRatioA4, "A4");
        bindItem(ratioLayout.findViewById(ViewIds.ratioA5), DrawableIds.icRatioA5, "A5");
        // The screen item takes its label from a string resource id instead of a literal, which is
        // why it goes through bindSpecialItem.
        bindSpecialItem(ratioLayout.findViewById(ViewIds.ratioScreen), DrawableIds.icRatioScreen, StringIds.ratioScreen);
        bindItem(ratioLayout.findViewById(ViewIds.ratioCover135x76), DrawableIds.icRatioCover135x76, "Cover");
        bindItem(ratioLayout.findViewById(ViewIds.ratioPost2x1), DrawableIds.icRatioPost2x1, "Post");
        bindItem(ratioLayout.findViewById(ViewIds.ratioHeader), DrawableIds.icRatioHeader, "Header");
        // Only recolours the default item and records it as selected; no ratio is applied here, so
        // the collage keeps its size until the first tap.
        updateSelection(null, defaultItem);
    }

    /**
     * Fits a width/height ratio into the container. A ratio wider than the container fills the
     * full width, and any other ratio fills the full height. Example with a 1080x1440 container
     * (ratio 0.75): 16:9 is about 1.778, which is greater than 0.75, so width is 1080 and height
     * is (int)(607.5 + 0.5) = 608. For 9:16 (0.5625), height is 1440 and width is (int)(810 + 0.5)
     * = 810.
     */
    private void applyRatio(float ratio) {
        float canvasRatio = (float) canvasView.getWidth() / canvasView.getHeight();
        // Exact float comparison with the collage's current proportions; when they match, no new
        // size is sent to the activity.
        if (ratio == (float) ratioView.getWidth() / ratioView.getHeight()) {
            return;
        }
        int width = 0;
        int height = 0;
        if (ratio > canvasRatio) {
            width = canvasView.getWidth();
            // Adding 0.5 before the int cast rounds a positive result to the nearest pixel instead
            // of truncating it.
            height = (int) (canvasView.getWidth() / ratio + 0.5f);
        } else {
            height = canvasView.getHeight();
            width = (int) (canvasView.getHeight() * ratio + 0.5f);
        }
        activity.setCollageSize(width, height, false);
    }

    /**
     * Same wiring as bindItem, except the label is set from a string resource id.
     */
    private void bindSpecialItem(LinearLayout container, int drawableId, int stringId) {
        AppCompatImageView imageView = container.findViewById(ViewIds.ratioIcon);
        imageView.setImageResource(drawableId);
        TextView textView = container.findViewById(ViewIds.ratioName);
        textView.setText(stringId);
        container.setOnClickListener(this);
    }

    /**
     * The container must hold views with ids ratioIcon and ratioName. Every bound item reports
     * taps to this panel's onClick.
     */
    private void bindItem(LinearLayout container, int drawableId, String text) {
        AppCompatImageView imageView = container.findViewById(ViewIds.ratioIcon);
        imageView.setImageResource(drawableId);
        TextView textView = container.findViewById(ViewIds.ratioName);
        textView.setText(text);
        container.setOnClickListener(this);
    }

    /**
     * Assumes each item's child 0 is the icon and child 1 is the label; a different layout would
     * make these casts throw. Either argument may be null, and a null newSelect clears the stored
     * selection.
     */
    private void updateSelection(ViewGroup oldSelect, ViewGroup newSelect) {
        if (oldSelect != null) {
            ((AppCompatImageView) oldSelect.getChildAt(0)).setColorFilter(0xFF8E8E8E);
            ((TextView) oldSelect.getChildAt(1)).setTextColor(0xFF8E8E8E);
        }
        if (newSelect != null) {
            // The highlight colour comes from the theme's primary colour resource, while
            // deselected items use a fixed grey.
            int color = activity.getResources().getColor(ColorIds.colorPrimary);
            ((AppCompatImageView) newSelect.getChildAt(0)).setColorFilter(color);
            ((TextView) newSelect.getChildAt(1)).setTextColor(color);
        }
        selectedView = newSelect;
    }

    public void addTo(FrameLayout container) {
        // Must be called before the panel can be seen, because the constructor inflates it without
        // attaching it.
        container.addView(ratioLayout);
    }

    public void bringToFront(FrameLayout container) {
        // Only has an effect after addTo has added the panel to this same container.
        container.bringChildToFront(ratioLayout);
    }

    @Override
    public void onClick(View v){
        // Every ratio below is width divided by height. Some items share a value: Post 4:3 equals
        // 4:3, and Post 2:3 equals 2:3.
        float ratio = 0f;
        int id = v.getId();
        if (id == ViewIds.ratio3x4) {
            ratio = 3f / 4f;
        } else if (id == ViewIds.ratio4x3) {
            ratio = 4f / 3f;
        } else if (id == ViewIds.ratio5x4) {
            ratio = 5f / 4f;
        } else if (id == ViewIds.ratioIg1x1) {
            ratio = 1f;
        } else if (id == ViewIds.ratioIg4x5) {
            ratio = 4f / 5f;
        } else if (id == ViewIds.ratioInsStory) {
            ratio = 152f / 270f;
        } else if (id == ViewIds.ratioMovie) {
            ratio = 40f / 17f;
        } else if (id == ViewIds.ratio1x2) {
            ratio = 1f / 2f;
        } else if (id == ViewIds.ratio2x3) {
            ratio = 2f / 3f;
        } else if (id == ViewIds.ratio3x2) {
            ratio = 3f / 2f;
        } else if (id == ViewIds.ratio9x16) {
            ratio = 9f / 16f;
        } else if (id == ViewIds.ratio16x9) {
            ratio = 16f / 9f;
        } else if (id == ViewIds.ratioPost4x3) {
            ratio = 4f / 3f;
        } else if (id == ViewIds.ratioCover45x17) {
            ratio = 45f / 17f;
        } else if (id == ViewIds.ratioPost2x3) {
            ratio = 2f / 3f;
        } else if (id == ViewIds.ratioA4) {
            ratio = 0.7070707f;
        } else if (id == ViewIds.ratioA5) {
            ratio = 0.7047619f;
        } else if (id == ViewIds.ratioScreen) {
            // Computed at tap time from the screen size, for example 1080/2400 = 0.45 on a
            // 1080x2400 screen.
            ratio = (float) ScreenUtils.getScreenWidth(activity, true) / ScreenUtils.getScreenHeight(activity, true);
        } else if (id == ViewIds.ratioCover135x76) {
            ratio = 1.7763158f;
        } else if (id == ViewIds.ratioPost2x1) {
            ratio = 2f;
        } else if (id == ViewIds.ratioHeader) {
            ratio = 3f;
        } else {
            // A tap on any other item still moves the highlight, but the collage is not resized.
            updateSelection(selectedView, (ViewGroup) v);
            return;
        }
        applyRatio(ratio);
        // Runs after applyRatio, so the highlight changes even when applyRatio returned early
        // because the ratio was already in place.
        updateSelection(selectedView, (ViewGroup) v);
    }
}
