/*
 * Shows all media as timeline groups in a grid, reloading on data, album and slide-mode events
 * received while the view is attached. The needsScroll flag decides whether a load also jumps the
 * list to one end: it starts true, DataChangeEvent, AlbumChangeEvent and SlideModeChangeEvent set
 * it again, and a DataChangeEvent2 reload leaves it alone, keeping the current scroll position.
 * Column events resize the grid in place without a reload.
 */
package app.gallery.album2;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.view.recyclerview.GalleryRecyclerView;
import com.prisario.gallery.view.recyclerview.GridSpacingDecoration;
import com.prisario.gallery.view.recyclerview.SpacingDecoration;

import app.gallery.imageops.AppConfig;
import lib.app.gallery.adapter.GroupAdapter2;
import app.gallery.main.module.data.DataManager;
import app.gallery.main.module.event.AlbumChangeEvent;
import app.gallery.event.ColumnsChangeEvent2;
import app.gallery.main.module.event.DataChangeEvent;
import app.gallery.core.data.event.DataChangeEvent2;
import app.gallery.event.EventBus;
import app.gallery.main.module.event.SlideModeChangeEvent;

import java.util.List;

import photo.view.hd.gallery.R;
import org.greenrobot.eventbus.Subscribe;

public class TimelinePage extends AlbumBasePage {
    private GalleryRecyclerView recyclerView;
    private View emptyView;
    private GroupAdapter2 adapter;
    private GridLayoutManager layoutManager;
    /**
     * True until a scheduled jump has run, so the first load after construction always scrolls.
     */
    private boolean needsScroll = true;

    public TimelinePage(BaseActivity activity) {
        super(activity);
        initViews();
        setUpAdapter();
    }

    private void setUpAdapter() {
        // The grid starts with the image column count; onColumnsChange later updates it in place.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.activity, AppConfig.imageColumn);
        this.layoutManager = gridLayoutManager;
        this.recyclerView.setLayoutManager(gridLayoutManager);
        if (this.adapter == null) {
            GroupAdapter2 groupAdapter2 = new GroupAdapter2(this.activity);
            this.adapter = groupAdapter2;
            this.recyclerView.setAdapter(groupAdapter2);
        }
        // Spacing is worked out from the adapter's items, so the decoration is added after the
        // adapter exists.
        this.recyclerView.addItemDecoration(new GridSpacingDecoration(this.activity, this.adapter));
    }

    private void initViews() {
        View inflate = this.activity.getLayoutInflater().inflate(R.layout.layout_recyclerview, null);
        this.recyclerLayout = inflate;
        GalleryRecyclerView recyclerView = inflate.findViewById(R.id.recyclerview);
        this.recyclerView = recyclerView;
        recyclerView.addItemDecoration(new SpacingDecoration(2));
        // The list starts hidden; the empty view is attached only after a load.
        this.recyclerView.setVisibility(View.GONE);
        this.emptyView = this.recyclerLayout.findViewById(R.id.empty_view);
    }

    @Override
    public void onViewAttached(ViewGroup viewGroup) {
        super.onViewAttached(viewGroup);
        EventBus.getInstance().register(this);
    }

    @Override
    public void onViewDetached() {
        EventBus.getInstance().unregister(this);
        super.onViewDetached();
    }

    @Subscribe
    public void onColumnsChange(ColumnsChangeEvent2 columnsChangeEvent) {
        GridLayoutManager gridLayoutManager = this.layoutManager;
        if (gridLayoutManager != null) {
            gridLayoutManager.setSpanCount(AppConfig.imageColumn);
        }
    }

    @Subscribe
    public void onDataChange(DataChangeEvent dataChangeEvent) {
        // These reloads reset the scroll position, while the DataChangeEvent2 reload below keeps
        // it.
        this.needsScroll = true;
        reloadData();
    }

    @Subscribe
    public void onDataChange(DataChangeEvent2 dataChangeEvent2) {
        reloadData();
    }

    @Subscribe
    public void onDataChange(AlbumChangeEvent albumChangeEvent) {
        this.needsScroll = true;
        reloadData();
    }

    @Subscribe
    public void onSlideModeChange(SlideModeChangeEvent slideModeChangeEvent) {
        this.needsScroll = true;
        reloadData();
    }

    @Override
    protected Object loadData() {
        return DataManager.getInstance().getTimelineImages();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Raw cast: loadData must supply a List, or this throws.
        this.adapter.setData((List) data);
        if (this.needsScroll) {
            // Scroll once the new data is laid out
            this.recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // With scrollToLast set, the jump goes to the last item, for example position
                    // 119 of 120, and otherwise to the top.
                    TimelinePage.this.recyclerView.scrollToPosition(AppConfig.scrollToLast ? TimelinePage.this.adapter.getItemCount() - 1 : 0);
                    // The flag is cleared only when the posted task runs, so a second load before
                    // then schedules another jump.
                    TimelinePage.this.needsScroll = false;
                    // In this path the empty view is attached after the scroll rather than right
                    // away.
                    TimelinePage.this.recyclerView.setEmptyView(TimelinePage.this.emptyView);
                }
            });
        } else {
            this.recyclerView.setEmptyView(this.emptyView);
        }
    }
}
