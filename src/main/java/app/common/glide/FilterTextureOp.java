package app.common.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.view.editor.fit.FitView;

/**
 * A Glide target that makes the loaded (usually effect-blurred) picture the background of the
 * fit tool's canvas.
 */
public class FilterTextureOp extends CustomTarget<Bitmap> {

    private final FitView fitView;

    public FilterTextureOp(FitView fitView) {
        this.fitView = fitView;
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        fitView.setBackgroundValue(resource);
        fitView.setBlurBackground(true);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
