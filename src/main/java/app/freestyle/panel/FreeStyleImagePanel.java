/*
 * Offers a horizontal list of image URLs supplied by the caller and loads the chosen one into the
 * FreeStyleView through Glide. show() snapshots the view's value, text and size. When the value is
 * a Bitmap, it selects the entry equal to the stored text. A tap stores the URL as the view's text
 * and keeps the Glide target, so execute() can detect a change by text, cancel a load still in
 * flight and put the snapshot back. Confirm adopts the current text as the snapshot, reports this
 * panel's position to the tab panel and goes back.
 */
package app.freestyle.panel;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.common.glide.FilterTextureOp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import photoeditor.callback.Action;

import java.util.List;

public class FreeStyleImagePanel implements View.OnClickListener, Action {
    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreeStyleTabPanel callback;
    /**
     * Index reported through callback.selectBackgroundIndex on confirm.
     */
    private int position;

    /**
     * Image URLs. The chosen entry is both what Glide loads and what is stored as the view's text.
     */
    private List<String> items;

    private View rootView;

    private ImageAdapter imageAdapter;

    private int selectedIndex = -1;

    private Object savedValue;
    /**
     * Target of the latest Glide request, kept so that execute() can cancel it. It is null before
     * any tap and after it has been cleared.
     */
    private FilterTextureOp pendingLoad;
    private String savedText;
    private int savedSize;

    public FreeStyleImagePanel(FreeStyleActivity activity, FreeStyleView freeStyleView, FreeStyleTabPanel callback, int position, List<String> items, String hintText) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.callback = callback;
        this.position = position;
        this.items = items;

        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(ResIdsPrimary.freestyleGroupImagePanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ((TextView) rootView.findViewById(ViewIds.panelTitle)).setText(hintText);
        RecyclerView imageList = rootView.findViewById(ViewIds.imageRecyclerView);
        int spacing = DensityUtils.dp2px(activity, 4.0F);
        imageList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(spacing, true, false));
        imageList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        imageAdapter = new ImageAdapter();
        imageList.setAdapter(imageAdapter);

        rootView.findViewById(ViewIds.btnClose).setOnClickListener(this);
        rootView.findViewById(ViewIds.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void execute() {
        // A change is detected by text, since a tap stores the chosen URL there. Confirm makes
        // savedText equal to the current text, so this block is then skipped.
        if (!savedText.equals(freeStyleView.getText())) {
            // The request is cleared before restoring, so a bitmap that arrives late cannot
            // overwrite the restored value.
            if (pendingLoad != null) {
                Glide.with(activity).clear(pendingLoad);
                pendingLoad = null;
            }
            freeStyleView.setValue(savedValue);
            freeStyleView.setText(savedText);
            freeStyleView.setSize(savedSize);
        }
    }

    public void show(PanelContainer panelHostView) {
        panelHostView.showView(this, rootView);
        savedValue = freeStyleView.getValue();
        savedText = freeStyleView.getText();
        savedSize = freeStyleView.getSize();
        // Only a Bitmap value is looked up in items. indexOf gives -1 when the stored text is not
        // one of the URLs, which leaves no row badged.
        if (savedValue instanceof Bitmap) {
            savedValue = Bitmap.createBitmap((Bitmap) savedValue);
            selectedIndex = items.indexOf(savedText);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != ViewIds.btnClose) {
            if (id != ViewIds.btnConfirm) {
                return;
            }
            savedText = freeStyleView.getText();
            callback.selectBackgroundIndex(position);
        }
        activity.onBackPressed();
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private AppCompatImageView badge;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(ViewIds.itemImage);
            badge = itemView.findViewById(ViewIds.itemCheck);
            itemView.setOnClickListener(this);
        }

        public void bindImage(int position) {
            ImageLoader.loadUrlImage(activity, items.get(position), thumb);
            // The badge is shown only on the selected row, so a recycled holder loses an old
            // badge.
            badge.setVisibility(selectedIndex == getAdapterPosition() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // The previously selected row is rebound first so its badge is hidden, then the new
            // row is rebound so its badge shows.
            if (selectedIndex >= 0) {
                imageAdapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = getAdapterPosition();
            imageAdapter.notifyItemChanged(selectedIndex);
            // Loads the URL asynchronously as a bitmap, without animation, into a target bound to
            // the view. The returned target is remembered in pendingLoad.
            pendingLoad = Glide.with(activity).asBitmap().dontAnimate().load(items.get(getAdapterPosition())).into(new FilterTextureOp(freeStyleView));
            // Text and size are set at once, before the bitmap arrives, so execute() sees a change
            // even if the load never completes.
            freeStyleView.setText(items.get(getAdapterPosition()));
            freeStyleView.setSize(50);
        }
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            holder.bindImage(position);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.layoutImageItem, parent, false));
        }
    }
}
