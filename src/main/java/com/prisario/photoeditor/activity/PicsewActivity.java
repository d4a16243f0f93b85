/*
 * Edits one long picture built from several photos. onCreate turns the PicsewParams photos into
 * PicSewPhoto rows and closes at once when none can be read. It then builds the vertical list with
 * its border decoration and drag helper, the text layer and the three panels. The shared photos
 * list is the only model: the adapter, the strip controller and save all read it, and every
 * reorder, add, insert or edit must be followed by the matching adapter notify and
 * stripController.refresh. panelState records whether the background panel or the photo strip is
 * open, so that a tap, a menu button or Back closes it first. save captures the photos, texts and
 * scroll position on the UI thread, then draws and writes the picture on a TaskManager thread.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.view.recyclerview.ItemMoveCallback;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.PicSewPhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.PicsewParams;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.sticker.Sticker;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.R;
import app.editor.sticker.panel.PicsewPanel;
import photoeditor.adapter.PicsewAdapter;
import photoeditor.picsew.FilterPanel;
import photoeditor.picsew.PhotoStripController;
import photoeditor.picsew.PicsewBackgroundPanel;

/**
 * The long-picture stitch editor: the photos it was opened with (PicsewParams under
 * {@link EditorLauncher#EXTRA_PARAMS}, at most {@link #MAX_PHOTOS}) one under the other, each as
 * wide as the picture. The user reorders them (drag in the list or in the photo strip), adds,
 * inserts and removes photos, edits one photo at a time (filter, adjust, rotate, flip, crop,
 * mosaic), puts a border around and between them and picks the background colour. Save draws the
 * long picture at the export width the settings name and adds it to the gallery.
 */
public class PicsewActivity extends BaseActivity implements View.OnClickListener,
        FilterPanel.PanelListener, PhotoStripController.PanelCallback {

    /** At most this many photos go into one long picture. */
    public static final int MAX_PHOTOS = 9;

    /**
     * Request codes for the screens this activity starts for a result; onActivityResult sorts the
     * replies by them.
     */
    private static final int REQUEST_ADD_PHOTO = 25;
    private static final int REQUEST_INSERT_PHOTO = 32;
    private static final int REQUEST_CROP = 35;
    private static final int REQUEST_MOSAIC = 36;

    /** The bottom menu (photos, border, background), hidden while a panel covers it. */
    public View bottomMenu;

    private PicsewParams params;
    /**
     * Shared by reference with the adapter and the strip controller; its order is the
     * top-to-bottom order of the long picture.
     */
    private final ArrayList<PicSewPhoto> photos = new ArrayList<>();
    private RecyclerView recyclerView;
    private PicsewAdapter adapter;
    private PhotoStripController stripController;
    private FilterPanel filterPanel;
    private PicsewBackgroundPanel backgroundPanel;
    /**
     * Tells showPanel whether the panel view still has to be added; it is set after the first
     * show.
     */
    private boolean backgroundPanelAdded;
    /** 0: no panel, 1: a bottom panel (background), 2: the photo strip. */
    private int panelState;
    /**
     * Also set on the list in onCreate, so the border shows this colour from the start.
     */
    private int bgColor = Color.WHITE;
    /** The border around and between the photos on screen, in pixels, when the list is padded. */
    private int padding;
    /**
     * Whether the texts on the picture are being edited: the sticker layer takes the touches
     * (otherwise they go to the list below it). Any tap on the photo edit panel ends it.
     */
    private boolean editing;
    private StickerView stickerView;
    /** The style panel of the selected text. */
    private PicsewPanel stickerPanel;
    /**
     * Same role as backgroundPanelAdded, for the text style panel.
     */
    private boolean stickerPanelAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        // Each photo gets its size before it is wrapped, because row heights, the scroll offset
        // and the saved picture are all worked out from width and height.
        for (Photo photo : readablePhotos(params, MAX_PHOTOS)) {
            readSize(photo);
            photos.add(new PicSewPhoto(this, photo));
        }
        // With nothing readable the screen closes before setContentView, and the early return
        // leaves every view field unset.
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.picsew_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_picsew);
        bottomMenu = findViewById(R.id.picsew_bottom_menu);
        loadingView = findViewById(R.id.picsew_loading);
        savedBar = findViewById(R.id.picsew_saved_bar);
        int[] buttons = {R.id.picsew_close, R.id.picsew_save, R.id.picsew_share, R.id.picsew_home,
                R.id.picsew_menu_photos, R.id.picsew_menu_padding, R.id.picsew_menu_background, R.id.picsew_menu_text};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.picsew_menu_photos), R.drawable.fit_ic_add_image, R.string.picsew_photos);
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.picsew_menu_padding), R.drawable.fit_ic_border, R.string.picsew_padding);
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.picsew_menu_background), R.drawable.fit_ic_background, R.string.picsew_background);
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.picsew_menu_text), R.drawable.sticker_ic_font, R.string.picsew_text);

        // The on-screen border in pixels; save scales it to the export width.
        padding = getResources().getDimensionPixelSize(R.dimen.picsew_padding);
        recyclerView = findViewById(R.id.picsew_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setBackgroundColor(bgColor);
        // Example: with three photos and padding 12, each row gets 12 above it and the last row
        // also gets 12 below, giving four borders. drawLongPicture uses the same layout.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // a padded list has the border above each photo and below the last one
                if (adapter.isPadded()) {
                    int position = parent.getChildAdapterPosition(view);
                    outRect.top = adapter.getPadding();
                    outRect.bottom = position == adapter.getItemCount() - 1 ? adapter.getPadding() : 0;
                }
            }
        });
        // The decoration above reads adapter only when the list asks for offsets during layout,
        // and by then the adapter has been assigned.
        adapter = new PicsewAdapter(this, photos);
        adapter.setPadding(padding);
        recyclerView.setAdapter(adapter);
        // Dragging a row reorders the photos through ItemMoveCallback acting on the adapter.
        new ItemTouchHelper(new ItemMoveCallback(adapter)).attachToRecyclerView(recyclerView);

        // Has to run after recyclerView is set, because its scroll listener is added to the list.
        initStickerLayer();
        stripController = new PhotoStripController(this, this);
        filterPanel = new FilterPanel(this, this);
        backgroundPanel = new PicsewBackgroundPanel(this);
    }

    /**
     * The texts lie on a layer over the list and move with it when it scrolls; the layer takes
     * touches only while they are being edited.
     */
    private void initStickerLayer() {
        stickerView = findViewById(R.id.picsew_sticker_view);
        stickerView.setOnStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                // Only text items open the style panel.
                if (sticker instanceof StickerItem) {
                    showStickerPanel();
                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
            }
        });
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets StickerView handle the touch itself while texts are being
                // edited; otherwise the event is passed to the list underneath and consumed, so
                // the texts cannot be moved.
                if (editing) {
                    return false;
                }
                recyclerView.dispatchTouchEvent(event);
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                for (Sticker sticker : stickerView.getStickers()) {
                    // Each text moves by the opposite of the scroll: a 30-pixel scroll down moves
                    // every text 30 pixels up, keeping it over the same part of the picture.
                    sticker.getMatrix().postTranslate(0, -dy);
                }
                stickerView.invalidate();
            }
        });
    }

    /** The style panel of the selected text slides in, and the texts take the touches. */
    private void showStickerPanel() {
        FrameLayout container = findViewById(R.id.panelContainer);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // the container is shared with the background panel, which leaves it below the screen
        if (layoutParams.bottomMargin < 0) {
            // Brings the shared container back on screen before the text panel fills it.
            layoutParams.bottomMargin = 0;
            container.setLayoutParams(layoutParams);
        }
        container.setVisibility(View.VISIBLE);
        // Created on first use and kept for the life of the screen.
        if (stickerPanel == null) {
            stickerPanel = new PicsewPanel(this, stickerView);
        }
        // The second argument is true only the first time, when the panel view still has to be
        // added.
        stickerPanel.showPanel(false, !stickerPanelAdded);
        stickerPanelAdded = true;
        stickerPanel.refreshAllPanels();
        // The text layer keeps the touches from now on, until onPanelHidden ends editing.
        setEditing(true);
    }

    /** Fills in the size of a photo the opener gave without one, from the file. */
    private static void readSize(Photo photo) {
        // Sizes given by the opener are kept; only a missing width or height costs a read of the
        // file.
        if (photo.getWidth() > 0 && photo.getHeight() > 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        photo.setWidth(options.outWidth);
        photo.setHeight(options.outHeight);
    }

    /** The photos of the long picture, top to bottom. */
    public ArrayList<PicSewPhoto> getPhotos() {
        // The live list, not a copy; changes made through it must be followed by the adapter and
        // strip refreshes.
        return photos;
    }

    public int getPanelState() {
        return panelState;
    }

    public void setPanelState(int panelState) {
        this.panelState = panelState;
    }

    public int getBgColor() {
        return bgColor;
    }

    /** The colour behind the photos, shown in the border; transparent is allowed. */
    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        recyclerView.setBackgroundColor(bgColor);
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    /** The order of the photos changed in the list: the strip shows the new order. */
    public void onPhotosChanged(boolean countChanged) {
        // The strip always redraws. The list is fully rebound only when photos were added or
        // removed, since a drag has already moved its rows.
        stripController.refresh();
        if (countChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A photo of the list was tapped: it is selected and the edit panel opens for it. */
    public void onPhotoItemClick(int position) {
        if (position < 0 || position >= photos.size()) {
            return;
        }
        // Any open panel closes first, so that the edit panel is the only one showing.
        if (panelState == 2) {
            stripController.slideOut();
        } else if (panelState == 1) {
            backgroundPanel.hide();
        }
        int previous = adapter.getSelectedPosition();
        adapter.setSelectedPosition(position);
        // Both rows are rebound with payload 1 so the old one loses the selection and the new one
        // gains it; previous is -1 when nothing was selected.
        if (previous >= 0) {
            adapter.notifyItemChanged(previous, 1);
        }
        adapter.notifyItemChanged(position, 1);
        filterPanel.open(position, photos.get(position));
    }

    /**
     * A photo was edited: a transformed photo (same size) only reloads its picture, any other
     * change lays its row out again.
     */
    public void updatePhoto(PicSewPhoto photo, int position, boolean transformed) {
        if (position < 0 || position >= photos.size()) {
            return;
        }
        // Replaces the entry in the shared list, so the adapter, the strip and save all see the
        // edited photo.
        photos.set(position, photo);
        adapter.updatePhoto(photos, position, transformed);
        stripController.refresh();
    }

    /** The strip changed the photos (order or count): the list shows them again. */
    public void refreshPreview(boolean clearSelection) {
        if (clearSelection) {
            // Clearing the selection before setPhotos means no row is drawn as selected after the
            // rebind.
            adapter.setSelectedPosition(-1);
        }
        adapter.setPhotos(photos);
    }

    /** A photo was removed in the strip; a photo being edited may be gone, so editing ends. */
    public void onPhotoCountChanged(int count) {
        // Example: with photo 4 selected and the count dropping to 4, only positions 0 to 3
        // remain, so the selection is cleared.
        if (adapter.getSelectedPosition() >= count) {
            adapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void onShow() {
        // The edit panel and the photo strip are not shown together.
        if (panelState == 2) {
            stripController.slideOut();
        }
    }

    @Override
    public void onHide() {
        // When the edit panel closes, the highlight leaves the row that was being edited.
        int previous = adapter.getSelectedPosition();
        adapter.setSelectedPosition(-1);
        if (previous >= 0) {
            adapter.notifyItemChanged(previous, 1);
        }
    }

    @Override
    public void onPhotoStripShow() {
        panelState = 2;
    }

    @Override
    public void onPhotoStripHide() {
        panelState = 0;
    }

    /** A sticker or text panel slid in. */
    public void onPanelShown() {
        panelState = 1;
    }

    /** A sticker or text panel slid out: the list takes the touches again. */
    public void onPanelHidden() {
        // Ending editing sends touches on the text layer back to the list.
        panelState = 0;
        setEditing(false);
    }

    /** The sticker panel's close button. */
    public void onPanelClose() {
        // Goes through onBackPressed, so it closes the text panel first and clears the current
        // text.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picsew_close) {
            onBackPressed();
        } else if (id == R.id.picsew_save) {
            save();
        } else if (id == R.id.picsew_share) {
            params.getShareDelegate().share(this, savedPath);
        } else if (id == R.id.picsew_home) {
            params.getHomeDelegate().goHome(this);
        } else if (id == R.id.picsew_menu_photos) {
            stripController.showPhotos(photos);
        } else if (id == R.id.picsew_menu_padding) {
            // Toggles the border; invalidateItemDecorations lays the list out again so that
            // getItemOffsets runs with the new state.
            adapter.setPadded(!adapter.isPadded());
            recyclerView.invalidateItemDecorations();
        } else if (id == R.id.picsew_menu_background) {
            if (panelState == 2) {
                stripController.slideOut();
            }
            // The argument is true only on the first show, when the panel view still has to be
            // added.
            backgroundPanel.showPanel(!backgroundPanelAdded);
            backgroundPanelAdded = true;
        } else if (id == R.id.picsew_menu_text) {
            if (panelState == 2) {
                stripController.slideOut();
            }
            // A new text joins the layer with the default string; the style panel opens only once
            // a text is selected.
            stickerView.addSticker(new StickerItem(this, getString(R.string.sticker_default_text)));
        } else if (id == R.id.photoStripButton) {
            stripController.slideOut();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: text panel, edit panel, photo strip, background panel, then
        // the screen.
        if (stickerPanel != null && !stickerPanel.isHidden()) {
            stickerPanel.hide(true);
            stickerView.setCurrentSticker(null);
            return;
        }
        // the edit panel exists once its stub was inflated by the first photo tapped
        if (filterPanel != null && findViewById(R.id.picsew_edit_stub) == null && filterPanel.isPanelVisible()) {
            // Closing the edit panel consumes this press.
            filterPanel.hidePanel(false);
            return;
        }
        if (panelState == 2) {
            stripController.slideOut();
            return;
        }
        if (panelState == 1) {
            backgroundPanel.hide();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or edit, or a reply without data, leaves everything as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_ADD_PHOTO || requestCode == REQUEST_INSERT_PHOTO) {
            Photo photo = data.getParcelableExtra("key_selected_photo");
            // A reply is ignored when the list is already full, so the cap also holds for photos
            // added later.
            if (photo == null || photos.size() >= MAX_PHOTOS || !PathValidator.isValid(this, photo.getPath())) {
                return;
            }
            readSize(photo);
            // a new photo goes to the end; an inserted one right under the photo being edited
            int position = requestCode == REQUEST_ADD_PHOTO ? photos.size() : filterPanel.getPhotoPosition() + 1;
            // Example: with four photos and photo 1 being edited, add puts the new photo at index
            // 4 and insert puts it at index 2.
            photos.add(position, new PicSewPhoto(this, photo));
            adapter.addPhotos(photos, position);
            stripController.refresh();
        } else if (requestCode == REQUEST_CROP || requestCode == REQUEST_MOSAIC) {
            // Crop and mosaic each reply with a path under their own key.
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? CropActivity.KEY_PATH : MosaicActivity.KEY_PATH);
            if (path == null) {
                return;
            }
            // The edited image's bounds give the edit panel its new size; a file without a
            // readable size is ignored.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                filterPanel.applyPath(path, options.outWidth, options.outHeight);
            }
        }
    }

    /**
     * Draws the long picture as wide as the export width of the settings: each photo as wide as
     * the picture (less the border on both sides when padded) and as high as its ratio gives, one
     * under the other on the background colour, the border scaled from the screen. Then saves it
     * into the folder the opener named, in the format the settings pick for the photos.
     */
    private void save() {
        final int width = SettingsManager.getInstance().getExportWidth();
        // Example: padding 12 on an item width of 360, with export width 1080, gives round(12 *
        // 1080 / 360) = 36 pixels.
        final int border = adapter.isPadded()
                ? Math.round((float) padding * width / getResources().getDimensionPixelSize(R.dimen.picsew_item_width)) : 0;
        // Photos, texts, scale and scroll are captured on the UI thread, because the user may keep
        // editing while the background task draws.
        final List<PicSewPhoto> parts = new ArrayList<>(photos);
        // the texts, where the list shows them now: scaled like the photos, from the top of the
        // list's content
        final List<Sticker> texts = new ArrayList<>(stickerView.getStickers());
        // Example: a list 360 wide exported at 1080 gives a scale of 3, so the texts are drawn
        // three times larger.
        final float scale = (float) width / recyclerView.getWidth();
        final int scrolled = getScrollOffset();
        stickerView.setCurrentSticker(null);
        final int color = bgColor;
        List<Photo> sources = new ArrayList<>();
        for (PicSewPhoto photo : parts) {
            sources.add(photo.getPhoto());
        }
        // The format is chosen from the source photos before the background work starts.
        final String extension = MediaQuery.getSupportedExtensionOf(sources);
        loadingView.setVisibility(View.VISIBLE);
        TaskManager.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = drawLongPicture(parts, width, border, color);
                if (bitmap == null) {
                    // One photo that cannot be rendered fails the whole save with the failure
                    // message.
                    onSaveResult(false, null, params, R.string.picsew_save_failed);
                    return;
                }
                if (!texts.isEmpty()) {
                    Canvas canvas = new Canvas(bitmap);
                    // The scale comes before the translation, so scrolled stays in list pixels: it
                    // moves the texts back to their place in the whole content, and then
                    // everything is scaled to the export width.
                    canvas.scale(scale, scale);
                    canvas.translate(0, scrolled);
                    for (Sticker text : texts) {
                        text.draw(canvas);
                    }
                }
                saveNow(bitmap, params, extension, R.string.picsew_save_failed);
            }
        });
    }

    /**
     * How far the list is scrolled from the top of its content, in pixels: the rows above the
     * first one shown (each with the border above it when padded), less the part of it out of
     * sight.
     */
    private int getScrollOffset() {
        // An empty or not yet laid out list counts as unscrolled.
        if (recyclerView.getChildCount() == 0) {
            return 0;
        }
        View first = recyclerView.getChildAt(0);
        int position = recyclerView.getChildAdapterPosition(first);
        int border = adapter.isPadded() ? adapter.getPadding() : 0;
        // Rows are as wide as the list, less the border on both sides, the same width the adapter
        // lays them out with.
        int width = recyclerView.getWidth() - border * 2;
        int offset = 0;
        // Example: padded, with border 12 in a 360-wide list, rows are 336 wide; an unrotated
        // 4000×3000 photo adds 12 + 336*3000/4000 = 264.
        for (int i = 0; i < position; i++) {
            Photo photo = photos.get(i).getPhoto();
            offset += border + (photos.get(i).getRotationDegrees() % 180 == 0
                    ? width * photo.getHeight() / photo.getWidth()
                    : width * photo.getWidth() / photo.getHeight());
        }
        // The decorated top of the first row is negative when it is partly scrolled off, so
        // subtracting it adds the hidden part: 264 and -50 give 314.
        return offset - recyclerView.getLayoutManager().getDecoratedTop(first);
    }

    /** The long picture, or null when a photo can't be read any more. */
    private static Bitmap drawLongPicture(List<PicSewPhoto> parts, int width, int border, int color) {
        int partWidth = width - border * 2;
        // Heights are worked out first so that the bitmap can be created at its final size before
        // anything is drawn.
        int[] heights = new int[parts.size()];
        int height = border;
        for (int i = 0; i < parts.size(); i++) {
            PicSewPhoto part = parts.get(i);
            Photo photo = part.getPhoto();
            // the same sum as the list's rows: the ratio of the photo as it shows, turned
            heights[i] = part.getRotationDegrees() % 180 == 0
                    ? partWidth * photo.getHeight() / photo.getWidth()
                    : partWidth * photo.getWidth() / photo.getHeight();
            // Example: width 1080 without a border, with unrotated photos of 4000×3000 and
            // 3000×4000, gives heights 810 and 1440 and a 1080 by 2250 bitmap.
            height += heights[i] + border;
        }
        // ARGB_8888 keeps alpha, so a transparent background colour survives into the saved
        // picture.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        int top = border;
        for (int i = 0; i < parts.size(); i++) {
            // Each photo is rendered at the row width; drawBitmap scales it into its rectangle, so
            // a render of another height is stretched to heights[i].
            Bitmap bitmap = parts.get(i).render(partWidth);
            if (bitmap == null) {
                return null;
            }
            canvas.drawBitmap(bitmap, null, new Rect(border, top, border + partWidth, top + heights[i]), paint);
            top += heights[i] + border;
        }
        return result;
    }
}
