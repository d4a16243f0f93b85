/*
 * Slides the collage bottom bar in and out by animating its bottom margin, and swaps three option
 * panels inside it that are built only on first use. show() takes the bar's layout params,
 * animates the margin up to 0 and then selects a tab. hide() animates the margin down to minus the
 * bar height. Both animators feed onAnimationUpdate, which writes each value into those shared
 * params. Tab clicks go through onClick to selectTab, which creates or raises the matching panel
 * and plays a circular reveal from the tapped tab, and the activity is told whenever the bar is
 * shown or hidden.
 */
package app.collage.background;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.resid.ViewIds;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;

public class CollagePanelController implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener {
    private GridCollageActivity activity;
    private LinearLayout bottomBar;
    private FrameLayout panelContainer;
    private ValueAnimator showAnimator, hideAnimator;
    private CollageRatioPanel firstPanel;
    private ModelPanel secondPanel;
    private CollagePaddingPanel thirdPanel;
    /**
     * Null until the first show(). It is the bar's own params object, changed in place by
     * onAnimationUpdate and reapplied so that each margin change takes effect.
     */
    private FrameLayout.LayoutParams layoutParams;
    private View firstTab, secondTab, thirdTab;
    private final JigsawModelLayout jigsawLayout;

    public CollagePanelController(GridCollageActivity activity, ToolOverlay toolOverlay, JigsawModelLayout jigsawLayout) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        bottomBar = activity.findViewById(ViewIds.collageBottomBar);
        // ofInt with no target or property only produces numbers, which the update listener turns
        // into margin changes. The values are set just before each start.
        showAnimator = ObjectAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible when the slide starts, so the bar is on screen while it moves up
                // from a hidden margin.
                bottomBar.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ObjectAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The bar leaves the layout only after the slide-out finishes, so the whole motion
                // stays visible.
                bottomBar.setVisibility(View.GONE);
            }
        });
        bottomBar.findViewById(ViewIds.backButton).setOnClickListener(this);
        firstTab = bottomBar.findViewById(ViewIds.ratioTab);
        firstTab.setOnClickListener(this);
        secondTab = bottomBar.findViewById(ViewIds.modelTab);
        secondTab.setOnClickListener(this);
        thirdTab = bottomBar.findViewById(ViewIds.paddingTab);
        thirdTab.setOnClickListener(this);
        panelContainer = bottomBar.findViewById(ViewIds.panelContainer);
    }

    private void revealFrom(View target, int[] around) {
        // The reveal grows from a radius of 0 at the given point to a radius equal to the screen
        // height, and lasts 400 ms.
        Animator animator = ViewAnimationUtils.createCircularReveal(target, around[0], around[1], 0,
                ScreenUtils.getScreenHeight(activity));
        animator.setDuration(400);
        animator.start();
    }

    public void hide() {
        // The slide always starts at 0 rather than at the current margin; for a 120 px bar it
        // animates 0 to -120. Its update frames write into layoutParams, which only show()
        // assigns.
        hideAnimator.setIntValues(0, -bottomBar.getHeight());
        hideAnimator.start();
        activity.onBottomBarHidden();
    }

    public boolean isHidden() {
        // Counts as hidden if show() has never run, or if the margin is exactly minus the bar
        // height, the value hide() ends on. A bar in mid-animation counts as not hidden.
        return layoutParams == null || layoutParams.bottomMargin == -bottomBar.getHeight();
    }

    public boolean isShowing() {
        // Besides reporting, this starts hiding a visible bar when no hide is already started or
        // running. A visible bar returns true either way.
        if (bottomBar.getVisibility() == View.VISIBLE) {
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
                return true;
            }
            return true;
        }
        return false;
    }

    public void cancelAnimations() {
        // Only detaches listeners, so later frames no longer touch the bar. The animators
        // themselves are not stopped here.
        showAnimator.removeAllListeners();
        showAnimator.removeUpdateListener(this);
        hideAnimator.removeAllListeners();
        hideAnimator.removeUpdateListener(this);
    }

    public void selectTab(int n, View anchor) {
        // At most one tab is marked selected, and onClick uses this flag to ignore taps on the
        // current tab. An n outside 0 to 2 clears all three tabs and changes no panel.
        firstTab.setSelected(n == 0);
        secondTab.setSelected(1 == n);
        thirdTab.setSelected(2 == n);
        if (n == 0) {
            if (firstPanel == null) {
                firstPanel = new CollageRatioPanel(activity);
                firstPanel.addTo(panelContainer);
            } else {
                firstPanel.bringToFront(panelContainer);
            }
        } else if (n == 1) {
            if (secondPanel == null) {
                secondPanel = new ModelPanel(activity, jigsawLayout);
                secondPanel.attachTo(panelContainer);
            } else {
                secondPanel.bringTo(panelContainer);
            }
        } else if (n == 2) {
            if (thirdPanel == null) {
                thirdPanel = new CollagePaddingPanel(activity, jigsawLayout);
                thirdPanel.attachTo(panelContainer);
            } else {
                thirdPanel.bringTo(panelContainer);
            }
        }
        // Circular reveal needs API 21. show() passes a null anchor, so switching tabs through
        // show() never animates.
        if (anchor != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] fromLoc = new int[2];
            anchor.getLocationOnScreen(fromLoc);
            fromLoc[1] = anchor.getHeight() / 2;
            fromLoc[0] += anchor.getWidth() / 2;
            // The last child is the panel just added or brought to front, since both operations
            // put it on top of the container.
            revealFrom(panelContainer.getChildAt(panelContainer.getChildCount() - 1), fromLoc);
        }
    }

    public void show(int n) {
        // Android runs the end callbacks when an animator is cancelled. Cancelling first means the
        // hide's GONE runs before the show's start callback makes the bar visible again, and the
        // hide stops writing margins.
        hideAnimator.cancel();
        layoutParams = (FrameLayout.LayoutParams) bottomBar.getLayoutParams();
        // Starting from the current margin lets a show interrupt a half-finished hide without a
        // jump; from -60 it animates -60 to 0.
        showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        showAnimator.start();
        activity.onBottomBarShown();
        selectTab(n, null);
    }

    public void refreshPanel() {
        if (secondPanel != null) {
            // Only the model panel depends on the collage's image count and current model, so it
            // alone is refreshed, using the selection-only path.
            secondPanel.refresh(false);
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Both animators call this. Each frame's value becomes the bottom margin and is reapplied
        // to the bar so that layout picks it up.
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        bottomBar.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.backButton) {
            // The back button hands off to the activity's back handling instead of hiding the bar
            // directly.
            activity.onBackPressed();
        } else if (id == ViewIds.ratioTab) {
            if (v.isSelected()) {
                return;
            }
            selectTab(0, v);
        } else if (id == ViewIds.modelTab) {
            if (v.isSelected()) {
                return;
            }
            selectTab(1, v);
        } else if (id == ViewIds.paddingTab) {
            if (v.isSelected()) {
                return;
            }
            selectTab(2, v);
        }
    }
}
