package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.IPhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What a multi-photo editor (collage, free style, stitch, multi-fit) opens: the photos, the
 * folder to save into and who hears of the save.
 */
public abstract class PhotoListParams implements Parcelable {

    private ArrayList<Photo> photos = new ArrayList<>();
    private String savePath;
    private IPhotoSaveListener listener;

    protected PhotoListParams() {
    }

    protected PhotoListParams(Parcel in) {
        photos = in.createTypedArrayList(Photo.CREATOR);
        savePath = in.readString();
        // The listener is an app class, so the app's class loader is needed to restore it.
        listener = in.readParcelable(PhotoListParams.class.getClassLoader());
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = new ArrayList<>(photos);
    }

    /** The folder the result is saved into. */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setListener(IPhotoSaveListener listener) {
        this.listener = listener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(photos);
        dest.writeString(savePath);
        dest.writeParcelable(listener, flags);
    }
}
