/*
 * Shows the images of one private album, found by albumPath, in a grid whose column count follows
 * AppConfig.imageColumn. setUpAdapter runs from the base constructor, creates the adapter, makes
 * the activity the selection listener (so the activity must be an AlbumPrivacyActivity) and starts
 * the first load. The methods that act on the adapter check it for null before use, while the
 * getters assume setUpAdapter has already run.
 */
package app.gallery.album2;

import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;

import app.gallery.album.ImageSelector;
import app.gallery.imageops.AppConfig;
import app.gallery.main.adapter.PrivacyImageAdapter;
import app.gallery.data.MediaRepository;

import java.util.List;

public class PrivacyAlbumPage extends BasePrivacyPage {
    private PrivacyImageAdapter adapter;
    private GridLayoutManager layoutManager;

    public PrivacyAlbumPage(BaseActivity activity, String albumPath) {
        super(activity, albumPath);
    }

    @Override
    public void setSelectAll(boolean selected) {
        PrivacyImageAdapter privacyImageAdapter = this.adapter;
        if (privacyImageAdapter != null) {
            privacyImageAdapter.setAllSelected(selected);
        }
    }

    @Override
    public List<ImageEntity> getImages() {
        return this.adapter.getImages();
    }

    @Override
    public ImageSelector getSelectionHolder() {
        return this.adapter.getSelector();
    }

    @Override
    public List<ImageEntity> getSelectedImages() {
        return this.adapter.getSelector().getSelected();
    }

    @Override
    protected void setUpAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, AppConfig.imageColumn);
        this.layoutManager = gridLayoutManager;
        this.recyclerView.setLayoutManager(gridLayoutManager);
        if (this.adapter == null) {
            PrivacyImageAdapter itemAdapter = new PrivacyImageAdapter(this.activity, null);
            this.adapter = itemAdapter;
            itemAdapter.setSlidingSelectLayout(this.slidingSelectLayout);
            this.recyclerView.setAdapter(this.adapter);
            // Selection changes are reported to the hosting activity, not to this page.
            this.adapter.getSelector().setListener((AlbumPrivacyActivity) this.activity);
        }
        // Loading starts during construction, so data is requested as soon as the page exists.
        reloadData();
    }

    @Override
    public void onDataRefresh() {
        PrivacyImageAdapter privacyImageAdapter = this.adapter;
        if (privacyImageAdapter != null) {
            privacyImageAdapter.refresh();
        }
    }

    @Override
    public void onColumnsRefresh() {
        GridLayoutManager gridLayoutManager = this.layoutManager;
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(AppConfig.imageColumn);
        }
    }

    @Override
    public void onSelectionReset() {
        PrivacyImageAdapter privacyImageAdapter = this.adapter;
        if (privacyImageAdapter != null) {
            // Resetting here puts the adapter into select mode.
            privacyImageAdapter.enterSelectMode();
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    protected Object loadData() {
        return MediaRepository.getInstance().queryImagesByBucket(this.albumPath);
    }

    @Override
    protected void onDataLoaded(Object data) {
        List list = (List) data;
        // An empty album closes the activity, so the screen never stays open with nothing in it.
        if (list.size() == 0) {
            this.activity.finish();
            return;
        }
        this.adapter.setData(list);
        // The empty view is attached only when there are images to show.
        this.recyclerView.setEmptyView(this.emptyView);
    }

    @Override
    public void onExitSelection() {
        PrivacyImageAdapter privacyImageAdapter = this.adapter;
        if (privacyImageAdapter != null) {
            privacyImageAdapter.exitSelectMode();
        }
    }
}
