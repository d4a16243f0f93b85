/*
 * Previews a border frame laid over the current photo and applies the rendered result to the fit
 * view. showItem() decodes the item's frame layer and mask from its folder, sizes the preview to
 * fit the container while keeping the frame's aspect ratio, and hands the photo, frame and mask to
 * the border view. The rotate and flip buttons then act on that preview. execute() renders the
 * border view's result in a TaskManager task and sets it on the fit view back on the UI thread,
 * with the loading indicator shown in between.
 */
package app.editor.panel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.view.editor.TransparentFrameLayout;
import com.prisario.photoeditor.view.editor.fit.BorderView;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.editor.fit.bean.BorderLayout;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import photoeditor.callback.Action;

import java.io.File;

public class ImagePanel implements Action, View.OnClickListener {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private View rootView;
    private FrameLayout frameLayout;
    private TransparentFrameLayout previewLayout;
    private BorderView borderView;

    private BorderLayout currentItem;

    public ImagePanel(PhotoEditorActivity activity, FitView fitView) {
        this.activity = activity;
        this.fitView = fitView;
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutImagePanel, null);
        this.frameLayout = rootView.findViewById(ViewIds.resIdPreviewContainer);
        this.previewLayout = rootView.findViewById(ViewIds.resIdPreviewLayout);
        this.borderView = rootView.findViewById(ViewIds.resIdBorderView);
        this.rootView.findViewById(ViewIds.resIdRotate).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.resIdFlip).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.resIdBack).setOnClickListener(this);
    }


    // Renders the border off the UI thread, then applies it to the fit view.
    @Override
    public void execute() {
        this.activity.showLoading(true);
        TaskManager.execute(new Runnable() {
            public void run() {
                // Held in a final local so the UI-thread runnable below can capture it.
                final Bitmap bitmap = ImagePanel.this.borderView.getResultBitmap();

                ImagePanel.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        ImagePanel.this.activity.showLoading(false);
                        ImagePanel.this.fitView.setBorderBitmap(bitmap, false);
                    }
                });
            }
        });
    }


    public void attach(PanelHostView host) {
        host.show(this, this.rootView);
        // Kept hidden until showItem() has sized and filled it.
        this.previewLayout.setVisibility(View.INVISIBLE);
    }


    public void showItem(BorderLayout item) {
        // Showing the same item again only reveals the preview; the bitmaps are not decoded a
        // second time.
        if (this.currentItem != null && this.currentItem.equals(item)) {
            this.previewLayout.setVisibility(View.VISIBLE);
        } else {
            this.currentItem = item;
            // Posted so the container has been laid out and reports a real width and height.
            // currentItem is read when the runnable runs, so a later showItem() call made before
            // then takes effect instead.
            this.borderView.post(new Runnable() {
                public void run() {
                    // Each path is the item's folder plus a file name, joined with the platform
                    // separator.
                    Bitmap frameBitmap = BitmapFactory.decodeFile(ImagePanel.this.currentItem.getFolderPath() + File.separator + ImagePanel.this.currentItem.getLayerFileName());
                    Bitmap maskBitmap = BitmapFactory.decodeFile(ImagePanel.this.currentItem.getFolderPath() + File.separator + ImagePanel.this.currentItem.getMaskFileName());
                    Bitmap curBitmap = ImagePanel.this.activity.getCurrentBitmap();
                    int parentW = ImagePanel.this.frameLayout.getWidth();
                    int parentH = ImagePanel.this.frameLayout.getHeight();
                    int w = frameBitmap.getWidth();
                    int h = frameBitmap.getHeight();
                    float pWH = (float) parentW / parentH;
                    float wH = (float) w / h;
                    int width;
                    int height;

                    // Fit the preview inside the container while keeping the frame's aspect ratio
                    if (pWH >= wH) {
                        height = parentH;
                        width = (int) (wH * (float) height);
                    } else {
                        width = parentW;
                        height = (int) ((float) width / wH);
                    }

                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ImagePanel.this.previewLayout.getLayoutParams();
                    params.width = width;
                    params.height = height;
                    ImagePanel.this.previewLayout.setLayoutParams(params);
                    // The border view receives the photo, frame and mask before the preview is
                    // made visible.
                    ImagePanel.this.borderView.setBitmaps(curBitmap, frameBitmap, maskBitmap);
                    ImagePanel.this.previewLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        // Rotate and flip only change the border view's preview; the fit view changes when
        // execute() runs.
        if (id == ViewIds.resIdRotate) {
            this.borderView.rotate();
        } else if (id == ViewIds.resIdFlip) {
            this.borderView.flip();
        } else if (id == ViewIds.resIdBack) {
            this.activity.onBackPressed();
        }
    }
}
