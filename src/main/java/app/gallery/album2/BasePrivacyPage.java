/*
 * Builds the shared screen for pages that list the images of one private album, leaving the
 * adapter, the selection and the data work to subclasses. The constructor runs initViews before
 * setUpAdapter, so a subclass's setUpAdapter can already use recyclerView, slidingSelectLayout and
 * emptyView. The abstract methods are how the surrounding screen drives the page: reading images
 * and the selection, selecting all, and asking for a refresh of data, columns or selection. Back
 * presses leave select mode first.
 */
package app.gallery.album2;

import android.view.View;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.ItemOffsetDecoration;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import app.gallery.album.ImageSelector;
import app.gallery.imageops.ClickGuard;

import java.util.List;

import photo.view.hd.gallery.R;

public abstract class BasePrivacyPage extends AlbumBasePage {
    protected SlidingSelectLayout slidingSelectLayout;
    protected GalleryRecyclerView recyclerView;
    protected View emptyView;
    /**
     * Album location handed to the subclass; it is assigned before setUpAdapter runs, so
     * subclasses can query with it there.
     */
    protected final String albumPath;

    public BasePrivacyPage(BaseActivity activity, String albumPath) {
        super(activity);
        this.albumPath = albumPath;
        // setUpAdapter is called from this constructor, so a subclass's version runs before that
        // subclass's own field initializers; a field given an initializer would overwrite whatever
        // setUpAdapter stored in it.
        initViews();
        setUpAdapter();
    }

    private void initViews() {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.layout_recyclerview_page_item, null);
        this.recyclerLayout = inflate;
        this.slidingSelectLayout = inflate.findViewById(R.id.sliding_select_layout);
        GalleryRecyclerView recyclerView = this.recyclerLayout.findViewById(R.id.recyclerview);
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        this.recyclerView.addItemDecoration(new ItemOffsetDecoration());
        // The list starts hidden and the empty view is wired separately, so nothing shows as a
        // list until a subclass has loaded data.
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.recyclerLayout.findViewById(R.id.empty_view);
        ClickGuard.bindEmptyView(this.emptyView, new GroupEntity(12, this.activity.getString(R.string.privacy)));
    }

    public abstract void setSelectAll(boolean selected);

    public abstract List<ImageEntity> getImages();

    public abstract ImageSelector getSelectionHolder();

    public abstract List<ImageEntity> getSelectedImages();

    protected abstract void setUpAdapter();

    public abstract void onDataRefresh();

    public abstract void onColumnsRefresh();

    public abstract void onSelectionReset();

    @Override
    public boolean onBackPressed() {
        // Returning false lets the caller handle back itself; returning true means the press only
        // ended select mode.
        if (!getSelectionHolder().isSelectMode()) {
            return false;
        }
        onExitSelection();
        return true;
    }
}
