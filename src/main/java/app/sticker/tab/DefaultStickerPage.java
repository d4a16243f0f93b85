/*
 * Shows the built-in sticker catalogue as a seven-column grid of title rows and sticker cells,
 * with a Recent section on top when a recent list is stored in settings. loadStickers builds one
 * flat list: the stored recent entries behind a Recent title, then the entries read from the
 * bundled JSON asset. Tapping a sticker loads it through Glide onto the shared StickerView and
 * then moves it to the front of the stored recent list. The whole list is then rebuilt so the
 * Recent section updates at once.
 */
package app.sticker.tab;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.entity.DefaultSticker;
import com.prisario.photoeditor.utils.CategoryNames;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.sticker.DrawableSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.StreamUtils;

import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DefaultStickerPage extends BasePanel {

    private RecyclerView stickerList;
    private DefaultStickerAdapter adapter;
    private StickerView stickerView;

    public DefaultStickerPage(BaseActivity activity, StickerView stickerView) {
        super(activity);
        this.stickerView = stickerView;
        initViews();
    }

    private void initViews() {
        rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutDefaultStickerPage, null);
        stickerList = rootView.findViewById(ViewIds.defaultStickerList);
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 7);
        // Title rows span the whole width
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup reads the adapter field, assigned a few lines below; that works
                // because spans are only asked for during layout, after the adapter is set. A
                // title row takes all 7 spans, a sticker cell 1.
                return adapter.getItemViewType(position) == 0 ? layoutManager.getSpanCount() : 1;
            }
        });
        stickerList.setLayoutManager(layoutManager);
        adapter = new DefaultStickerAdapter();
        stickerList.setAdapter(adapter);
        // The list is built here and again after each recent-sticker update.
        adapter.setStickers(loadStickers());
    }

    @Override
    public void attachView(ViewGroup container) {
        super.attachView(container);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    @Override
    public View getView() {
        return super.getView();
    }

    /**
     * Item type 0 is a title row and any other type is a sticker; the asset's entries must carry
     * these types, since only the Recent title is created here.
     */
    public List<DefaultSticker> loadStickers() {
        List<DefaultSticker> stickers = new ArrayList<>();
        Type type = new TypeToken<ArrayList<DefaultSticker>>() {
        }.getType();
        String json = SettingsManager.getInstance().getRecentlyStickerJson();
        // The stored string "0" means no recent list; anything else is parsed as a JSON array of
        // stickers.
        if (!json.equals("0")) {
            List<DefaultSticker> list = new Gson().fromJson(json, type);
            DefaultSticker sticker = new DefaultSticker();
            sticker.setType(0);
            sticker.setTitle("Recent");
            // The Recent title goes in front of the parsed entries, so the section starts with its
            // title.
            list.add(0, sticker);
            stickers.addAll(list);
        }
        try {
            InputStream inputStream = activity.getResources().getAssets().open("sticker/default_sticker.json");
            String text = StreamUtils.readText(inputStream);
            List<DefaultSticker> list = new Gson().fromJson(text, type);
            stickers.addAll(list);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stickers;
    }

    /**
     * Full-width row whose text is the category name looked up from the entry's title.
     */
    private class TitleHolder extends RecyclerView.ViewHolder {

        public TitleHolder(View itemView) {
            super(itemView);
        }

        public void bind(String title) {
            ((TextView) itemView).setText(CategoryNames.getCategoryName(activity, title));
        }
    }

    private class DefaultStickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView image;
        /**
         * Path from the last bind, used by the click to load the same image.
         */
        private String path;

        public DefaultStickerHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(ViewIds.stickerImage);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            ImageLoader.loadUrlImage(activity, path, image);
        }

        // Moves the sticker to the front of the recent list, keeping at most 7 entries
        public void addRecentSticker(String path) {
            List<DefaultSticker> stickers = new ArrayList<>();
            String json = SettingsManager.getInstance().getRecentlyStickerJson();
            if (!json.equals("0")) {
                Type type = new TypeToken<ArrayList<DefaultSticker>>() {
                }.getType();
                List<DefaultSticker> list = new Gson().fromJson(json, type);
                stickers.addAll(list);
            }
            DefaultSticker sticker = new DefaultSticker();
            sticker.setType(1);
            sticker.setPath(path);
            // Removing an existing equal entry, as judged by DefaultSticker.equals, keeps one copy
            // per sticker; with A to G stored, tapping C gives C, A, B, D, E, F, G.
            int index = stickers.lastIndexOf(sticker);
            if (index >= 0) {
                stickers.remove(index);
            }
            stickers.add(0, sticker);
            // Only one entry can exceed the limit after a single insert, so removing index 7 trims
            // back to 7; with A to G stored, tapping H gives H, A to F and drops G.
            if (stickers.size() > 7) {
                stickers.remove(7);
            }
            // Saves the new list as JSON, replacing the stored string, then rebuilds the adapter
            // so the Recent section reflects it.
            SettingsManager.getInstance().setRecentlyStickerJson(new Gson().toJson(stickers));
            adapter.setStickers(loadStickers());
        }

        @Override
        public void onClick(View v) {
            // With 7 stickers already on the canvas, the tap shows the info dialog and nothing is
            // recorded as recent.
            if (stickerView.getStickerCount() < 7) {
                Glide.with(activity).asDrawable()
                        .load(path)
                        .dontAnimate()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Drawable>() {
                                 @Override
                                 public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                     stickerView.addSticker(new DrawableSticker(resource));
                                     // Recorded only after the drawable is ready, so a sticker
                                     // counts as recent once it has been placed.
                                     addRecentSticker(path);

                                 }
                             }
                        );

            } else {
                CommonUtils.showInfoDialog(activity);
            }

        }
    }

    private class DefaultStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<DefaultSticker> stickers;

        @Override
        public int getItemCount() {
            return stickers == null ? 0 : stickers.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 entries render as titles; every other type value renders as a sticker cell.
            return stickers.get(position).getType() == 0 ? 0 : 1;
        }

        public void setStickers(List<DefaultSticker> stickers) {
            this.stickers = stickers;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                ((TitleHolder) holder).bind(stickers.get(position).getTitle());
            } else {
                ((DefaultStickerHolder) holder).bind(stickers.get(position).getPath());
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TitleHolder(LayoutInflater.from(activity)
                        .inflate(ResIdsPrimary.layoutItemTitle, parent, false));
            } else {
                return new DefaultStickerHolder(LayoutInflater.from(activity)
                        .inflate(ResIdsPrimary.layoutItemDefaultSticker, parent, false));
            }
        }
    }

}
