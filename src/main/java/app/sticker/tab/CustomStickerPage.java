/*
 * Shows the user's own stickers, stored as image files in a storage folder, in a four-column grid
 * whose first cell is an add tile that opens the image picker. loadCustomStickers lists the folder
 * and hands the files to the adapter, which switches between the grid and a standalone add button
 * depending on whether any file exists. The page reloads when an EditorEvent arrives while it is
 * attached. All sticker cells share one delete-mode flag that a long press flips, and tapping a
 * sticker loads it through Glide onto the shared StickerView.
 */
package app.sticker.tab;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.StoragePaths;
import com.prisario.photoeditor.view.VisibleFrameLayout;
import com.prisario.photoeditor.view.recycler.CanScrollGridLayoutManager;
import com.prisario.photoeditor.view.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import app.gallery.imageops.FileUtils;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import app.bus.AppEventBus;
import app.event.editor.EditorEvent;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomStickerPage extends BasePanel {

    private StickerView stickerView;
    private RecyclerView stickerList;
    private View addButton;
    private CustomStickerAdapter adapter;
    /**
     * Shared by all sticker cells; true shows the delete button on each cell, and it is reset
     * whenever the page becomes hidden.
     */
    private boolean deleteMode;
    private CanScrollGridLayoutManager layoutManager;

    public CustomStickerPage(BaseActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        initViews();
    }

    private void initViews() {
        // Inflated without a parent; attachView adds it to the pager container later. The root is
        // cast to VisibleFrameLayout below, so the layout's root must be one.
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutCustomStickerPage, null);
        stickerList = rootView.findViewById(ViewIds.customStickerList);
        addButton = rootView.findViewById(ViewIds.customStickerAdd);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.pickImage(activity, 37);
            }
        });
        stickerList.setHasFixedSize(true);
        layoutManager = new CanScrollGridLayoutManager(activity, 4);
        stickerList.setLayoutManager(layoutManager);
        adapter = new CustomStickerAdapter();
        stickerList.setAdapter(adapter);
        // Runs after the adapter is set, because setFiles also switches the visibility of the grid
        // and the add button.
        loadCustomStickers();
        // Leave delete mode when the page is hidden
        ((VisibleFrameLayout) rootView).setOnVisibilityChangedListener(new VisibleFrameLayout.OnVisibilityChangedListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                if (visibility == View.GONE || visibility == View.INVISIBLE) {
                    deleteMode = false;
                    // Payload rebind over every sticker cell, skipping the add tile at 0; with 3
                    // files the count is 4, so positions 1 to 3 refresh only their delete buttons.
                    adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
                }
            }
        });
        deleteMode = false;
    }

    @Override
    public void attachView(ViewGroup container) {
        // The subscription lasts from attach to detach, so only an attached page reacts to
        // EditorEvent.
        AppEventBus.getDefault().register(this);
        super.attachView(container);
    }

    @Override
    public void detachView() {
        AppEventBus.getDefault().unregister(this);
        super.detachView();
    }


    @Subscribe
    public void onCustomSticker(EditorEvent event) {
        loadCustomStickers();
    }

    public void loadCustomStickers() {
        // A missing folder gives a null list, which the adapter shows as the add button alone.
        File file = new File(StoragePaths.resolvePath("CustomSticker"));
        if (!file.exists()) {
            adapter.setFiles(null);
        } else {
            List<File> files = ImageListUtils.listFiles(file, false);
            // Newest first: file names are timestamps
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Each name must parse as a long, or the sort throws NumberFormatException;
                    // larger numbers sort first, so names 200 and 100 give 200 then 100.
                    if (Long.parseLong(lhs.getName()) > Long.parseLong(rhs.getName())) {
                        return -1;
                    }
                    return 1;
                }
            });
            adapter.setFiles(files);
        }
    }

    /**
     * Grid cell at position 0; tapping it opens the picker with request code 37, the same as the
     * standalone add button.
     */
    private class AddStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AddStickerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {

        }

        @Override
        public void onClick(View v) {
            ActivityLauncher.pickImage(activity, 37);
        }
    }

    /**
     * Grid cell for one sticker file; its file sits at adapter position minus one because of the
     * add tile.
     */
    private class CustomStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private final View deleteButton;
        private final AppCompatImageView preview;

        public CustomStickerHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(ViewIds.stickerDelete);
            deleteButton.setOnClickListener(this);
            preview = itemView.findViewById(ViewIds.stickerImage);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(int position) {
            updateDeleteButton();
            // Position 3 reads files.get(2), since position 0 is the add tile.
            ImageLoader.loadUrlImage(activity, adapter.files.get(position - 1).getPath(), preview);
        }

        public void updateDeleteButton() {
            deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.stickerDelete) {
                // The position may be NO_POSITION while the list is changing, and files.get(-2)
                // would then throw.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                FileUtils.delete(adapter.files.get(position - 1));
                // The folder is listed again rather than removing one item, so the order and the
                // add-button switch are recomputed.
                loadCustomStickers();
            } else {
                // With 7 stickers already on the canvas, the tap shows the info dialog instead.
                if (stickerView.getStickerCount() < 7) {
                    // Decodes the file at up to 300 by 300, bypassing the memory cache, and adds
                    // the sticker only once the drawable is ready.
                    Glide.with(activity).asDrawable()
                            .load(adapter.files.get(getAdapterPosition() - 1))
                            .dontAnimate()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .override(300, 300)
                            .into(new SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                    stickerView.addSticker(new DrawableSticker(resource));
                                }
                            });
                } else {
                    CommonUtils.showInfoDialog(activity);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press on any sticker cell flips the mode for all cells at once.
            deleteMode = !deleteMode;
            adapter.notifyItemRangeChanged(1, adapter.getItemCount() - 1, "DELETE_BTN");
            return true;
        }

    }

    private class CustomStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<File> files;

        @Override
        public int getItemCount() {
            // One extra item for the add tile, so a null or empty list still yields 1.
            return files == null ? 1 : 1 + files.size();
        }


        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        public void setFiles(List<File> files) {
            this.files = files;
            notifyDataSetChanged();
            // More than one item means at least one file, so the grid shows and the standalone add
            // button hides; otherwise the reverse.
            if (getItemCount() > 1) {
                addButton.setVisibility(View.INVISIBLE);
                stickerList.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.VISIBLE);
                stickerList.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((AddStickerHolder) holder).bind(position);
            } else {
                ((CustomStickerHolder) holder).bind(position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind; any payload, such as DELETE_BTN, only
            // refreshes a sticker cell's delete button.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (getItemViewType(position) != 0) {
                    ((CustomStickerHolder) holder).updateDeleteButton();
                }
            }
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Passing viewType through getItemViewType maps 0 to 0 and 1 to 1, so type 0 gets the
            // add tile and type 1 the sticker cell.
            if (getItemViewType(viewType) == 0) {
                return new AddStickerHolder(LayoutInflater.from(activity)
                        .inflate(ResIdsPrimary.layoutItemAddSticker, parent, false));
            } else {
                return new CustomStickerHolder(LayoutInflater.from(activity)
                        .inflate(ResIdsPrimary.layoutItemSticker, parent, false));
            }
        }
    }
}
