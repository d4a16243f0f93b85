package app.common.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * The albums tab of the add-pictures picker: a grid of albums (cover, name, count). A tap opens
 * the album's pictures in the picker.
 */
public class GroupAdapter3 extends RecyclerView.Adapter<GroupAdapter3.GroupHolder> {

    private final AddSelectPictureActivity activity;
    /** Album data type whose pictures and/or videos the albums offer. */
    private final int dataType;
    private final List<GroupEntity> groups = new ArrayList<>();
    /** The pictures of all albums listed, read on first use; null until albums are set. */
    private List<ImageEntity> allImages;

    public GroupAdapter3(AddSelectPictureActivity activity, int dataType) {
        this.activity = activity;
        this.dataType = dataType;
    }

    public void setGroups(List<GroupEntity> list) {
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        allImages = null;
        notifyDataSetChanged();
    }

    /**
     * The pictures and/or videos of every album listed, each file once; null before the albums
     * are set.
     */
    public List<ImageEntity> getAllImages() {
        if (allImages == null && !groups.isEmpty()) {
            List<ImageEntity> images = new ArrayList<>();
            for (GroupEntity group : groups) {
                for (ImageEntity image : DataManager.getInstance().getGroupImages(group, dataType)) {
                    if (!images.contains(image)) {
                        images.add(image);
                    }
                }
            }
            allImages = images;
        }
        return allImages;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @NonNull
    @Override
    public GroupHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_select_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GroupHolder holder, int position) {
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
            coverView = view.findViewById(R.id.select_album_cover);
            nameView = view.findViewById(R.id.select_album_name);
            countView = view.findViewById(R.id.select_album_count);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            activity.selectGroup(group);
        }
    }
}
