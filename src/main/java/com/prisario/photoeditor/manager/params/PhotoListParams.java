/*
 * The base for the multi-photo editors' parameters. It holds the photo list, the save folder and
 * three optional Parcelable actions, and it defines the parcel layout that subclasses extend by
 * calling super first in both directions. The action getters substitute fresh defaults when unset,
 * while getSavePath stays null to mean the editor's own folder.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.GoHomeDelegate;
import com.prisario.photoeditor.manager.GoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.PhotoSaveListener;

import java.util.ArrayList;
import java.util.List;

/**
 * What a multi-photo editor (collage, free style, stitch, multi-fit) opens: the photos, the
 * folder to save into and who hears of the save.
 */
public abstract class PhotoListParams implements Parcelable {

    /**
     * Starts empty, so params that never got setPhotos still parcel as an empty list.
     */
    private ArrayList<Photo> photos = new ArrayList<>();
    private String savePath;
    private IPhotoSaveListener listener;
    private GoShareDelegate shareDelegate;
    private GoHomeDelegate homeDelegate;

    protected PhotoListParams() {
    }

    protected PhotoListParams(Parcel in) {
        // createTypedArrayList uses Photo.CREATOR and pairs with writeTypedList; a list written
        // empty comes back empty.
        photos = in.createTypedArrayList(Photo.CREATOR);
        savePath = in.readString();
        // The listener is an app class, so the app's class loader is needed to restore it.
        listener = in.readParcelable(PhotoListParams.class.getClassLoader());
        shareDelegate = in.readParcelable(PhotoListParams.class.getClassLoader());
        homeDelegate = in.readParcelable(PhotoListParams.class.getClassLoader());
    }

    public void setPhotos(List<Photo> photos) {
        // Copies the given list, so later changes to the caller's list don't reach these params. A
        // null list throws NullPointerException here.
        this.photos = new ArrayList<>(photos);
    }

    /** The folder the result is saved into. */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setListener(IPhotoSaveListener listener) {
        this.listener = listener;
    }

    /** What the "share" button does after the save. */
    public void setShareDelegate(GoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
    }

    /** What the "home" button does after the save. */
    public void setHomeDelegate(GoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
    }

    public ArrayList<Photo> getPhotos() {
        // Returns the held list itself, so the caller's edits change these params.
        return photos;
    }

    /** The folder to save into; null for the editor's own storage folder. */
    public String getSavePath() {
        return savePath;
    }

    /** Who hears of the save; the editor's own PhotoSaveListener when none was set. */
    public IPhotoSaveListener getListener() {
        // A new default is made on each call, while the stored null is kept, so it still parcels
        // as null.
        return listener != null ? listener : new PhotoSaveListener();
    }

    public GoShareDelegate getShareDelegate() {
        return shareDelegate != null ? shareDelegate : new GoShareDelegate();
    }

    public GoHomeDelegate getHomeDelegate() {
        return homeDelegate != null ? homeDelegate : new GoHomeDelegate();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses append their own fields after these five, as CollageParams does with mode, so
        // this order also fixes where their fields sit.
        dest.writeTypedList(photos);
        dest.writeString(savePath);
        dest.writeParcelable(listener, flags);
        dest.writeParcelable(shareDelegate, flags);
        dest.writeParcelable(homeDelegate, flags);
    }
}
