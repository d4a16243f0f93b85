/*
 * Feeds album groups to the picker's album grid, inflating one cell layout per album and passing
 * taps back to the picker activity. It also builds, on demand, one merged list of the media of the
 * set data type across every listed album. That list is cached until the albums are replaced.
 */
package app.common.gallery.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

import app.gallery.main.adapter.GroupAdapter;
import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * The albums tab of the add-pictures picker: a grid of albums (cover, name, count). A tap opens
 * the album's pictures in the picker.
 */
public class GroupAdapter3 extends GroupAdapter {

    private final AddSelectPictureActivity activity;
    /** Album data type whose pictures and/or videos the albums offer. */
    private final int dataType;
    /** The pictures of all albums listed, read on first use; null until albums are set. */
    private List<ImageEntity> allImages;

    public GroupAdapter3(AddSelectPictureActivity activity, int dataType) {
        super(activity);
        this.activity = activity;
        this.dataType = dataType;
    }

    /**
     * Copies the list so later changes by the caller do not alter the grid, and drops the cached
     * merge because it was built from the old albums.
     */
    public void setGroups(List<GroupEntity> list) {
        allImages = null;
        setData(list != null ? new ArrayList<>(list) : null);
    }

    /**
     * The pictures and/or videos of every album listed, each file once; null before the albums
     * are set.
     */
    public List<ImageEntity> getAllImages() {
        // Stays null while no albums are listed, so a call after the next setGroups builds the
        // list then.
        if (allImages == null && !getGroups().isEmpty()) {
            List<ImageEntity> images = new ArrayList<>();
            for (GroupEntity group : getGroups()) {
                for (ImageEntity image : DataManager.getInstance().getGroupImages(group, dataType)) {
                    // Skips an entry already taken from an earlier album, by equals, and keeps the
                    // first album's order.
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
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(activity).inflate(R.layout.item_select_album, parent, false), R.id.select_album_cover, R.id.select_album_name, R.id.select_album_count);
    }

    @Override
    protected void onGroupClick(GroupEntity group) {
        activity.selectGroup(group);
    }
}
