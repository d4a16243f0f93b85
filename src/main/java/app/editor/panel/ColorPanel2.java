/*
 * Lets the user pick a solid background color for the fit view from a color array resource, shown
 * as a horizontal list of swatches. attach() snapshots the fit view's background value, image
 * path, progress and blur flag, then checks the swatch that matches the current color. Each tap
 * applies its color to the fit view at once. Cancel keeps the snapshot, while confirm replaces its
 * background value with the current one before going back, so execute(), which reverts to the
 * snapshot when the values differ, finds nothing to undo after a confirm.
 */
package app.editor.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import app.resid.ResIdsPrimary;
import app.resid.ResourceTypeIds;
import app.resid.ViewIds;
import photoeditor.callback.Action;

import java.util.List;

public class ColorPanel2 implements Action, View.OnClickListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private PanelListener listener;
    private View rootView;
    private CenterLayoutManager layoutManager;
    private ColorAdapter adapter;
    private int[] colors;
    private RecyclerView colorList;

    private int selectedIndex;

    private Object savedValue;
    private String savedText;
    private int savedInt;
    private boolean savedFlag;

    public ColorPanel2(PhotoEditorActivity activity, FitView fitView, PanelListener listener) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutColorListPanel, null);
        // Consumes every touch on the panel so taps on empty areas do not reach views beneath it.
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        this.rootView.findViewById(ViewIds.resIdPanelBackground).setBackgroundColor(Color.TRANSPARENT);
        this.rootView.findViewById(ViewIds.resIdCancel).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.resIdConfirm).setOnClickListener(this);
        this.colorList = this.rootView.findViewById(ViewIds.resIdColorList);
        // Swatch order and count come from this array; selectedIndex and adapter positions both
        // index into it.
        this.colors = activity.getResources().getIntArray(ResourceTypeIds.firstResId);
        int padding = DensityUtils.dp2px(activity, 16.0F);
        this.colorList.setHasFixedSize(true);
        // 16 dp of space at both list edges, converted to pixels for the screen density just
        // above.
        this.colorList.addItemDecoration(new EdgeSpaceDecoration(0, true, false, padding, padding));
        this.layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        this.colorList.setLayoutManager(layoutManager);
        this.adapter = new ColorAdapter();
        this.colorList.setAdapter(this.adapter);
    }

    // Restores the background that was saved when the panel was opened.
    @Override
    public void execute() {

        // The check is by reference, not equals(); after a confirm savedValue is the very object
        // the fit view holds, so nothing is reverted.
        if (this.savedValue != this.fitView.getBackgroundValue()) {
            this.fitView.setBackgroundValue(this.savedValue);
            this.fitView.setImagePath(this.savedText);
            this.fitView.setProgress(this.savedInt);
            this.fitView.setBlurBackground(this.savedFlag);

        }
    }

    public void attach(PanelHost host) {
        host.show(this, this.rootView);
        this.savedValue = fitView.getBackgroundValue();
        this.savedText = fitView.getImagePath();
        this.savedInt = fitView.getProgress();
        this.savedFlag = fitView.isBlurBackground();
        // -1 means no swatch is checked, for example when the background is an image or a
        // drawable, or is blurred.
        this.selectedIndex = -1;

        // There is no break, so if the array holds the same color twice, the last index wins.
        if (this.savedValue instanceof Integer && !fitView.isBlurBackground()) {
            for (int i = 0; i < this.colors.length; i++) {
                if (((Integer) this.savedValue).intValue() == this.colors[i]) {
                    this.selectedIndex = i;
                }
            }
        }

        this.adapter.refreshSelection();
        // Posted so the scroll to the checked swatch runs after the list has been laid out.
        this.colorList.post(new Runnable() {
            public void run() {
                if (ColorPanel2.this.selectedIndex != -1) {
                    ColorPanel2.this.layoutManager.smoothScrollToPosition(ColorPanel2.this.colorList, new RecyclerView.State(), ColorPanel2.this.selectedIndex);
                }

            }
        });
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id != ViewIds.resIdCancel) {
            if (id != ViewIds.resIdConfirm) {
                return;
            }
            // Confirm adopts the current background as the snapshot so a later execute() sees no
            // difference, then lets the listener show its color panel; both buttons then fall
            // through to the back press.
            this.savedValue = this.fitView.getBackgroundValue();
            this.listener.showColorPanel();
        }
        this.activity.onBackPressed();
    }


    /**
     * One swatch row: its background is the color and the check image marks the selection.
     */
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;

        public ColorHolder(View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ViewIds.resIdColorCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.itemView.setBackgroundColor(ColorPanel2.this.colors[position]);
            this.updateSelection(position);
        }

        public void updateSelection(int position) {
            boolean check = ColorPanel2.this.selectedIndex == position;
            this.imageView.setVisibility(check ? View.VISIBLE : View.GONE);
        }

        public void onClick(View v) {
            int position = this.getAdapterPosition();
            // A tapped swatch replaces any image or blur background: the image path is cleared,
            // progress goes back to 50 and blur is turned off, which also lets attach() match this
            // color next time.
            ColorPanel2.this.fitView.setImagePath("");
            ColorPanel2.this.fitView.setProgress(50);
            ColorPanel2.this.fitView.setBackgroundColor(ColorPanel2.this.colors[position]);
            ColorPanel2.this.fitView.setBlurBackground(false);
            ColorPanel2.this.selectedIndex = position;
            // Every row is refreshed because the position of the previously checked row is not
            // kept.
            ColorPanel2.this.adapter.refreshSelection();
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        private void refreshSelection() {
            // The "check" payload routes each row to the three-argument onBindViewHolder, which
            // only toggles the check mark instead of setting the color again.
            this.notifyItemRangeChanged(0, this.getItemCount(), "check");
        }

        public int getItemCount() {
            return ColorPanel2.this.colors.length;
        }

        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(position);
        }

        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // Without a payload the base class falls back to the two-argument bind, which sets the
            // color as well.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(ColorPanel2.this.activity).inflate(ResIdsPrimary.layoutColorItem, parent, false));
        }
    }

}
