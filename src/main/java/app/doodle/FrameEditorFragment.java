/*
 * Lets the user pick a frame for the activity's current bitmap and hands the framed result back to
 * the activity. Three tabbed grids list poster, simple and dazzle frames from FrameManager. A tap
 * may start a download or call showFrame, which stores the shared selectedFrame and refreshes all
 * three adapters. Type 0 frames are composed by FrameView in an area fitted to the container,
 * while types 1 and 2 build a GPU filter, usually a BitmapEffect holding a frame bitmap sized from
 * the photo's aspect ratio. On confirm, the visible preview is turned into a bitmap, passed to the
 * activity, and the fragment backs out; initViews relies on onAttach having set activity.
 */
package app.doodle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.GPUImageView;
import com.prisario.photoeditor.view.VerticalDrawerLayout;
import com.prisario.photoeditor.view.editor.frame.FrameView;
import com.prisario.photoeditor.view.editor.frame.loader.FrameManager;
import com.prisario.photoeditor.view.editor.frame.model.FrameItem;
import com.prisario.photoeditor.view.editor.frame.model.FrameType;
import com.prisario.photoeditor.view.recycler.GridSpacing;
import com.prisario.photoeditor.view.viewpager.IndicatorDrawable;
import com.lb.library.DensityUtils;
import com.lb.library.NetworkUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

import photoeditor.adapter.ViewPagerAdapter;
import app.editor.gpu.filter.BitmapEffect;
import app.editor.gpu.filter.FilterEffectA;
import app.editor.gpu.filter.FilterEffectB;
import app.editor.gpu.filter.FilterEffectC;
import app.media.gpu.render.image.base.Filter;

import java.util.ArrayList;
import java.util.List;

public class FrameEditorFragment extends BaseEditorFragment implements View.OnClickListener {
    /**
     * Photo being framed, read from the activity once in initViews; its width and height drive the
     * aspect-ratio sizing of GPU frame bitmaps in showFrame.
     */
    private Bitmap bitmap;
    private int bitmapWidth, bitmapHeight;
    private FrameLayout frameContainer;
    private VerticalDrawerLayout drawerLayout;
    private GPUImageView gpuImageView;
    private FrameView frameView;
    private List<FrameItem> posterFrames, simpleFrames, dazzleFrames;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PhotoEditorActivity activity;
    /**
     * Drawable set as the foreground of the grid cell whose frame is selected.
     */
    private Drawable selectedForeground;
    private FrameAdapter posterAdapter, simpleAdapter, dazzleAdapter;
    /**
     * Shared by all three adapters; each cell compares against it by reference to decide whether
     * it draws the selection foreground.
     */
    private FrameItem selectedFrame;
    /**
     * Last filter given to gpuImageView, kept so that a BitmapEffect's frame bitmap can be
     * recycled before it is replaced and again in onDestroyView.
     */
    private Filter currentEffect;

    /**
     * Rasterizes the bundled drawable for a simple-frame position, stretched to exactly width by
     * height. On Lollipop and later the target bitmap uses ARGB_4444, otherwise ARGB_8888.
     * showFrame never passes positions 9 to 11, which it turns into filters instead.
     */
    public Bitmap createResourceBitmap(int position, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(activity, getFrameResId(position));
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Decodes a downloaded frame image and draws it into a new width by height bitmap. If the
     * decoded bitmap carries a nine-patch chunk, NinePatchDrawable stretches only the marked
     * regions; otherwise BitmapDrawable scales the whole image. The empty Rect gives the
     * nine-patch no content padding.
     */
    public Bitmap createFileBitmap(String path, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        byte[] chunk = bitmap.getNinePatchChunk();
        Drawable drawable = NinePatch.isNinePatchChunk(chunk) ? new NinePatchDrawable(bitmap, chunk, new Rect(), null) : new BitmapDrawable(bitmap);
        drawable.setBounds(0, 0, width, height);
        Bitmap result = Bitmap.createBitmap(width, height,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(result));
        return result;
    }

    /**
     * Maps simple-frame list positions 0 to 8 to their drawables. Every other value falls back to
     * simpleFrame0, including -1, which indexOf returns when the item is not in simpleFrames.
     */
    public int getFrameResId(int position) {
        switch (position) {
            case 1:
                return DrawableIds.simpleFrame1;
            case 2:
                return DrawableIds.simpleFrame2;
            case 3:
                return DrawableIds.simpleFrame3;
            case 4:
                return DrawableIds.simpleFrame4;
            case 5:
                return DrawableIds.simpleFrame5;
            case 6:
                return DrawableIds.simpleFrame6;
            case 7:
                return DrawableIds.simpleFrame7;
            case 8:
                return DrawableIds.simpleFrame8;
            case 0:
            default:
                return DrawableIds.simpleFrame0;
        }
    }

    /**
     * Makes frameItem the selection and renders it. All three adapters are refreshed because the
     * previous selection may sit in another tab. The method reads the sizes of frameContainer and
     * gpuImageView, so it must run after layout.
     */
    public void showFrame(FrameItem frameItem) {
        selectedFrame = frameItem;
        posterAdapter.refreshCheckState();
        simpleAdapter.refreshCheckState();
        dazzleAdapter.refreshCheckState();
        // Frame types: 0 is drawn by FrameView, 1 and 2 are rendered as a GPU effect
        if (selectedFrame.getType() == 0) {
            frameView.setVisibility(View.VISIBLE);
            gpuImageView.setVisibility(View.GONE);
            // Type 0 frames are read from their local image path, so the file must already be
            // downloaded.
            Bitmap frame = BitmapFactory.decodeFile(selectedFrame.getImagePath());
            // Fits frameView inside the container at the frame image's aspect ratio. For example,
            // a 1080x1920 container (0.5625) with an 800x600 frame (1.333) is narrower than the
            // frame, so width becomes 1080 and height 1080 / 1.333 = 810. A 1200x800 container
            // (1.5) with a 600x800 frame (0.75) instead gets height 800 and width 600.
            float frameRatio = (float) frameContainer.getWidth() / (float) frameContainer.getHeight();
            float bitmapRatio = (float) frame.getWidth() / (float) frame.getHeight();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frameView.getLayoutParams();
            if (frameRatio > bitmapRatio) {
                params.height = frameContainer.getHeight();
                params.width = (int) ((float) frameContainer.getHeight() * bitmapRatio);
            } else {
                params.width = frameContainer.getWidth();
                params.height = (int) ((float) frameContainer.getWidth() / bitmapRatio);
            }
            frameView.setLayoutParams(params);
            frameView.setBitmaps(bitmap, frame);
        } else if (selectedFrame.getType() == 1) {
            frameView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            // The simple frame's index picks how it is rendered. Indexes 9, 10 and 11 get
            // dedicated filters. Any other index draws the bundled drawable at that position
            // through getFrameResId.
            int position = simpleFrames.indexOf(selectedFrame);
            // Recycles the outgoing effect's frame bitmap before the field is overwritten; filters
            // that are not BitmapEffect hold no such bitmap.
            if (currentEffect != null && currentEffect instanceof BitmapEffect) {
                ((BitmapEffect) currentEffect).recycleBitmap();
            }
            switch (position) {
                case 9:
                    currentEffect = new FilterEffectB(activity);
                    break;
                case 10:
                    currentEffect = new FilterEffectA(activity);
                    break;
                case 11:
                    currentEffect = new FilterEffectC(activity);
                    break;
                default:
                    currentEffect = new BitmapEffect();
                    // ratioWH is the photo's height over its width. A 4000x3000 photo gives 0.75,
                    // so on a 1080-wide screen the frame bitmap is 1080x810. A square photo gets a
                    // square bitmap as wide as the screen.
                    float ratioWH = (float) bitmapHeight / (float) bitmapWidth;
                    int imageWidth, imageHeight;
                    if (ratioWH < 1) {
                        imageWidth = ScreenUtils.getScreenWidth(activity);
                        imageHeight = (int) ((float) imageWidth * ratioWH);
                    } else if (ratioWH > 1) {
                        imageHeight = gpuImageView.getWidth();
                        imageWidth = (int) ((float) imageHeight / ratioWH);
                    } else {
                        imageWidth = ScreenUtils.getScreenWidth(activity);
                        imageHeight = imageWidth;
                    }
                    ((BitmapEffect) currentEffect).setBitmap(createResourceBitmap(position, imageWidth, imageHeight));
                    break;
            }
            // The new filter is applied, and requestRender asks the view to redraw with it.
            gpuImageView.setFilter(currentEffect);
            gpuImageView.requestRender();
        } else if (selectedFrame.getType() == 2) {
            frameView.setVisibility(View.GONE);
            gpuImageView.setVisibility(View.VISIBLE);
            if (currentEffect != null && currentEffect instanceof BitmapEffect) {
                ((BitmapEffect) currentEffect).recycleBitmap();
            }
            // Dazzle-type frames always use a BitmapEffect built from the downloaded file. It is
            // sized by the same aspect-ratio rule as the bundled simple frames.
            currentEffect = new BitmapEffect();
            float ratioWH = (float) bitmapHeight / (float) bitmapWidth;
            int gpuWidth, gpuHeight;
            if (ratioWH < 1) {
                gpuWidth = ScreenUtils.getScreenWidth(activity);
                gpuHeight = (int) ((float) gpuWidth * ratioWH);
            } else if (ratioWH > 1) {
                gpuHeight = gpuImageView.getWidth();
                gpuWidth = (int) ((float) gpuHeight / ratioWH);
            } else {
                gpuWidth = ScreenUtils.getScreenWidth(activity);
                gpuHeight = gpuWidth;
            }
            ((BitmapEffect) currentEffect).setBitmap(createFileBitmap(selectedFrame.getImagePath(), gpuWidth, gpuHeight));
            gpuImageView.setFilter(currentEffect);
            gpuImageView.requestRender();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host, so attaching to any other Activity type throws ClassCastException. The
        // rest of the fragment reaches the activity through this field.
        activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.btnBack) {
            activity.onBackPressed();
        } else if (id == ViewIds.btnConfirm) {
            if (selectedFrame == null) {
                activity.onBackPressed();
                return;
            }
            Runnable runnable;
            if (selectedFrame.getType() == 0) {
                activity.showLoading(true);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The capture scales FrameView up to the export width and keeps its aspect
                        // ratio. An export width of 2048 with a 1024x768 view gives a ratio of 2.0
                        // and a 2048x1536 bitmap.
                        int size = SettingsManager.getInstance().getExportWidth();
                        float ratio = (float) size / frameView.getWidth();
                        final Bitmap result = frameView.captureBitmap(ratio, size, (int) (frameView.getHeight() * ratio));
                        // The result is posted with runOnUiThread, so hiding the loader, storing
                        // the bitmap and leaving the fragment all happen on the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                activity.setCurrentBitmap(result);
                                activity.onBackPressed();
                            }
                        });
                    }
                };
            } else {
                activity.showLoading(true);
                // Both previews are hidden while the GPU image's filtered bitmap is produced with
                // the current filter.
                frameView.setVisibility(View.GONE);
                gpuImageView.setVisibility(View.GONE);
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap result = gpuImageView.getGPUImage().getFilteredBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activity.showLoading(false);
                                activity.setCurrentBitmap(result);
                                activity.onBackPressed();
                            }
                        });
                    }
                };
            }
            // Both branches hand their runnable to TaskRunner here, after showLoading(true) has
            // already been called.
            TaskRunner.execute2(runnable);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels the downloads held by DownloadManager before the grid views whose holders listen
        // to them are torn down.
        DownloadManager.cancelAll();
        super.onDestroyView();
        // The last BitmapEffect's frame bitmap is recycled here, because showFrame recycles only
        // when it replaces an effect.
        if (currentEffect != null && currentEffect instanceof BitmapEffect) {
            ((BitmapEffect) currentEffect).recycleBitmap();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResIdsPrimary.fragmentFrame;
    }

    @Override
    protected void initViews(View view) {
        // The photo is read once here, and its size is cached for the GPU sizing math in
        // showFrame.
        this.bitmap = activity.getCurrentBitmap();
        this.bitmapHeight = bitmap.getHeight();
        this.bitmapWidth = bitmap.getWidth();
        this.drawerLayout = view.findViewById(ViewIds.drawerLayout);
        this.frameContainer = view.findViewById(ViewIds.frameContainer);
        this.frameView = view.findViewById(ViewIds.frameView);
        this.gpuImageView = view.findViewById(ViewIds.gpuImageView);
        this.tabLayout = view.findViewById(ViewIds.tabLayout);
        this.viewPager = view.findViewById(ViewIds.viewPager);
        view.findViewById(ViewIds.btnBack).setOnClickListener(this);
        view.findViewById(ViewIds.btnConfirm).setOnClickListener(this);
        int backgroundColor = activity.getResources().getColor(ColorIds.editorBackground);
        // GPUImageView takes color channels as floats from 0 to 1, so each 0 to 255 channel is
        // divided by 255; a channel of 51 becomes 0.2. Alpha is not passed.
        gpuImageView.setBackgroundColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f, Color.blue(backgroundColor) / 255f);
        gpuImageView.setImage(bitmap);
        this.posterFrames = FrameManager.getInstance(activity).getFrames(FrameType.POSTER);
        this.simpleFrames = FrameManager.getInstance(activity).getFrames(FrameType.SIMPLE);
        this.dazzleFrames = FrameManager.getInstance(activity).getFrames(FrameType.DAZZLE);

        this.selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.frameSelected);
        // The grids show 6 columns in landscape and 4 in portrait, with 4dp of padding and spacing
        // around items.
        int spanCount = ScreenUtils.isLandscape(activity) ? 6 : 4;
        int spacing = DensityUtils.dp2px(activity, 4f);
        RecyclerView posterRecycler = new RecyclerView(activity);
        posterRecycler.setPadding(spacing, spacing, spacing, spacing);
        posterRecycler.setHasFixedSize(true);
        posterRecycler.setLayoutManager(new GridLayoutManager(activity, spanCount));
        posterRecycler.addItemDecoration(new GridSpacing(spacing));
        posterRecycler.setAdapter(this.posterAdapter = new FrameAdapter(activity, posterFrames));

        RecyclerView simpleRecycler = new RecyclerView(activity);
        simpleRecycler.setPadding(spacing, spacing, spacing, spacing);
        simpleRecycler.setHasFixedSize(true);
        simpleRecycler.setLayoutManager(new GridLayoutManager(activity, spanCount));
        simpleRecycler.addItemDecoration(new GridSpacing(spacing));
        simpleRecycler.setAdapter(this.simpleAdapter = new FrameAdapter(activity, simpleFrames));

        RecyclerView dazzleRecycler = new RecyclerView(activity);
        dazzleRecycler.setPadding(spacing, spacing, spacing, spacing);
        dazzleRecycler.setHasFixedSize(true);
        dazzleRecycler.setLayoutManager(new GridLayoutManager(activity, spanCount));
        dazzleRecycler.addItemDecoration(new GridSpacing(spacing));
        dazzleRecycler.setAdapter(this.dazzleAdapter = new FrameAdapter(activity, dazzleFrames));

        // A limit of 2 with three pages keeps every grid page alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        List<View> viewList = new ArrayList<>();
        viewList.add(posterRecycler);
        viewList.add(simpleRecycler);
        viewList.add(dazzleRecycler);
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(StringIds.framePoster));
        titleList.add(getString(StringIds.frameSimple));
        titleList.add(getString(StringIds.frameDazzle));
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(viewList, titleList);
        viewPager.setAdapter(viewPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new IndicatorDrawable(activity,
                DensityUtils.dp2px(activity, 60), DensityUtils.dp2px(activity, 2)));
        // Keeps the drawer's scrollable view in step with the visible tab. Pages are in the order
        // poster, simple, dazzle, matching viewList.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int position2) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        drawerLayout.setScrollableView(posterRecycler);
                        break;
                    case 1:
                        drawerLayout.setScrollableView(simpleRecycler);
                        break;
                    case 2:
                        drawerLayout.setScrollableView(dazzleRecycler);
                        break;
                }
            }
        });
        // Opens on the simple tab without animation. The next line sets the drawer's scrollable
        // view directly for that starting tab.
        viewPager.setCurrentItem(1, false);
        this.drawerLayout.setScrollableView(simpleRecycler);
        // Posted so that the first simple frame is shown only after frameContainer and
        // gpuImageView have been laid out, because showFrame sizes its output from their widths
        // and heights.
        frameContainer.post(new Runnable() {
            @Override
            public void run() {
                showFrame(simpleFrames.get(0));
            }
        });
    }

    /**
     * Binds one frame list to grid cells. A null list yields an empty grid instead of failing.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        private List<FrameItem> frames;
        private LayoutInflater inflater;

        public FrameAdapter(Activity activity, List<FrameItem> frames) {
            this.frames = frames;
            this.inflater = activity.getLayoutInflater();
        }

        /**
         * Rebinds every cell with the "check" payload. That payload only reruns updateState and
         * leaves the loaded thumbnails alone.
         */
        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return frames == null ? 0 : frames.size();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            holder.bind(frames.get(position));
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind through the two-argument overload. Any
            // payload, such as "check", only refreshes download and selection state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(ResIdsPrimary.itemFrame, parent, false));
        }
    }

    /**
     * Grid cell for one frame. It also acts as the download listener for that frame and ignores
     * events whose id differs from its current frame's download path, since recycled holders
     * switch frames.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout container;
        private ImageView thumbnail;
        private DownloadProgressView progressView;
        private FrameItem frame;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(ViewIds.frameItemContainer);
            this.thumbnail = itemView.findViewById(ViewIds.frameThumbnail);
            this.progressView = itemView.findViewById(ViewIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onProgress(String id, long currentBytes, long totalBytes) {
            // The progress fraction is currentBytes over totalBytes; for example, 300 of 1200
            // bytes gives 0.25.
            if (frame.getDownloadPath() == null || !frame.getDownloadPath().equals(id)) {
                return;
            }
            progressView.setState(2);
            progressView.setProgress(((float) currentBytes) / totalBytes);
        }

        @Override
        public void onStart(String id) {
            if (frame.getDownloadPath() == null || !frame.getDownloadPath().equals(id)) {
                return;
            }
            progressView.setState(2);
            progressView.setProgress(0f);
        }

        @Override
        public void onFinish(String id, int result) {
            if (frame.getDownloadPath() == null || !frame.getDownloadPath().equals(id)) {
                return;
            }
            // Result 2 resets the cell and shows a download error. Result 0 sets state 3, at which
            // updateState hides the progress view. Any other result resets the cell to not
            // downloaded. A finished download does not select the frame; the user must tap again.
            if (result == 2) {
                progressView.setState(0);
                DownloadTask.showDownloadError(activity);
            } else if (result == 0) {
                progressView.setState(3);
            } else {
                progressView.setState(0);
            }
        }

        public void bind(FrameItem frame) {
            this.frame = frame;
            int padding = DensityUtils.dp2px(activity, 4f);
            // Stores the adapter position on the thumbnail under the thumbnail id key, and the
            // same key and position are passed to the loader.
            thumbnail.setTag(ViewIds.frameThumbnail, getAdapterPosition());
            // Dazzle-type previews load edge to edge through the transforming loader, while other
            // types get 4dp of top and bottom padding.
            if (frame.getType() == 2) {
                thumbnail.setPadding(0, 0, 0, 0);
                ImageLoader.loadUrlTransformTagged(activity, frame.getPreviewIcon(), DrawableIds.framePlaceholder, 4, thumbnail, ViewIds.frameThumbnail, getAdapterPosition());
            } else {
                thumbnail.setPadding(0, padding, 0, padding);
                ImageLoader.loadUrlSizedWithTag(activity, frame.getPreviewIcon(), DrawableIds.framePlaceholder, thumbnail, ViewIds.frameThumbnail, getAdapterPosition());
            }
            updateState();
        }

        public void updateState() {
            // Type 1 frames are bundled and show no download progress. Other types query the
            // download state, register this holder as a listener on every refresh, and hide the
            // progress view once state 3 is reached.
            if (frame.getType() == 1) {
                progressView.setVisibility(View.GONE);
            } else {
                int downloadState = DownloadTask.getState(frame.getDownloadPath(), frame.getImagePath());
                progressView.setState(downloadState);
                DownloadTask.addListener(frame.getDownloadPath(), this);
                progressView.setVisibility(downloadState == 3 ? View.GONE : View.VISIBLE);
            }
            // A reference comparison with the shared selection decides whether the selected
            // foreground is drawn.
            container.setForeground(selectedFrame == frame ? selectedForeground : null);
        }

        @Override
        public void onClick(View view) {
            // Bundled frames are selected at once. A tap on the already selected frame is skipped,
            // so its filter is not rebuilt.
            if (frame.getType() == 1) {
                if (selectedFrame != frame) {
                    showFrame(frame);
                }
                return;
            }
            // 0: not downloaded, 1 and 2: download pending or running
            int downloadState = DownloadTask.getState(frame.getDownloadPath(), frame.getImagePath());
            if (downloadState == 2) {
                return;
            }
            if (downloadState == 1) {
                return;
            }
            // A frame that is not downloaded needs a network connection. With one, the cell
            // switches to state 1 and the download starts with this holder as its listener;
            // without one, a toast is shown. In both cases the tap does not select the frame.
            if (downloadState == 0) {
                if (!NetworkUtils.isConnected(activity)) {
                    ToastUtils.show(activity, StringIds.networkUnavailable, 500);
                } else {
                    progressView.setState(1);
                    DownloadTask.download(frame.getDownloadPath(), frame.getImagePath(), true, this);
                }
                return;
            }
            // Reached for any state other than 0, 1 or 2, such as 3 for a present file; the frame
            // is selected unless it already is.
            if (selectedFrame != frame) {
                showFrame(frame);
            }
        }

    }
}
