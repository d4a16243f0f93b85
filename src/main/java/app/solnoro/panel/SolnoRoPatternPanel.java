/*
 * Offers the DoodleIcons drawables as background patterns. Tapping one stores a freshly loaded
 * Drawable in the shared FitController model, with an empty path and progress 50, and refreshes
 * the activity's background. show records the model's state and, when the current image is a
 * Drawable, finds its icon by comparing constant states. Confirm copies the flag and image into
 * the record and reports panelIndex to the BackgroundFolderPanel. execute restores the record when
 * the flag or the image reference differs.
 */
package app.solnoro.panel;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;

import app.photo.editor.R;
import photoeditor.callback.Action;

public class SolnoRoPatternPanel implements View.OnClickListener, Action {
    private SolnoRoActivity activity;
    private FitController model;
    private int panelIndex;
    private PatternAdapter adapter;
    private BackgroundFolderPanel listener;
    /**
     * Index into DoodleIcons.icons of the checked pattern, or -1. show changes it only when it
     * finds a match, so otherwise it keeps the last value.
     */
    private int selectedIndex = -1;
    /**
     * Snapshot from show. Confirm updates only the flag and the pattern.
     */
    private boolean savedFlag;
    private Object savedPattern;
    private String savedPath;
    private int savedProgress;
    private final View rootView;

    public SolnoRoPatternPanel(SolnoRoActivity activity, FitController model, BackgroundFolderPanel listener, int panelIndex) {
        this.activity = activity;
        this.model = model;
        this.listener = listener;
        this.panelIndex = panelIndex;
        rootView = activity.getLayoutInflater().inflate(R.layout.xvideoeditor_mf_panel_background_pattern, null);
        // Consumes touches on the panel background so they do not reach views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(this);
        RecyclerView rvColor = rootView.findViewById(R.id.rv_pattern);
        int space = DensityUtils.dp2px(activity, 4);
        rvColor.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(space, true, false));
        rvColor.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PatternAdapter();
        rvColor.setAdapter(adapter);
    }

    @Override
    public void execute() {
        // This is a reference comparison, and each tap installs a new Drawable object, so any tap
        // after show counts as a change even when it is the same icon.
        if (savedFlag != model.isEnabled() || savedPattern != model.getImage()) {
            model.setEnabled(savedFlag);
            model.setImage(savedPattern);
            model.setPath(savedPath);
            model.setProgress(savedProgress);
            activity.refreshBackground();
        }
    }

    public void show(FitOverlayController helper, View attachView) {
        helper.show(this, rootView, attachView);
        savedFlag = model.isEnabled();
        savedPattern = model.getImage();
        savedPath = model.getPath();
        savedProgress = model.getProgress();
        if (savedPattern instanceof Drawable) {
            // getDrawable builds a new object on each call, so drawables cannot be matched by
            // reference. Drawables inflated from the same resource share a ConstantState, and that
            // is compared instead. The loop has no break, so the last matching icon wins.
            for (int i = 0; i < DoodleIcons.icons.length; i++) {
                Drawable drawable = activity.getResources().getDrawable(DoodleIcons.icons[i]);
                if (drawable.getCurrent().getConstantState().equals(((Drawable) savedPattern).getConstantState())) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                savedFlag = model.isEnabled();
                // Records the live flag and drawable, so a later execute sees no difference and
                // keeps the choice.
                savedPattern = model.getImage();
                listener.setSelectedIndex(panelIndex);
                // fall through to close panel
            case R.id.iv_cancel:
                activity.onBackPressed();
                break;
        }
    }

    class PatternHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public PatternHolder(View itemView) {
            super(itemView);
            // The cast requires the item layout's root view to be an ImageView.
            imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The icon goes in the background and the selection overlay in the foreground image.
            // Clearing the image for unselected rows removes any overlay left on a recycled
            // holder.
            imageView.setBackgroundResource(DoodleIcons.icons[position]);
            if (selectedIndex == getAdapterPosition()) {
                imageView.setImageResource(R.drawable.xvideoeditor_ic_pattern_selected);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // Rebinds the previously selected row and the new one, so only those two marks change.
            int oldPosition = selectedIndex;
            if (oldPosition >= 0) {
                adapter.notifyItemChanged(oldPosition);
            }
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
            model.setEnabled(true);
            model.setPath("");
            model.setProgress(50);
            // This drawable's ConstantState is what show later compares against to find the
            // checked icon.
            model.setImage(activity.getResources().getDrawable(DoodleIcons.icons[getAdapterPosition()]));
            activity.refreshBackground();
        }
    }

    class PatternAdapter extends RecyclerView.Adapter<PatternHolder> {
        public PatternAdapter() {
        }

        @NonNull
        @Override
        public PatternHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PatternHolder(activity.getLayoutInflater().inflate(R.layout.xvideoeditor_item_pattern, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PatternHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return DoodleIcons.icons.length;
        }
    }
}
