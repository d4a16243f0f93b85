/*
 * Slides in a panel of aspect-ratio choices. When one is tapped, it asks FreeStyleActivity to
 * resize the canvas so that ratio fits inside previewArea. The constructor fills nine items with
 * an icon and label, hides thirteen unused item views and highlights 1x1. onClick maps the tapped
 * view id to a width/height ratio, passes it to applyRatio, then moves the highlight from
 * selectedItem to the tapped item. The back item goes to the activity's onBackPressed and does not
 * slide the panel out itself.
 */
package app.freestyle.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

public class RatioPanel extends SlidingPanel implements View.OnClickListener {

    private FreeStyleActivity activity;
    /**
     * Item tinted with the highlight color. It starts as the 1x1 item even though no ratio has
     * been applied yet.
     */
    private ViewGroup selectedItem;
    private View previewArea;
    private View photoArea;
    private View ratioView;

    public RatioPanel(FreeStyleActivity activity) {
        super(activity);
        this.activity = activity;

        // 미리보기 영역과 사진 영역 참조 저장
        previewArea = activity.findViewById(ViewIds.previewArea);
        // Both areas are measured at click time, so their sizes reflect the layout at that moment.
        photoArea = activity.findViewById(ViewIds.photoArea);

        this.ratioView = activity.getLayoutInflater().inflate(ResIdsPrimary.freestyleRatioPanel, null);
        View ratio1x1 = ratioView.findViewById(ViewIds.ratio1x1);
        setupRatioItem((LinearLayout) ratio1x1, DrawableIds.drawableRatio1x1, "1x1");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio3x2), DrawableIds.drawableRatio3x2, "3x2");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio2x3), DrawableIds.drawableRatio2x3, "2x3");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio3x4), DrawableIds.drawableRatio3x4, "3x4");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio4x3), DrawableIds.drawableRatio4x3, "4x3");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio9x16), DrawableIds.drawableRatio9x16, "9x16");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio16x9), DrawableIds.drawableRatio16x9, "16x9");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio5x4), DrawableIds.drawableRatio5x4, "5x4");
        setupRatioItem(ratioView.findViewById(ViewIds.ratio4x5), DrawableIds.drawableRatio4x5, "4x5");
        ratioView.findViewById(ViewIds.ratioHiddenItem1).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem2).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem3).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem4).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem5).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem6).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem7).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem8).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem9).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem10).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem11).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem12).setVisibility(View.GONE);
        ratioView.findViewById(ViewIds.ratioHiddenItem13).setVisibility(View.GONE);
        highlightItem(null, (ViewGroup) ratio1x1);
        ratioView.findViewById(ViewIds.ratioBack).setOnClickListener(this);
    }

    /**
     * 비율에 따라 미리보기 영역 크기 조정
     */
    private void applyRatio(float ratio) {
        // The result keeps the ratio and fills previewArea on one axis. For example, a 1080x1440
        // area (0.75) with 16:9 (1.778) is wider, so the width is 1080 and the height is
        // 1080/1.778+0.5, giving 608. With 9:16 (0.5625) the height stays 1440 and the width is
        // 1440*0.5625+0.5, giving 810.
        float areaRatio = (float) previewArea.getWidth() / previewArea.getHeight();

        // 현재 사진 비율 확인 (photoArea의 비율)
        float currentPhotoRatio = (float) photoArea.getWidth() / photoArea.getHeight();

        // 비율이 같으면 처리 안 함
        if (ratio == currentPhotoRatio) {
            // Exact float comparison: nothing changes only if photoArea already has exactly this
            // ratio, such as 1.0 for a square area.
            return;
        }

        int newWidth, newHeight;

        if (ratio > areaRatio) {
            // 가로가 더 넓음 -> 가로를 previewArea에 맞춤
            newWidth = previewArea.getWidth();
            // Adding 0.5 before the int cast rounds to the nearest pixel.
            newHeight = (int) ((float) previewArea.getWidth() / ratio + 0.5f);
        } else {
            // 세로가 더 큼 -> 세로를 previewArea에 맞춤
            newHeight = previewArea.getHeight();
            newWidth = (int) ((float) previewArea.getHeight() * ratio + 0.5f);
        }

        // FreeStyleActivity로 레이아웃 변경 요청
        activity.setCanvasSize(newWidth, newHeight);
    }

    /**
     * Each item is a LinearLayout with the icon as child 0 and the label as child 1; highlightItem
     * relies on the same order.
     */
    private void setupRatioItem(LinearLayout item, int drawableRes, String text) {
        AppCompatImageView imageView = (AppCompatImageView) item.getChildAt(0);
        imageView.setImageResource(drawableRes);
        TextView textView = (TextView) item.getChildAt(1);
        textView.setText(text);
        item.setOnClickListener(this);
    }

    private void highlightItem(ViewGroup previous, ViewGroup current) {
        // previous is null only on the first call, from the constructor; after that selectedItem
        // always holds the last item.
        if (previous != null) {
            int normalColor = -7434610;
            ((AppCompatImageView) previous.getChildAt(0)).setColorFilter(normalColor);
            ((TextView) previous.getChildAt(1)).setTextColor(normalColor);
        }
        if (current != null) {
            int highlightColor = this.activity.getResources().getColor(ColorIds.colorSelected);
            ((AppCompatImageView) current.getChildAt(0)).setColorFilter(highlightColor);
            ((TextView) current.getChildAt(1)).setTextColor(highlightColor);
        }
        this.selectedItem = current;
    }

    /**
     * true adds ratioView to container2. false only brings it to the front, so ratioView must
     * already be a child; adding it twice would throw because the view would already have a
     * parent.
     */
    public void show(boolean isPortrait) {
        super.slideIn();
        if (isPortrait) {
            this.container2.addView(this.ratioView);
        } else {
            this.container2.bringChildToFront(this.ratioView);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.ratioBack) {
            this.activity.onBackPressed();
            return;
        }

        // 비율 변경 적용
        float ratio = 0f;
        int viewId = view.getId();

        if (viewId == ViewIds.ratio1x1) {
            ratio = 1.0f;  // 1:1
        } else if (viewId == ViewIds.ratio3x2) {
            ratio = 1.5f;  // 3:2
        } else if (viewId == ViewIds.ratio2x3) {
            ratio = 2.0f / 3.0f;  // 2:3
        } else if (viewId == ViewIds.ratio3x4) {
            ratio = 3.0f / 4.0f;  // 3:4
        } else if (viewId == ViewIds.ratio4x3) {
            ratio = 4.0f / 3.0f;  // 4:3
        } else if (viewId == ViewIds.ratio9x16) {
            ratio = 9.0f / 16.0f;  // 9:16
        } else if (viewId == ViewIds.ratio16x9) {
            ratio = 16.0f / 9.0f;  // 16:9
        } else if (viewId == ViewIds.ratio5x4) {
            ratio = 5.0f / 4.0f;  // 5:4
        } else if (viewId == ViewIds.ratio4x5) {
            ratio = 4.0f / 5.0f;  // 4:5
        }

        if (ratio > 0f) {
            applyRatio(ratio);
        }

        highlightItem(this.selectedItem, (ViewGroup) view);
    }
}
