/*
 * Lets the user skew the current picture along X, skew it along Y and rotate it, with a seek bar,
 * three tabs and a rotate gesture on the guide view. Each change rebuilds one composite matrix
 * from scratch: the fit-to-view base, then the X skew, then the rotation, then the Y skew, and
 * shows it on the guide view. The selected tab decides which of the three stored angles the seek
 * bar drives. Apply renders the transformed picture at full size off the click handler and hands
 * it to the callback. The view size is known only after the posted layout step in initViews has
 * run.
 */
package app.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.view.editor.transform.GuideImageView;
import com.prisario.photoeditor.view.editor.transform.TransformSeekBar;

/**
 * The X skew, Y skew and rotation are kept as separate matrices so that changing one leaves the
 * other two as they were.
 */
public class TransformFragment extends BaseEditorFragment
    implements View.OnTouchListener, View.OnClickListener, TransformSeekBar.OnSeekListener {

  private PhotoEditorActivity activity;
  private GuideImageView guideView;
  private Bitmap bitmap;
  private TextView valueText;
  private TransformSeekBar seekBar;
  private LinearLayout tabX;
  private LinearLayout tabY;
  private LinearLayout tabRotate;
  /**
   * Source of the picture that is edited and receiver of the rendered result.
   */
  private EditorCallback callback;
  private View selectedTab;
  /**
   * imageWidth and imageHeight are the guide view's laid-out size in view pixels, not bitmap
   * pixels; the three angles are in degrees and restore the seek bar when a tab is picked again.
   */
  private float imageWidth, imageHeight, rotation, skewX, skewY;
  /**
   * Maps bitmap pixels onto the fitted guide view; it is set once the layout size is known.
   */
  private Matrix baseMatrix = new Matrix();
  /**
   * Rebuilt from baseMatrix on every change, so earlier results never pile up.
   */
  private Matrix combinedMatrix = new Matrix();
  private Matrix rotateMatrix = new Matrix();
  private Matrix skewXMatrix = new Matrix();
  private Matrix skewYMatrix = new Matrix();

  /**
   * The given callback supplies the picture at initViews and receives the result on apply.
   */
  public TransformFragment(EditorCallback callback) {
    this.callback = callback;
  }

  /**
   * Used when the system makes the tool again (after the screen turned): it then works on the
   * host editor's picture and hands the result back to it.
   */
  public TransformFragment() {
    this.callback = new EditorCallback() {
      @Override
      public Bitmap getBitmap() {
        return activity.getCurrentBitmap();
      }

      @Override
      public void setBitmap(Bitmap bitmap) {
        activity.setCurrentBitmap(bitmap);
      }
    };
  }

  /**
   * Resets the old tab's icon and label to white, colours the new tab with the selected colour,
   * and records the new tab. Either argument may be null.
   */
  public void setTabSelected(View oldView, View newView) {
    if (oldView != null) {
      ImageView imageView = oldView.findViewById(ViewIds.tabIcon);
      // A LightingColorFilter with multiply 0 drops the icon's own RGB and paints it flat in the
      // added colour.
      imageView.setColorFilter(new LightingColorFilter(0, 0xffffffff));
      TextView tv = oldView.findViewById(ViewIds.tabLabel);
      tv.setTextColor(0xffffffff);
    }
    if (newView != null) {
      ImageView imageView = newView.findViewById(ViewIds.tabIcon);
      imageView.setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(this.activity, ColorIds.tabSelected)));
      TextView tv = newView.findViewById(ViewIds.tabLabel);
      tv.setTextColor(ContextCompat.getColor(this.activity, ColorIds.tabSelected));
    }
    this.selectedTab = newView;
  }

  @Override
  public void onProgressChanged(TransformSeekBar seek, float value, boolean fromUser) {
    // The cast truncates toward zero, so 12.7 shows "12°" and -0.5 shows "0°".
    valueText.setText((int) value + "°");
    if (selectedTab == tabX) {
      float skew = value;
      skewX = value;
      // map the view corners onto a trapezoid widened along x
      double x = Math.tan(Math.abs(skew * Math.PI / 180));
      // Horizontal widening of the pushed edge. At ±25 it is half the view width. For a width of
      // 400 and value 10, x1 = 10/25*400*0.5 = 80.
      float x1 = Math.abs(value / 25 * imageWidth * 0.5f);
      // Vertical spread of the widened edge. Continuing the example, tan(10°)≈0.176, so h1 ≈
      // 480*0.176 ≈ 84.6.
      float h1 = (float) ((imageWidth + x1) * x);
      float[] pS = {
        0, 0,
        imageWidth, 0,
        0, imageHeight, 
        imageWidth, imageHeight
      };
      float[] pT;
      // A positive value moves the right edge outward by x1 and makes it taller by h1 above and
      // below. The left edge stays fixed.
      if (value >= 0) {
        pT = new float[] {
          0, 
          0, 
          imageWidth + x1, 
          0 - h1, 
          0, 
          imageHeight, 
          imageWidth + x1, 
          imageHeight + h1
        };
      } else {
        // A negative value does the same to the left edge, so the sign picks the side rather than
        // mirroring the shape.
        pT = new float[] {
          0 - x1, 
          0 - h1, 
          imageWidth, 
          0, 
          0 - x1, 
          h1 + imageHeight, 
          imageWidth, 
          imageHeight
        };
      }
      combinedMatrix.set(baseMatrix);
      // Four source corners go to four target corners, which gives a full perspective matrix
      // rather than an affine skew.
      skewXMatrix.setPolyToPoly(pS, 0, pT, 0, 4);
      // Each postConcat applies after the previous one, so a point goes through base, then X skew,
      // then rotation, then Y skew. All branches keep this order.
      combinedMatrix.postConcat(skewXMatrix);
      combinedMatrix.postConcat(rotateMatrix);
      combinedMatrix.postConcat(skewYMatrix);
      guideView.setImageMatrix(combinedMatrix);
    }
    if (selectedTab == tabRotate) {
      rotation = value;
      // Rotates about the view centre, so the picture turns in place.
      rotateMatrix.setRotate(value, imageWidth / 2, imageHeight / 2);
      double x = Math.tan(Math.abs(value * Math.PI / 180));
      double sin = Math.sin(Math.abs(value * Math.PI / 180));
      double cos = Math.cos(Math.abs(value * Math.PI / 180));
      // scale up so the rotated image still covers the whole view
      float scale;
      if (imageWidth >= imageHeight) {
        // This factor enlarges the picture so the rotated image still fills the view. At 0° it is
        // exactly 1. For 400×300 at 10°, (300/0.985 + (400−0.176*300)*0.174)/300 ≈ 1.22.
        scale = (float) ((imageHeight / cos + (imageWidth - x * imageHeight) * sin) / imageHeight);
      } else {
        scale = (float) ((imageWidth / cos + (imageHeight - x * imageWidth) * sin) / imageWidth);
      }
      // The scale uses the same centre as the rotation, so the two stay aligned.
      rotateMatrix.postScale(scale, scale, imageWidth / 2, imageHeight / 2);
      combinedMatrix.set(baseMatrix);
      combinedMatrix.postConcat(skewXMatrix);
      combinedMatrix.postConcat(rotateMatrix);
      combinedMatrix.postConcat(skewYMatrix);
      guideView.setImageMatrix(combinedMatrix);
    }
    if (selectedTab == tabY) {
      float skew = value;
      skewY = value;
      // map the view corners onto a trapezoid widened along y
      double x = Math.tan(Math.abs(skew * Math.PI / 180));
      // Mirrors the X case on the other axis: y1 grows the height by up to half at ±25, and w1 is
      // the sideways spread.
      float y1 = Math.abs(value / 25 * imageHeight * 0.5f);
      float w1 = (float) ((imageHeight + y1) * x);
      float[] pS = {
        0, 0,
        imageWidth, 0,
        0, imageHeight, 
        imageWidth, imageHeight
      };
      float[] pT;
      // A positive value raises the top edge by y1 and widens it by w1 on each side. The bottom
      // edge stays fixed.
      if (value >= 0) {
        pT = new float[] {
          0 - w1, 
          0 - y1, 
          w1 + imageWidth, 
          0 - y1, 
          0, 
          imageHeight, 
          imageWidth, 
          imageHeight
        };
      } else {
        // A negative value lowers and widens the bottom edge instead.
        pT = new float[] {
          0, 
          0, 
          imageWidth, 
          0, 
          0 - w1, 
          imageHeight + y1, 
          imageWidth + w1, 
          imageHeight + y1
        };
      }
      combinedMatrix.set(baseMatrix);
      skewYMatrix.setPolyToPoly(pS, 0, pT, 0, 4);
      combinedMatrix.postConcat(skewXMatrix);
      combinedMatrix.postConcat(rotateMatrix);
      combinedMatrix.postConcat(skewYMatrix);
      guideView.setImageMatrix(combinedMatrix);
    }
  }

  @Override
  public void onStartTrackingTouch(TransformSeekBar seek) {}

  @Override
  public void onStopTrackingTouch(TransformSeekBar seek) {}

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // This cast requires the host to be a PhotoEditorActivity. The no-argument constructor's
    // callback also relies on this field being set here first.
    this.activity = (PhotoEditorActivity) context;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == ViewIds.backButton) {
      this.activity.onBackPressed();
    } else if (id == ViewIds.applyButton) {
      this.activity.showLoading(true);
      // The full-size render runs inside TaskRunner.execute2. runOnUiThread then brings the result
      // back so the loading state, the callback and the back navigation run on the UI thread.
      TaskRunner.execute2(new Runnable() {
          @Override
          public void run() {
            // Ratio of full-size pixels to on-screen pixels. A 2000-pixel-wide bitmap in a
            // 500-pixel view gives 4.
            float scale = (float) TransformFragment.this.bitmap.getWidth() / (float) TransformFragment.this.guideView.getWidth();
            TransformFragment.this.bitmap = TransformFragment.this.guideView.renderBitmap(scale, TransformFragment.this.bitmap.getWidth(), TransformFragment.this.bitmap.getHeight());
            TransformFragment.this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  TransformFragment.this.activity.showLoading(false);
                  TransformFragment.this.callback.setBitmap(TransformFragment.this.bitmap);
                  TransformFragment.this.activity.onBackPressed();
                }
              });
          }
        });
    } else if (id == ViewIds.resetButton) {
      // Only the selected tab's matrix is reset; the other two transforms stay in the rebuilt
      // composite.
      if (selectedTab == tabX) {
        skewXMatrix.reset();
      }
      if (selectedTab == tabY) {
        skewYMatrix.reset();
      }
      if (selectedTab == tabRotate) {
        rotateMatrix.reset();
      }
      combinedMatrix.set(baseMatrix);
      combinedMatrix.postConcat(skewXMatrix);
      combinedMatrix.postConcat(rotateMatrix);
      combinedMatrix.postConcat(skewYMatrix);
      guideView.setImageMatrix(combinedMatrix);
      seekBar.setProgressAnimated(0, false);
    } else if (id == ViewIds.tabSkewX) {
      // Picking the tab that is already selected does nothing, so the seek bar is not reloaded.
      if (selectedTab == tabX) {
        return;
      }
      setTabSelected(selectedTab, tabX);
      // Restores the stored angle for this tab on the shared seek bar.
      seekBar.setProgressAnimated(skewX, false);
    } else if (id == ViewIds.tabSkewY) {
      if (selectedTab == tabY) {
        return;
      }
      setTabSelected(selectedTab, tabY);
      seekBar.setProgressAnimated(skewY, false);
    } else if (id == ViewIds.tabRotate) {
      if (selectedTab == tabRotate) {
        return;
      }
      setTabSelected(selectedTab, tabRotate);
      seekBar.setProgressAnimated(rotation, false);
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning true consumes every touch on the fragment's root view, so touches do not reach the
    // views beneath it.
    return true;
  }

  @Override
  protected void initViews(View view) {
    view.setOnTouchListener(this);
    // The picture is read once here and is the source for both the preview and the apply render.
    this.bitmap = this.callback.getBitmap();

    view.findViewById(ViewIds.backButton).setOnClickListener(this);
    view.findViewById(ViewIds.applyButton).setOnClickListener(this);

    this.guideView = view.findViewById(ViewIds.guideImage);
    view.findViewById(ViewIds.resetButton).setOnClickListener(this);

    this.valueText = view.findViewById(ViewIds.valueText);
    this.seekBar = view.findViewById(ViewIds.seekBar);
    this.seekBar.setOnSeekListener(this);

    this.tabX = view.findViewById(ViewIds.tabSkewX);
    this.tabX.setOnClickListener(this);
    ((ImageView) this.tabX.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.iconSkewX);
    ((TextView) this.tabX.findViewById(ViewIds.tabLabel)).setText("X");
    this.tabY = view.findViewById(ViewIds.tabSkewY);
    this.tabY.setOnClickListener(this);
    ((ImageView) this.tabY.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.iconSkewY);
    ((TextView) this.tabY.findViewById(ViewIds.tabLabel)).setText("Y");
    this.tabRotate = view.findViewById(ViewIds.tabRotate);
    this.tabRotate.setOnClickListener(this);
    ((ImageView) this.tabRotate.findViewById(ViewIds.tabIcon)).setImageResource(DrawableIds.iconRotate);
    ((TextView) this.tabRotate.findViewById(ViewIds.tabLabel)).setText(this.activity.getString(StringIds.rotateLabel));
    setTabSelected(null, tabX);
    this.selectedTab = tabX;
    
    // Posted so the container has its laid-out size; before layout its width and height would be
    // zero.
    guideView.post(new Runnable() {
        @Override
        public void run() {
          FrameLayout container = view.findViewById(ViewIds.imageContainer);
          FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) guideView.getLayoutParams();
          // fit the bitmap into the container keeping its aspect ratio
          float ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
          float scale;
          // Fits the bitmap to whichever side of the container is limiting. A 4000×3000 bitmap
          // (ratio 1.33) in a 1080×1200 container (0.9) takes the full width, 1080×810, with scale
          // 0.27.
          if (ratio > container.getWidth() * 1f / container.getHeight()) {
            layoutParams.width = container.getWidth();
            layoutParams.height = (int) (container.getWidth() / ratio);
            scale = layoutParams.width * 1f / bitmap.getWidth();
          } else {
            layoutParams.height = container.getHeight();
            layoutParams.width = (int) (container.getHeight() * ratio);
            scale = layoutParams.height * 1f / bitmap.getHeight();
          }
          imageWidth = layoutParams.width;
          imageHeight = layoutParams.height;
          guideView.setLayoutParams(layoutParams);
          Matrix zoomMatrix = guideView.getMatrix();
          // Starts from the view's own transform, then scales bitmap pixels down to the fitted
          // view size.
          baseMatrix.set(zoomMatrix);
          baseMatrix.postScale(scale, scale);
          guideView.setImageMatrix(baseMatrix);
          guideView.setFitBounds(true);
          guideView.setImageBitmap(bitmap);
        }
      });
    guideView.setOnRotateListener(new GuideImageView.OnRotateListener() {
        @Override
        public void onRotate(float angle) {
          // The gesture reports angle increments, which add to the stored rotation and are clamped
          // to ±25 degrees.
          rotation += angle;
          if (rotation > 25.0f) {
            rotation = 25.0f;
          } else if (rotation < -25.0f) {
            rotation = -25.0f;
          }
          // A rotate gesture switches to the rotate tab and moves the seek bar, so the bar and the
          // stored angle stay in step.
          setTabSelected(selectedTab, tabRotate);
          seekBar.setProgressAnimated(rotation, false);
          
          // Uses the same rotation and cover-scale steps as the seek bar's rotate branch. The
          // composite is then rebuilt in the same order.
          rotateMatrix.setRotate(rotation, imageWidth / 2, imageHeight / 2);
          double x = Math.tan(Math.abs(rotation * Math.PI / 180));
          double sin = Math.sin(Math.abs(rotation * Math.PI / 180));
          double cos = Math.cos(Math.abs(rotation * Math.PI / 180));
          // scale up so the rotated image still covers the whole view
          float scale;
          if (imageWidth >= imageHeight) {
            scale = (float) ((imageHeight / cos + (imageWidth - x * imageHeight) * sin) / imageHeight);
          } else {
            scale = (float) ((imageWidth / cos + (imageHeight - x * imageWidth) * sin) / imageWidth);
          }
          rotateMatrix.postScale(scale, scale, imageWidth / 2, imageHeight / 2);
          combinedMatrix.set(baseMatrix);
          combinedMatrix.postConcat(skewXMatrix);
          combinedMatrix.postConcat(rotateMatrix);
          combinedMatrix.postConcat(skewYMatrix);
          guideView.setImageMatrix(combinedMatrix);
        }
      });
  }

  @Override
  protected int getLayoutId() {
    return ResIdsPrimary.fragmentTransform;
  }
}
