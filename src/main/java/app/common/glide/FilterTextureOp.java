/*
 * Receives a decoded bitmap from a Glide request and hands it to exactly one of three canvas
 * views, chosen by the constructor used. The other two view fields stay null. The result callback
 * checks them in a fixed order: free-style view, then grid collage, then fit view.
 */
package app.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;

/**
 * A Glide target that makes the loaded (usually effect-blurred) picture the background of the
 * fit tool's canvas.
 */
public class FilterTextureOp extends CustomTarget<Bitmap> {

    private final FitView fitView;
    private final JigsawModelLayout collageView;
    private FreeStyleView freeStyleView;

    public FilterTextureOp(FitView fitView) {
        this.fitView = fitView;
        this.collageView = null;
    }

    /** Makes the loaded picture the grid collage's background. */
    public FilterTextureOp(JigsawModelLayout collageView) {
        this.fitView = null;
        this.collageView = collageView;
    }

    /** Makes the loaded picture the free collage's background. */
    public FilterTextureOp(FreeStyleView freeStyleView) {
        this.fitView = null;
        this.collageView = null;
        this.freeStyleView = freeStyleView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        if (freeStyleView != null) {
            freeStyleView.setValue(resource);
            return;
        }
        if (collageView != null) {
            collageView.setBackgroundObject(resource);
            return;
        }
        // Reached only through the fit-view constructor, the only case that also turns the blur
        // background on.
        fitView.setBackgroundValue(resource);
        fitView.setBlurBackground(true);
    }

    /**
     * Does nothing when the load is cleared; the views keep the last bitmap they were given.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
