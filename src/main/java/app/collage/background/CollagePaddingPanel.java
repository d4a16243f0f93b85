/*
 * Padding panel for the collage. Three seek bars drive the jigsaw layout's outer, inner and right
 * padding, and each bar has a text label that echoes its value. Only user drags push values into
 * the layout. syncValues copies the layout's current paddings back into the bars and labels, and
 * it runs every time the panel view is added to or raised within a container, so the controls show
 * changes made elsewhere. Unlike CollageItemPanel, this panel has no slide animation of its own;
 * the caller supplies the container.
 */
package app.collage.background;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

public class CollagePaddingPanel {

    private View inflateView;
    private JigsawModelLayout jigsawModelLayout;
    private TextView leftPaddingValueText;
    private TextView midPaddingValueText;
    private TextView rightPaddingValueText;
    private AppCompatSeekBar leftPaddingSeekBar;
    private AppCompatSeekBar midPaddingSeekBar;
    private AppCompatSeekBar rightPaddingSeekBar;


    /**
     * Wires each bar to one layout setter. The fromUser checks stop the setProgress calls made
     * later by syncValues from being written back into the layout.
     */
    public CollagePaddingPanel(GridCollageActivity activity, JigsawModelLayout jigsawModelLayout) {
        this.jigsawModelLayout = jigsawModelLayout;
        inflateView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutPadding, null);
        // 不让把触摸事件传给底下的View
        inflateView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // 左边间距
        leftPaddingValueText = inflateView.findViewById(ViewIds.leftPaddingText);
        leftPaddingSeekBar = inflateView.findViewById(ViewIds.leftPaddingSeekBar);
        leftPaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is false when syncValues sets the bar, so refreshing the shown value
                // never re-applies padding to the layout.
                if (fromUser) {
                    // Passes the layout's current width and height, which stay 0 until the layout
                    // has been laid out.
                    jigsawModelLayout.setOuterPadding(progress, jigsawModelLayout.getWidth(), jigsawModelLayout.getHeight());
                    leftPaddingValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // 中间间距
        midPaddingValueText = inflateView.findViewById(ViewIds.midPaddingText);
        midPaddingSeekBar = inflateView.findViewById(ViewIds.midPaddingSeekBar);
        midPaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inner padding also takes the current size; the right-padding setter below
                    // takes only the value.
                    jigsawModelLayout.setInnerPadding(progress, jigsawModelLayout.getWidth(), jigsawModelLayout.getHeight());
                    midPaddingValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        rightPaddingValueText = inflateView.findViewById(ViewIds.rightPaddingText);
        rightPaddingSeekBar = inflateView.findViewById(ViewIds.rightPaddingSeekBar);
        rightPaddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    jigsawModelLayout.setRightPadding(progress);
                    rightPaddingValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Call once per container: a view that already has a parent cannot be added again, so later
     * showings go through bringTo.
     */
    public void attachTo(FrameLayout rootView) {
        rootView.addView(inflateView);
        syncValues();
    }

    /**
     * Raises the existing view above its siblings and refreshes the controls, since the paddings
     * may have changed while the panel was behind them.
     */
    public void bringTo(FrameLayout rootView) {
        rootView.bringChildToFront(inflateView);
        syncValues();
    }

    /**
     * The first bar writes through setOuterPadding, but it is refilled from getPaddingLeft.
     * setProgress here runs the listeners with fromUser false, so nothing is written back.
     */
    public void syncValues() {
        int left = jigsawModelLayout.getPaddingLeft();
        leftPaddingValueText.setText("" + left);
        leftPaddingSeekBar.setProgress(left);
        int mid = jigsawModelLayout.getInnerPadding();
        midPaddingValueText.setText("" + mid);
        midPaddingSeekBar.setProgress(mid);
        int right = jigsawModelLayout.getRightPadding();
        rightPaddingValueText.setText("" + right);
        rightPaddingSeekBar.setProgress(right);
    }

}
