/*
 * Draws a scrollable row of tab labels kept in step with a ViewPager. setViewPager registers a
 * page listener and builds one TextView per adapter page. While pages scroll, the listener stores
 * the current position and fraction, scrolls the strip to keep that tab centred and redraws.
 * onDraw then slides the indicator between the two tabs involved. onMeasure decides on each pass
 * whether the tabs share the width by weight or take their own widths.
 */
package com.prisario.gallery.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.common.gallery.module.theme.ImageTabInfo;
import app.theme.Theme;
import app.theme.ThemeManager;

/**
 * A row of tabs bound to a ViewPager: one tab per page with the page's title, an indicator line
 * under the current page that follows the swipe, and a tap on a tab turns to its page. The tabs
 * share the width when they fit, and scroll otherwise. Colors come from the theme unless set; a
 * strip without a background from its layout takes the title bar's color.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    /**
     * Holds one TextView per page in page order; onDraw, scrollToTab and updateTabColors index it
     * by page position and cast its children to TextView.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converted from dp once, 2 dp here and 16 dp for the padding, which is 6 px and 48 px at
     * density 3.
     */
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * The page at the left of the visible area and how far (0..1) the swipe has moved toward the
     * next page, as onPageScrolled reports them; onDraw reads both.
     */
    private int currentPosition;
    private float currentOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // This fires many times during a swipe, so the indicator and the scroll follow the
            // finger; text colours change only in onPageSelected.
            currentPosition = position;
            currentOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabColors(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width when the tabs are narrower, so weighted
        // tabs can share it.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the scroll view skips onDraw and no indicator appears.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = Math.round(2 * density);
        tabPadding = Math.round(16 * density);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        Theme theme = ThemeManager.getInstance().getTheme();
        // Themes that provide tab colours use them; others fall back to the accent and content
        // colours.
        if (theme instanceof ImageTabInfo) {
            selectedTextColor = ((ImageTabInfo) theme).getTabSelectedColor();
            normalTextColor = ((ImageTabInfo) theme).getTabNormalColor();
        } else {
            selectedTextColor = theme.getAccentColor();
            normalTextColor = theme.getContentColor();
        }
        indicatorPaint.setColor(selectedTextColor);
        // Checked after super(context, attrs), which has already applied any background given in
        // the layout.
        if (getBackground() == null) {
            setBackgroundColor(theme.getToolbarColor());
        }
    }

    /**
     * Builds the tabs from the pager's adapter and follows the pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so a strip bound again follows only one pager.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        currentPosition = pager.getCurrentItem();
        currentOffset = 0f;
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs after the adapter's pages or titles changed.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter the count is 0 and the strip is left empty.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied to a final local so each click listener keeps its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager's listener then moves the indicator and updates the colours.
                    pager.setCurrentItem(position);
                }
            });
            // Starts with shared widths; onMeasure may switch the tabs to their own widths.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // The tabs are new, so they get their colours now.
        updateTabColors(pager == null ? 0 : pager.getCurrentItem());
        requestLayout();
        invalidate();
    }

    /**
     * Text colors of the current tab and of the others.
     */
    public void setTextColors(int selectedColor, int normalColor) {
        selectedTextColor = selectedColor;
        normalTextColor = normalColor;
        updateTabColors(pager == null ? 0 : pager.getCurrentItem());
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tabs share the width; when that would squeeze a title they take their own widths and
        // the strip scrolls.
        setTabWeights(1f);
        // This first pass sets the strip's measured height, which the title measurements below
        // use.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int available = MeasureSpec.getSize(widthMeasureSpec);
        int needed = 0;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Each tab is measured with unlimited width to get its title's natural width. Example:
            // widths of 100, 120 and 90 px need 310; on a 300 px strip the tabs take their own
            // widths and scroll, while on 400 px they share it.
            tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            needed += tab.getMeasuredWidth();
        }
        if (needed > available) {
            setTabWeights(0f);
        }
        // Measuring the titles alone replaced the tabs' shared widths, so the tabs are measured
        // again.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A positive weight gets width 0 so the weight splits the space; weight 0 gets WRAP_CONTENT.
     */
    private void setTabWeights(float weight) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
            params.weight = weight;
            params.width = weight > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also covers a page the pager reports that has no tab yet, such as before
        // notifyDataSetChanged rebuilds the tabs.
        if (tabsContainer.getChildCount() == 0 || currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        // Example: tab 0 spans 0..100 and tab 1 spans 100..250; at offset 0.4 the line spans
        // 40..160.
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        int height = getHeight();
        // The line fills the bottom indicatorHeight pixels of the strip under the computed span.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    private void updateTabColors(int selected) {
        // Only the selected tab gets the selected colour; with no tabs nothing changes.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? selectedTextColor : normalTextColor);
        }
    }

    private void scrollToTab(int position, float offset) {
        if (position >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        // Centres the tab in the strip, shifted by the swipe fraction; a 100 px tab at left 300 in
        // a 400 px strip gives 300 - 150 = 150. Math.max keeps the first tabs from a negative
        // scroll.
        int target = tab.getLeft() + Math.round(tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, target), 0);
    }
}
