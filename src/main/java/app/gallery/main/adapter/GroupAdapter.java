/*
 * Binds a list of GroupEntity albums to cards and routes a tap according to the type of the
 * hosting activity. The layout is chosen per holder by activity type, and both layouts are
 * searched with the same three view ids, which the GridCells.Album base fills. setData swaps the
 * list and rebinds every row.
 */
package app.gallery.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.SearchItem;

import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.GridCells;
import app.gallery.core.adapter.RecommendAdapter;
import photo.view.hd.gallery.R;

/**
 * Album cards: cover, name and item count. The collage picker shows them as a list and a tap opens
 * the album's photos there; the photo picker shows them as a grid and a tap opens the album's
 * pictures to pick from; the search screen shows its day and place groups with them and a tap
 * searches by that day or place.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    private final BaseActivity activity;
    private List<GroupEntity> groups = new ArrayList<>();

    public GroupAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    public void setData(List<GroupEntity> groups) {
        // Null becomes an empty list so getItemCount never fails.
        this.groups = groups != null ? groups : new ArrayList<GroupEntity>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = activity instanceof CollageSelectActivity ? R.layout.item_collage_group : R.layout.item_group_card;
        return new GroupHolder(LayoutInflater.from(activity).inflate(layout, parent, false), R.id.collage_group_cover, R.id.collage_group_name, R.id.collage_group_count);
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    /** The albums shown. */
    protected List<GroupEntity> getGroups() {
        return groups;
    }

    /**
     * A tap on an album.
     */
    protected void onGroupClick(GroupEntity group) {
        // The checks run in this order, so CollageSelectActivity goes before RecommendListener and
        // the photo picker is the fallback for any other activity.
        if (activity instanceof CollageSelectActivity) {
            ((CollageSelectActivity) activity).selectGroup(group);
        } else if (activity instanceof RecommendAdapter.RecommendListener) {
            // Place groups search by address and all others by date, with the group's name as
            // keyword; for day groups from DataManager.getTimeGroups that name is the
            // TimeFormat.formatDay text the date search compares against.
            int type = group.getId() == GroupEntity.LOCATION_ID ? SearchItem.TYPE_ADDRESS : SearchItem.TYPE_DATE;
            ((RecommendAdapter.RecommendListener) activity).onRecommendClick(new SearchItem(type, group.getBucketName()));
        } else {
            PickImageActivity.launch(activity, group);
        }
    }

    /**
     * Non-static, so it reaches the adapter's activity and onGroupClick.
     */
    protected class GroupHolder extends GridCells.Album implements View.OnClickListener {

        public GroupHolder(View view, int coverId, int nameId, int countId) {
            super(activity, view, coverId, nameId, countId);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onGroupClick(group);
        }
    }
}
