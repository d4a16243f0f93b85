package app.gallery.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.SearchItem;
import com.prisario.gallery.module.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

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
        return new GroupHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        GroupEntity group = groups.get(position);
        holder.group = group;
        holder.nameView.setText(group.getBucketName());
        holder.countView.setText(String.valueOf(group.getCount()));
        ImageLoader.loadGroupCover(activity, group, holder.coverView);
    }

    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView coverView;
        private final TextView nameView;
        private final TextView countView;
        private GroupEntity group;

        GroupHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.collage_group_cover);
            nameView = view.findViewById(R.id.collage_group_name);
            countView = view.findViewById(R.id.collage_group_count);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (activity instanceof CollageSelectActivity) {
                ((CollageSelectActivity) activity).selectGroup(group);
            } else if (activity instanceof RecommendAdapter.RecommendListener) {
                int type = group.getId() == GroupEntity.LOCATION_ID ? SearchItem.TYPE_ADDRESS : SearchItem.TYPE_DATE;
                ((RecommendAdapter.RecommendListener) activity).onRecommendClick(new SearchItem(type, group.getBucketName()));
            } else {
                PickImageActivity.launch(activity, group);
            }
        }
    }
}
