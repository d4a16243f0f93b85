/*
 * Draws the current bitmap through a freshly built list of adjustment filters and lets a
 * ColorCurvePanel change those filters through the AdjustEditor methods; the panel alters the
 * filter objects in place and then calls requestRender. Save renders the filtered bitmap on a
 * background task, then on the UI thread hands it to the activity and closes the tool.
 */
package app.photo.editor.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.GPUImageView;

import java.util.ArrayList;
import java.util.List;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.resid.ColorIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;
import app.editor.widget.titled.curve.ColorCurvePanel;

/**
 * The editor's adjust tool: the picture drawn through the adjustments (tone curves, brightness,
 * contrast, ...) with the adjustment panel below it. The panel changes the adjustments and asks
 * for a redraw; save hands the adjusted picture back to the editor.
 */
public class AdjustFragment extends BaseEditorFragment implements AdjustEditor, View.OnClickListener {

    private PhotoEditorActivity activity;
    private GPUImageView preview;
    private List<Filter> filters;
    private ColorCurvePanel panel;
    /** Set once save is tapped: the tool then closes, whatever shows. */
    private boolean saving;

    @Override
    protected int getLayoutId() {
        return ResIdsPrimary.fragmentAdjust;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a PhotoEditorActivity; any other activity fails this cast.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    protected void initViews(View view) {
        Bitmap bitmap = activity.getCurrentBitmap();
        filters = DoodleIcons.createAdjustFilters();
        preview = view.findViewById(ViewIds.adjustPreview);
        int background = activity.getResources().getColor(ColorIds.editorBackground);
        // Colour channels become 0..1 floats for the GPU view; for example, 128 gives about 0.502.
        preview.setBackgroundColor(Color.red(background) / 255f, Color.green(background) / 255f, Color.blue(background) / 255f);
        // Float division: a 4000 x 3000 picture gives 1.333, where integer division would give 1.
        preview.setRatio((float) bitmap.getWidth() / (float) bitmap.getHeight());
        preview.setImage(bitmap);
        // The layer list gets a copy of the list but the same filter objects, so setting changes
        // made through getFilters show in the preview, while items added to or removed from
        // filters would not.
        preview.setFilter(new EditLayerList(new ArrayList<>(filters)));
        ((TextView) view.findViewById(ViewIds.effectTitle)).setText(StringIds.adjustTitle);
        view.findViewById(ViewIds.btnClose).setOnClickListener(this);
        view.findViewById(ViewIds.btnSave).setOnClickListener(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel looks up the shared slider and the curve editor's stub in the screen, so it
        // is built once this tool's layout is in the screen.
        panel = new ColorCurvePanel(activity, this);
        panel.attachView((ViewGroup) view.findViewById(ViewIds.adjustPanelContainer));
    }

    @Override
    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    public void requestRender() {
        preview.requestRender();
    }

    /** Back first closes an open curve editor. */
    @Override
    public boolean hasChanges() {
        // The panel takes back only when it has something to close; while saving, and before the
        // panel exists, back passes through and the tool closes.
        return !saving && panel != null && panel.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnClose) {
            activity.onBackPressed();
        } else if (id == ViewIds.btnSave) {
            // Set before the background work, so the back press that follows the save is not
            // caught by the panel.
            saving = true;
            activity.showLoading(true);
            TaskRunner.execute2(new Runnable() {
                @Override
                public void run() {
                    // Reads the filtered picture off the UI thread while the loading view covers
                    // the wait.
                    final Bitmap result = preview.getGPUImage().getFilteredBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            // The new bitmap is handed over before closing, so the editor already
                            // has it when the tool goes away.
                            activity.setCurrentBitmap(result);
                            activity.onBackPressed();
                        }
                    });
                }
            });
        }
    }
}
