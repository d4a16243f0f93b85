package app.gallery.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.module.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.R;

/**
 * The album list of the collage picker: cover, name and item count. A tap opens the album's
 * photos.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupHolder> {

    private final CollageSelectActivity activity;
    private List<GroupEntity> groups = new ArrayList<>();

    public GroupAdapter(CollageSelectActivity activity) {
        this.activity = activity;
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups != null ? groups : new ArrayList<GroupEntity>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_collage_group, parent, false));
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
            activity.selectGroup(group);
        }
    }
}
