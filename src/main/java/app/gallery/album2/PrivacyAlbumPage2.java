/*
 * Shows the images of one hidden album in a grid and closes its screen once the album holds no
 * images. setUpAdapter builds a grid whose column count comes from AppConfig.imageColumn, creates
 * the adapter once, links it to the sliding select layout, and makes the hosting
 * AlbumPrivacyActivity the selector's listener before calling reloadData. loadData queries the
 * repository for the album path and groups the result by the current setting, and onDataLoaded
 * expects that list. The selection, select-all and column calls all act on the one adapter and
 * layout manager; those that check for null may safely run before setUpAdapter.
 */
package app.gallery.album2;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.album.ImageSelector;
import app.gallery.data.MediaRepository;
import app.gallery.imageops.AppConfig;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;

import java.util.List;

public class PrivacyAlbumPage2 extends BasePrivacyPage {

    private GridLayoutManager layoutManager;

    private ImageGridAdapter adapter;

    public PrivacyAlbumPage2(BaseActivity activity, String albumPath) {
        super(activity, albumPath);
    }

    @Override
    protected void setUpAdapter() {
        layoutManager = new GridLayoutManager(activity, AppConfig.imageColumn);
        recyclerView.setLayoutManager(layoutManager);
        // The lookup reads adapter and layoutManager when each position is measured, not when it
        // is built, so the adapter may be assigned afterwards. A header row takes the full span
        // count, for example 4 spans with 4 columns, and every image takes 1.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        // On a repeat call the adapter and its selection survive while the layout manager is
        // replaced.
        if (adapter == null) {
            adapter = new ImageGridAdapter(activity, null);
            adapter.setSlidingSelectLayout(slidingSelectLayout);
            recyclerView.setAdapter(adapter);
            // The cast requires the host to be an AlbumPrivacyActivity, or it throws
            // ClassCastException.
            adapter.getSelector().setListener((AlbumPrivacyActivity) activity);
        }
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity, adapter));
        reloadData();
    }

    @Override
    public List<ImageEntity> getImages() {
        return adapter.getImages();
    }

    @Override
    protected Object loadData() {
        return AlbumHelper.groupImagesBySetting(MediaRepository.getInstance().queryImagesByBucket(albumPath));
    }

    @Override
    protected void onDataLoaded(Object data) {
        // An empty result finishes the activity, so removing the album's last image closes the
        // screen.
        List list = (List) data;
        if (list.size() == 0) {
            activity.finish();
            return;
        }
        adapter.setData(list);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onDataRefresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void onColumnsRefresh() {
        if (layoutManager != null) {
            // Only the span count changes; headers follow because getSpanSize asks for the live
            // count.
            layoutManager.setSpanCount(AppConfig.imageColumn);
        }
    }

    @Override
    public ImageSelector getSelectionHolder() {
        return adapter.getSelector();
    }

    @Override
    public List<ImageEntity> getSelectedImages() {
        // Unlike the null-checked methods, this and getImages assume setUpAdapter has already run.
        ImageSelector selector = getSelectionHolder();
        return selector.getSelected();
    }

    @Override
    public void onSelectionReset() {
        if (adapter != null) {
            adapter.enterSelectMode();
        }
    }

    @Override
    public void setSelectAll(boolean selectAll) {
        if (adapter != null) {
            adapter.setAllSelected(selectAll);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onExitSelection() {
        if (adapter != null) {
            adapter.exitSelectMode();
        }
    }
}
