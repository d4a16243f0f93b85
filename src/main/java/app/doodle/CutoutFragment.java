/*
 * Overlays an image loaded from a path onto the editor's current bitmap and merges the two into a
 * new current bitmap. The fragment must be created through newInstance, because initViews reads
 * the path from its arguments. After layout, the overlay view is sized to the base bitmap's aspect
 * ratio and given that bitmap as its background. The loaded image becomes the foreground. The crop
 * and cutout items launch other screens whose results, under request codes 39 and 40, replace the
 * path and reload the foreground. Saving renders the view at export width on a background thread,
 * then passes the result back to the activity.
 */
package app.doodle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.editor.add.AddView;

public class CutoutFragment extends BaseEditorFragment implements View.OnTouchListener, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    private PhotoEditorActivity activity;

    private Bitmap sourceBitmap;

    private FrameLayout previewContainer;
    private AddView addView;
    /**
     * Path of the current foreground image; it changes after each successful crop or cutout, and
     * later edits start from it.
     */
    private String imagePath;
    private Bitmap previewBitmap;
    private AppCompatSeekBar strengthSeekBar;
    private TextView valueText;


    /**
     * Stores the path under the "bitmap" key that initViews reads back; a fragment created any
     * other way has no arguments, and initViews fails.
     */
    public static CutoutFragment newInstance(String path) {
        CutoutFragment fragment = new CutoutFragment();
        Bundle args = new Bundle();
        args.putString("bitmap", path);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResIdsPrimary.fragmentAddImage;
    }

    private void bindItem(LinearLayout item, int iconRes, int textRes) {
        AppCompatImageView icon = item.findViewById(ViewIds.itemIcon);
        icon.setImageResource(iconRes);
        TextView label = item.findViewById(ViewIds.itemText);
        label.setText(textRes);
    }

    @Override
    protected void initViews(View view) {
        // Consumes all touches on the root view so they do not reach views underneath.
        view.setOnTouchListener(this);
        view.findViewById(ViewIds.btnClose).setOnClickListener(this);
        view.findViewById(ViewIds.btnSave).setOnClickListener(this);
        sourceBitmap = activity.getCurrentBitmap();

        Bundle bundle = getArguments();
         imagePath = bundle.getString("bitmap");


        previewContainer = view.findViewById(ViewIds.addContainer);

        addView = view.findViewById(ViewIds.addView);
        addView.setOnCloseListener(new AddView.OnCloseListener() {
            @Override
            public void onClose() {
                activity.onBackPressed();
            }
        });
        // Fit the view into the container with the source bitmap's aspect ratio
        addView.post(new Runnable() {
            @Override
            public void run() {
                // Fits the view to the base bitmap's aspect ratio without rounding. For example, a
                // 1080x1500 container (rate1 0.72) and a 3000x2000 bitmap (rate2 1.5) give rate1 <
                // rate2, so the width is fitted: 1080 wide by (int)(1080 / 1.5) = 720 high.
                float rate1 = previewContainer.getWidth() / (float) previewContainer.getHeight();
                float rate2 = (float) sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) addView.getLayoutParams();
                if (rate1 > rate2) {
                    params.height = previewContainer.getHeight();
                    params.width = (int) ((float) previewContainer.getHeight() * rate2);
                } else {
                    params.width = previewContainer.getWidth();
                    params.height = (int) ((float) previewContainer.getWidth() / rate2);
                }
                addView.setLayoutParams(params);
                // Set after the size change so the background is applied at the fitted size.
                addView.setBackgroundBitmap(sourceBitmap);
            }
        });
        loadImage(imagePath,true);

        strengthSeekBar = view.findViewById(ViewIds.addSeekBar);
        strengthSeekBar.setOnSeekBarChangeListener(this);
        valueText = view.findViewById(ViewIds.addSeekBarValue);

        LinearLayout crop = view.findViewById(ViewIds.itemCrop);
        crop.setOnClickListener(this);
        bindItem(crop, DrawableIds.icCrop, StringIds.crop);

        LinearLayout cutout = view.findViewById(ViewIds.itemCutout);
        cutout.setOnClickListener(this);
        bindItem(cutout, DrawableIds.icCutout, StringIds.cutout);
    }


    /**
     * Shows the loading indicator until Glide either delivers the bitmap or fails; both callbacks
     * clear it, and a failure also closes the fragment. bgNeedTrans is true only for the first
     * load in initViews; loads after crop or cutout pass false.
     */
    public void loadImage(String path,boolean bgNeedTrans) {
        activity.showLoading(true);
        final int maxSize = SettingsManager.getInstance().getExportWidth();
        RequestBuilder<Bitmap> request = Glide.with(this)
                .asBitmap().load( path).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888);
        // The target size caps both decoded dimensions at the export width, and skipMemoryCache
        // forces a fresh decode of a path that has just been rewritten.
        request.into(new SimpleTarget<Bitmap>(maxSize, maxSize) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                previewBitmap =  resource;
                addView.setForegroundBitmap(previewBitmap,bgNeedTrans);
                activity.showLoading(false);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                super.onLoadFailed(placeholder);
                activity.showLoading(false);
                activity.onBackPressed();
            }
        });
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 39 is the crop request and 40 is the cutout request, matching the codes passed in
        // onClick; cancelled results leave the current image as it is.
        if (requestCode == 39 && Activity.RESULT_OK == resultCode) {
            imagePath = intent.getStringExtra("CROP_PATH");
            loadImage(imagePath,false);
        }
        if (requestCode == 40 && Activity.RESULT_OK == resultCode) {
            imagePath = intent.getStringExtra("CUTOUT_PATH");
            loadImage(imagePath,false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds.btnClose) {
            activity.onBackPressed();
        } else if (id == ViewIds.btnSave) {
            activity.showLoading(true);
            TaskRunner.execute2(new Runnable() {
                @Override
                public void run() {
                    // Scales the on-screen view up to export width while keeping its aspect ratio.
                    // For example, an export width of 2048 and a 1024x768 view give scale 2 and a
                    // 2048x1536 result.
                    int maxSize = SettingsManager.getInstance().getExportWidth();
                    float scale = (float)maxSize / (float) addView.getWidth();
                    Bitmap result = addView.createResultBitmap(scale, maxSize, (int)(addView.getHeight() * scale));
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            activity.setCurrentBitmap(result);
                            activity. onBackPressed();
                        }
                    });
                }
            });
        }else if (id == ViewIds.itemCrop){
            // Both launches start from the current path, so crops and cutouts build on the last
            // result.
            ActivityLauncher.startCropFromBase(this,imagePath, 39);
        }else if (id == ViewIds.itemCutout){
            ActivityLauncher.startCutoutFromFragment(this, imagePath, 0,40);
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        valueText.setText(String.valueOf(progress));
        addView.setProgress(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
