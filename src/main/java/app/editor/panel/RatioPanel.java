/*
 * Shows a fixed set of aspect-ratio presets and passes the chosen one to FitFragment.setFitRatio()
 * as width divided by height. Each preset is a LinearLayout whose first child is the icon and
 * whose second child is the label. The constructor sets both children and registers the panel as
 * the click listener. A click maps the view id to a ratio and moves the highlight from the
 * previous preset to the clicked one. The root view is created without a parent, so addTo() must
 * run before bringToFront().
 */
package app.editor.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.lb.library.ScreenUtils;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.doodle.FitFragment;

public class RatioPanel implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private FitFragment listener;
    private View rootView;
    private ViewGroup selectedGroup;

    public RatioPanel(PhotoEditorActivity activity, FitFragment listener) {
        this.activity = activity;
        this.listener = listener;
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutRatioPanel, null);
        // The original-ratio preset is hidden and never bound, so it gets no click listener.
        this.rootView.findViewById(ViewIds.resIdRatioOriginal).setVisibility(View.GONE);
        // Several labels repeat ("Post" three times, "Cover" twice) with different ratios; onClick
        // tells them apart by view id only.
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio3to4), DrawableIds.iconRatio34, "3:4");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio4to3), DrawableIds.iconRatio43, "4:3");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio5to4), DrawableIds.iconRatio54, "5:4");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioIg1to1), DrawableIds.iconIg11, "IG 1:1");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioIg4to5), DrawableIds.iconIg45, "IG 4:5");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioInsStory), DrawableIds.iconInsStory, "Ins Story");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioMovie), DrawableIds.iconMovie, "Movie");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio1to2), DrawableIds.iconRatio12, "1:2");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio2to3), DrawableIds.iconRatio23, "2:3");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio3to2), DrawableIds.iconRatio32, "3:2");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio9to16), DrawableIds.iconRatio916, "9:16");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatio16to9), DrawableIds.iconRatio169, "16:9");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioPost1), DrawableIds.iconPost1, "Post");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioCover1), DrawableIds.iconCover1, "Cover");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioPost2), DrawableIds.iconPost2, "Post");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioA4), DrawableIds.iconA4, "A4");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioA5), DrawableIds.iconA5, "A5");
        // The only preset whose label comes from a string resource rather than a literal.
        bindIconItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioFree), DrawableIds.iconFree, StringIds.stringFree);
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioCover2), DrawableIds.iconCover2, "Cover");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioPost3), DrawableIds.iconPost3, "Post");
        bindTextItem((LinearLayout) this.rootView.findViewById(ViewIds.resIdRatioHeader), DrawableIds.iconHeader, "Header");
        // Starts with 3:4 highlighted; this only changes colors and does not call setFitRatio().
        this.updateSelection(null, (ViewGroup) this.rootView.findViewById(ViewIds.resIdRatio3to4));
    }

    private void bindIconItem(LinearLayout linearLayout, int resid, int textres) {
        ((AppCompatImageView) linearLayout.findViewById(ViewIds.resIdRatioIcon)).setImageResource(resid);
        ((TextView) linearLayout.findViewById(ViewIds.resIdRatioText)).setText(textres);
        linearLayout.setOnClickListener(this);
    }

    private void bindTextItem(LinearLayout linearLayout, int resid, String text) {
        ((AppCompatImageView) linearLayout.findViewById(ViewIds.resIdRatioIcon)).setImageResource(resid);
        ((TextView) linearLayout.findViewById(ViewIds.resIdRatioText)).setText(text);
        linearLayout.setOnClickListener(this);
    }

    /**
     * Relies on child 0 being the icon and child 1 being the label, the same order the bind
     * methods assume; any other order in the layout would fail these casts.
     */
    private void updateSelection(ViewGroup previousSelected, ViewGroup selected) {
        // The previous preset goes back to the fixed unselected tint.
        if (previousSelected != null) {
            ((AppCompatImageView) (previousSelected).getChildAt(0)).setColorFilter(0xFF8E8E8E);
            ((TextView) (previousSelected).getChildAt(1)).setTextColor(0xFF8E8E8E);
        }

        if (selected != null) {
            // The highlight color is read from resources on each selection.
            int color = this.activity.getResources().getColor(ColorIds.colorHighlight);
            ((AppCompatImageView) (selected).getChildAt(0)).setColorFilter(color);
            ((TextView) (selected).getChildAt(1)).setTextColor(color);
        }

        this.selectedGroup = selected;
    }

    public void addTo(FrameLayout parent) {
        // Adding the same root a second time, to this parent or another, throws
        // IllegalStateException because a view can have only one parent.
        parent.addView(this.rootView);
    }

    public void bringToFront(FrameLayout parent) {
        // Only reorders the root among the parent's children, so it must already have been added
        // to that parent.
        parent.bringChildToFront(this.rootView);
    }

    public void onClick(View view) {
        int id = view.getId();

        // Ratios are width over height: 3:4 gives 0.75, 16:9 gives 1.7777778, and the header's 3.0
        // is three times as wide as it is tall.
        if (id  == ViewIds.resIdRatio3to4) {
            listener.setFitRatio(0.75F);
        } else if (id  == ViewIds.resIdRatio4to3) {
            listener.setFitRatio(1.3333334F);
        } else if (id  == ViewIds.resIdRatio5to4) {
            listener.setFitRatio(1.25F);
        } else if (id  == ViewIds.resIdRatioIg1to1) {
            listener.setFitRatio(1.0F);
        } else if (id  == ViewIds.resIdRatioIg4to5) {
            listener.setFitRatio(0.8F);
        } else if (id  == ViewIds.resIdRatioInsStory) {
            listener.setFitRatio(0.56296295F);
        } else if (id  == ViewIds.resIdRatioMovie) {
            listener.setFitRatio(2.3529413F);
        } else if (id  == ViewIds.resIdRatio1to2) {
            listener.setFitRatio(0.5F);
        } else if (id  == ViewIds.resIdRatio2to3) {
            listener.setFitRatio(0.6666667F);
        } else if (id  == ViewIds.resIdRatio3to2) {
            listener.setFitRatio(1.5F);
        } else if (id  == ViewIds.resIdRatio9to16) {
            listener.setFitRatio(0.5625F);
        } else if (id  == ViewIds.resIdRatio16to9) {
            listener.setFitRatio(1.7777778F);
        } else if (id  == ViewIds.resIdRatioPost1) {
            // Same value as 4:3.
            listener.setFitRatio(1.3333334F);
        } else if (id  == ViewIds.resIdRatioCover1) {
            listener.setFitRatio(2.6470587F);
        } else if (id  == ViewIds.resIdRatioPost2) {
            // Same value as 2:3.
            listener.setFitRatio(0.6666667F);
        } else if (id  == ViewIds.resIdRatioA4) {
            listener.setFitRatio(0.7070707F);
        } else if (id  == ViewIds.resIdRatioA5) {
            listener.setFitRatio(0.7047619F);
        } else if (id  == ViewIds.resIdRatioFree) {
            // Aspect ratio of the device screen
            listener.setFitRatio((float) ScreenUtils.getScreenWidth(activity, true) / ScreenUtils.getScreenHeight(activity, true));
        } else if (id  == ViewIds.resIdRatioCover2) {
            listener.setFitRatio(1.7763158F);
        } else if (id  == ViewIds.resIdRatioPost3) {
            listener.setFitRatio(2.0F);
        } else if (id == ViewIds.resIdRatioHeader) {
            listener.setFitRatio(3.0F);
        }
        // Runs for every click. Because the previous preset is reset before the new one is
        // highlighted, clicking the selected preset again leaves it highlighted.
        this.updateSelection(this.selectedGroup, (ViewGroup) view);
    }
}
