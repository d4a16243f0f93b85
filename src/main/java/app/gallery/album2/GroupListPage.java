/*
 * Shows the main album groups in a grid and reloads them whenever a data-change event arrives. The
 * constructor inflates the layout and then sets up the grid and adapter, in that order, because
 * setUpAdapter works on the recycler view that initViews finds. The page is subscribed to the
 * EventBus only while its view is attached. onDataLoaded casts the loaded object to a List and
 * passes it to the adapter, so loadData must supply a List.
 */
package app.gallery.album2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;
import com.lb.library.DensityUtils;

import app.gallery.album.AlbumHelper;
import app.gallery.imageops.AppConfig;
import app.gallery.main.adapter.GroupAdapter;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;

import java.util.List;

import photo.view.hd.gallery.R;
import org.greenrobot.eventbus.Subscribe;

public class GroupListPage extends AlbumBasePage {
    private GalleryRecyclerView recyclerView;
    private GroupAdapter adapter;

    public GroupListPage(BaseActivity activity) {
        super(activity);
        initViews();
        setUpAdapter();
    }

    private void setUpAdapter() {
        this.recyclerView.setHasFixedSize(false);
        // 2 dp converted to pixels for the current screen density, used as equal padding on all
        // four sides of the list.
        int dpToPx = DensityUtils.dp2px(this.activity, 2.0f);
        this.recyclerView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
        this.recyclerView.addItemDecoration(new SpacingDecoration(4));
        // The column count is read once here; nothing in this class changes the span count later,
        // so a new album column setting takes effect only when the page is built again.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.activity, AppConfig.albumColumn));
        GroupAdapter itemAdapter = new GroupAdapter(this.activity);
        this.adapter = itemAdapter;
        // Stable-id mode has to be set before setAdapter, because RecyclerView rejects a change to
        // it once the adapter has observers.
        itemAdapter.setHasStableIds(false);
        this.recyclerView.setAdapter(this.adapter);
    }

    private void initViews() {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        this.recyclerLayout = inflate;
        this.recyclerView = inflate.findViewById(R.id.recyclerview);
        // The recycler view gets its empty view at once, unlike the other pages in this package,
        // which attach it only after data has loaded.
        this.recyclerView.setEmptyView(this.recyclerLayout.findViewById(R.id.empty_view));
    }

    @Override
    public void onViewAttached(ViewGroup viewGroup) {
        // Registering before super.onViewAttached means events arriving during attachment already
        // reach this page.
        EventBus.getInstance().register(this);
        super.onViewAttached(viewGroup);
    }

    @Override
    public void onViewDetached() {
        // Unregistering first stops event-driven reloads before the base class tears down the
        // view.
        EventBus.getInstance().unregister(this);
        super.onViewDetached();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        // Both data-change event types lead to the same full reload of the album list.
        reloadData();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reloadData();
    }

    @Override
    protected Object loadData() {
        return AlbumHelper.getMainAlbums(this.activity);
    }

    @Override
    public boolean onBackPressed() {
        // This page keeps no select mode, so back is never consumed here.
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Raw cast: a non-List result from loadData would throw a ClassCastException here.
        this.adapter.setData((List) data);
    }
}
