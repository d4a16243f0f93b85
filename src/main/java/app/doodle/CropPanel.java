/*
 * Runs the crop screen. initViews loads a bitmap into a CropImageView: the one passed to
 * setBitmap, or the activity's current bitmap if none was passed. It also builds the row of ratio
 * items and registers this panel with the view through O and P. Clicks all go through onClick. It
 * turns each ratio item into a width:height pair for selectRatio, opens a SizeDialog for an exact
 * size, or sends rotate, flip, save and apply commands to the crop view or the activity. cropWidth
 * and cropHeight hold the latest size, set by u or setCustomSize. The lock button and SizeDialog
 * read that size. F takes a result, swaps the activity's bitmap when one is present, and closes
 * the panel.
 */
package app.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.photo.editor.R;
import app.photo.editor.dialog.SizeDialog;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.view.crop.CropImageView;
import com.lb.library.ScreenUtils;

public class CropPanel extends BaseEditorFragment implements View.OnClickListener, View.OnTouchListener, CropImageView.f_2, CropImageView.g_2 {
    private CropImageView cropView;
    private PhotoEditorActivity activity;
    /**
     * Bitmap handed in before the view is built. When it is null, initViews falls back to the
     * activity's current bitmap.
     */
    private Bitmap sourceBitmap;

    /**
     * Size of the loaded bitmap. It is captured once in initViews and passed to SizeDialog as the
     * original size.
     */
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Latest crop size. It starts equal to the bitmap size, then follows u and setCustomSize.
     * Locking uses it as the ratio to keep.
     */
    private int cropWidth;
    private int cropHeight;

    /**
     * Tint for the selected ratio item. initViews reads it before the first setItemSelected call,
     * so that call cannot move above the read.
     */
    private int highlightColor;

    private TextView sizeText;
    /**
     * The bitmap actually given to the crop view in initViews, exposed through getBitmap.
     */
    private Bitmap bitmap;

    private ImageView lockButton;
    /**
     * Item currently highlighted. selectRatio unselects it before replacing it, so it must be
     * non-null after initViews.
     */
    private LinearLayout selectedItem;

    /**
     * Fills an item's icon and title from resources and sends its clicks to onClick. bindTextItem
     * does the same with a literal label.
     */
    private void bindIconItem(LinearLayout container, int iconRes, int textRes) {
        ((AppCompatImageView) container.findViewById(R.id.crop_ratio_item_img)).setImageResource(iconRes);
        ((TextView) container.findViewById(R.id.crop_ratio_item_title)).setText(textRes);
        container.setOnClickListener(this);
    }

    private void bindTextItem(LinearLayout container, int iconRes, String labelText) {
        ((AppCompatImageView) container.findViewById(R.id.crop_ratio_item_img)).setImageResource(iconRes);
        ((TextView) container.findViewById(R.id.crop_ratio_item_title)).setText(labelText);
        container.setOnClickListener(this);
    }

    private void setItemSelected(LinearLayout container, boolean selected) {
        // Relies on the item layout having the icon as child 0 and the title as child 1. The
        // selected flag set below is what selectRatio checks to ignore repeat taps.
        ImageView imageView = (AppCompatImageView) container.getChildAt(0);
        // unselected items are drawn in gray
        int color = selected ? highlightColor : -7434610;
        imageView.setColorFilter(color);
        ((TextView) container.getChildAt(1)).setTextColor(color);
        container.setSelected(selected);
    }

    /**
     * Only has an effect if called before initViews, which copies the value into bitmap.
     */
    public void setBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Result callback from the crop view. If result.b() returns a bitmap, it becomes the
     * activity's current bitmap. The panel closes either way, so a null there leaves the image
     * unchanged.
     */
    @Override
    public void F(CropImageView view, CropImageView.c_2 result) {
        if (result.b() != null) {
            activity.setCurrentBitmap(result.b());
        }
        activity.onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only a PhotoEditorActivity can host this panel. Any other context throws
        // ClassCastException here.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crop;
    }

    @Override
    protected void initViews(View view) {
        // onTouch returns true, so touches on the panel's root are consumed and do not reach views
        // beneath it.
        view.setOnTouchListener(this);
        view.findViewById(R.id.crop_cancel).setOnClickListener(this);
        view.findViewById(R.id.crop_save).setOnClickListener(this);
        view.findViewById(R.id.sub_pro).setOnClickListener(this);
        sizeText = view.findViewById(R.id.crop_size);

        lockButton = view.findViewById(R.id.crop_lock);
        lockButton.setOnClickListener(this);

        Bitmap sourceBmp = sourceBitmap;
        // With neither source set, sourceBmp is null and getWidth below throws.
        if (sourceBmp == null) {
            sourceBmp = activity.getCurrentBitmap();
        }
        bitmap = sourceBmp;
        bitmapWidth = sourceBmp.getWidth();
        bitmapHeight = sourceBmp.getHeight();

        CropImageView cropImageView = view.findViewById(R.id.crop_image_view);
        cropView = cropImageView;
        // Registers this panel twice, through O and P, before giving the view the bitmap through
        // L. onDestroyView later calls O with null.
        cropImageView.O(this);
        cropImageView.P(this);
        cropImageView.L(bitmap);

        highlightColor = activity.getResources().getColor(R.color.bg_green_light);
        LinearLayout customRatio = view.findViewById(R.id.crop_ratio_custom);
        bindIconItem(customRatio, R.drawable.iphotoeditor_icon_crop_custom, R.string.crop_custom);

        LinearLayout ratio3x4 = view.findViewById(R.id.ratio_button_3_4);
        bindTextItem(ratio3x4, R.drawable.iphotoeditor_icon_crop_3_4, "3:4");

        LinearLayout ratio4x3 = view.findViewById(R.id.ratio_button_4_3);
        bindTextItem(ratio4x3, R.drawable.iphotoeditor_icon_crop_4_3, "4:3");

        LinearLayout ratio5x4 = view.findViewById(R.id.ratio_button_5_4);
        bindTextItem(ratio5x4, R.drawable.iphotoeditor_icon_crop_5_4, "5:4");

        LinearLayout igSquare = view.findViewById(R.id.ig_square_btn);
        bindTextItem(igSquare, R.drawable.ic_crop_ig_square, "IG 1:1");

        LinearLayout igPortrait = view.findViewById(R.id.ig_portrait_btn);
        bindTextItem(igPortrait, R.drawable.ic_crop_ig_portrait, "IG 4:5");

        LinearLayout igStory = view.findViewById(R.id.ig_story_btn);
        bindTextItem(igStory, R.drawable.ic_crop_ig_story, "Ins Story");

        LinearLayout movie = view.findViewById(R.id.movie_btn);
        bindTextItem(movie, R.drawable.ic_crop_movie, "Movie");

        LinearLayout linearLayout13 = view.findViewById(R.id.ratio_button_1_3);
        bindTextItem(linearLayout13, R.drawable.iphotoeditor_icon_crop_1_3, "1:2");

        LinearLayout linearLayout23 = view.findViewById(R.id.ratio_button_2_3);
        bindTextItem(linearLayout23, R.drawable.iphotoeditor_icon_crop_2_3, "2:3");

        LinearLayout linearLayout32 = view.findViewById(R.id.ratio_button_3_2);
        bindTextItem(linearLayout32, R.drawable.iphotoeditor_icon_crop_3_2, "3:2");

        LinearLayout linearLayout916 = view.findViewById(R.id.ratio_button_9_16);
        bindTextItem(linearLayout916, R.drawable.iphotoeditor_icon_crop_9_16, "9:16");

        LinearLayout linearLayout169 = view.findViewById(R.id.ratio_button_16_9);
        bindTextItem(linearLayout169, R.drawable.iphotoeditor_icon_crop_16_9, "16:9");

        LinearLayout linearLayout43 = view.findViewById(R.id.ratio_button_4_3_other);
        bindTextItem(linearLayout43, R.drawable.iphotoeditor_icon_crop_4_3_other, "Post");

        LinearLayout linearLayout1785 = view.findViewById(R.id.ratio_button_17_85);
        bindTextItem(linearLayout1785, R.drawable.iphotoeditor_icon_crop_17_85, "Cover");

        LinearLayout linearLayout23Other = view.findViewById(R.id.ratio_button_2_3_other);
        bindTextItem(linearLayout23Other, R.drawable.iphotoeditor_icon_crop_2_3_other, "Post");

        LinearLayout linearLayout297 = view.findViewById(R.id.ratio_button_21_29_7);
        bindTextItem(linearLayout297, R.drawable.iphotoeditor_icon_crop_a4, "A4");

        LinearLayout linearLayout210 = view.findViewById(R.id.ratio_button_14_8_21);
        bindTextItem(linearLayout210, R.drawable.iphotoeditor_icon_crop_a5, "A5");

        LinearLayout customPortrait = view.findViewById(R.id.custom_portrait_btn);
        bindIconItem(customPortrait, R.drawable.ic_crop_custom_portrait, R.string.free_length);

        LinearLayout coverCn = view.findViewById(R.id.cover_cn_btn);
        bindTextItem(coverCn, R.drawable.ic_crop_cover_cn, "Cover");

        LinearLayout postCn = view.findViewById(R.id.post_cn_btn);
        bindTextItem(postCn, R.drawable.ic_crop_post_cn, "Post");

        LinearLayout headerCn = view.findViewById(R.id.header_cn_btn);
        bindTextItem(headerCn, R.drawable.ic_crop_header_cn, "Header");

        // The free item starts selected. Because its selected flag is set, a first tap on it does
        // nothing in selectRatio.
        selectedItem = customRatio;
        setItemSelected(customRatio, true);

        view.findViewById(R.id.crop_cancel).setOnClickListener(this);
        view.findViewById(R.id.crop_save).setOnClickListener(this);
        view.findViewById(R.id.v_rotate_90).setOnClickListener(this);
        view.findViewById(R.id.flip_horizontal).setOnClickListener(this);
        view.findViewById(R.id.flip_vertical).setOnClickListener(this);
        view.findViewById(R.id.ok).setOnClickListener(this);

        // The size label starts at the full bitmap. For example, a 1200x900 bitmap shows "1200 x
        // 900" until u or the dialog changes it.
        cropWidth = bitmapWidth;
        cropHeight = bitmapHeight;
        sizeText.setText(bitmapWidth + " x " + bitmapHeight);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Calls O with null, the counterpart of the O(this) call in initViews.
        cropView.O(null);
    }

    /**
     * SizeDialog's listener. It stores the chosen size and forwards it through H, but leaves the
     * size label for u to update.
     */
    public void setCustomSize(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        cropView.H(width, height);
    }

    /**
     * Changes the highlighted item and passes isFixed through K. ratio[0] and ratio[1] go through
     * F only when isFixed is true, so the free item can pass 0, 0. Tapping the item that is
     * already selected changes nothing.
     */
    public void selectRatio(View view, boolean isFixed, int... ratio) {
        if (!view.isSelected()) {
            // the lock toggle only applies to the free ratio
            lockButton.setVisibility(isFixed ? View.GONE : View.VISIBLE);
            // Any ratio change hides or shows the lock and resets it to unlocked.
            lockButton.setSelected(false);
            setItemSelected(selectedItem, false);
            selectedItem = (LinearLayout) view;
            cropView.K(isFixed);
            if (isFixed) {
                cropView.F(ratio[0], ratio[1]);
            }
            setItemSelected(selectedItem, true);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.crop_cancel) {
            activity.onBackPressed();
        } else if (id == R.id.crop_save) {
            cropView.p();
        } else if (id == R.id.sub_pro) {
            // The dialog gets the original size, the current crop size and the crop view. A chosen
            // size comes back through setCustomSize.
            SizeDialog sizeDialog = new SizeDialog(activity, bitmapWidth, bitmapHeight, cropWidth, cropHeight, cropView);
            sizeDialog.setSizeListener(this::setCustomSize);
            sizeDialog.show();
        } else if (id == R.id.crop_lock) {
            // Toggles the lock. Locking passes the current crop size to F as the ratio, so an
            // 800x600 crop keeps 800:600. Unlocking only passes false through K.
            boolean isLocked = !lockButton.isSelected();
            lockButton.setSelected(isLocked);
            int width = cropWidth;
            int height = cropHeight;
            cropView.K(isLocked);
            if (isLocked) {
                cropView.F(width, height);
            }
        } else if (id == R.id.crop_ratio_custom) {
            selectRatio(view, false, 0, 0);
        } else if (id == R.id.ratio_button_3_4) {
            selectRatio(view, true, 3, 4);
        } else if (id == R.id.ratio_button_4_3) {
            selectRatio(view, true, 4, 3);
        } else if (id == R.id.ratio_button_5_4) {
            selectRatio(view, true, 5, 4);
        } else if (id == R.id.ig_square_btn) {
            selectRatio(view, true, 1, 1);
        } else if (id == R.id.ig_portrait_btn) {
            selectRatio(view, true, 4, 5);
        } else if (id == R.id.ig_story_btn) {
            // Pairs are passed unreduced. F receives 76 and 135 as they are.
            selectRatio(view, true, 76, 135);
        } else if (id == R.id.movie_btn) {
            selectRatio(view, true, 40, 17);
        } else if (id == R.id.ratio_button_1_3) {
            selectRatio(view, true, 1, 2);
        } else if (id == R.id.ratio_button_2_3) {
            selectRatio(view, true, 2, 3);
        } else if (id == R.id.ratio_button_3_2) {
            selectRatio(view, true, 3, 2);
        } else if (id == R.id.ratio_button_9_16) {
            selectRatio(view, true, 9, 16);
        } else if (id == R.id.ratio_button_16_9) {
            selectRatio(view, true, 16, 9);
        } else if (id == R.id.ratio_button_4_3_other) {
            selectRatio(view, true, 4, 3);
        } else if (id == R.id.ratio_button_17_85) {
            selectRatio(view, true, 45, 17);
        } else if (id == R.id.ratio_button_2_3_other) {
            selectRatio(view, true, 2, 3);
        } else if (id == R.id.ratio_button_21_29_7) {
            selectRatio(view, true, 210, 297);
        } else if (id == R.id.ratio_button_14_8_21) {
            selectRatio(view, true, 148, 210);
        } else if (id == R.id.custom_portrait_btn) {
            // Uses the screen's own width and height as the ratio, so the result depends on the
            // device. A 1080x2400 screen gives 1080:2400.
            selectRatio(view, true, ScreenUtils.getScreenWidth(activity, true), ScreenUtils.getScreenHeight(activity, true));
        } else if (id == R.id.cover_cn_btn) {
            selectRatio(view, true, 135, 76);
        } else if (id == R.id.post_cn_btn) {
            selectRatio(view, true, 2, 1);
        } else if (id == R.id.header_cn_btn) {
            selectRatio(view, true, 3, 1);
        } else if (id == R.id.v_rotate_90) {
            // Rotation is passed as 90 on every tap, so repeated taps accumulate in the crop
            // view's handling of C.
            cropView.C(90);
        } else if (id == R.id.flip_horizontal) {
            cropView.l();
        } else if (id == R.id.flip_vertical) {
            cropView.k();
        } else if (id == R.id.ok) {
            // The activity runs a CropApplyTask built around this panel. getBitmap is the public
            // accessor it can reach.
            activity.runTask(new CropApplyTask(this));
        }
    }

    /**
     * Stores the width and height it receives and shows them as "W x H". This keeps the label, the
     * lock ratio and the SizeDialog's starting size in step.
     */
    @Override
    public void u(int width, int height) {
        cropWidth = width;
        cropHeight = height;
        sizeText.setText(width + " x " + height);
    }

    /**
     * Returns null before initViews has run.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
