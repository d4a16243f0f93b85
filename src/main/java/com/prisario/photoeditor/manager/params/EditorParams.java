/*
 * Carries one photo path and three optional Parcelable actions from the opener to the single-photo
 * editor. writeToParcel writes the fields and the Parcel constructor reads them back in the same
 * order. The getters replace any unset action with a fresh default, so the editor never sees null
 * for them.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.GoHomeDelegate;
import com.prisario.photoeditor.manager.GoShareDelegate;
import com.prisario.photoeditor.manager.IPhotoSaveListener;
import com.prisario.photoeditor.manager.PhotoSaveListener;

/**
 * What the single-photo editor opens: the photo's path, who hears of the save, and what the
 * "share" and "home" buttons do after it. Whatever the opener leaves unset gets the editor's own
 * default.
 */
public class EditorParams implements Parcelable {

    private String imagePath;
    private IPhotoSaveListener listener;
    private GoShareDelegate shareDelegate;
    private GoHomeDelegate homeDelegate;

    public EditorParams() {
    }

    protected EditorParams(Parcel in) {
        imagePath = in.readString();
        // The listener and delegates are app classes, so the app's class loader restores them.
        ClassLoader loader = EditorParams.class.getClassLoader();
        // Each readParcelable matches a writeParcelable in writeToParcel; a field written as null
        // comes back as null.
        listener = in.readParcelable(loader);
        shareDelegate = in.readParcelable(loader);
        homeDelegate = in.readParcelable(loader);
    }

    public static final Creator<EditorParams> CREATOR = new Creator<EditorParams>() {
        @Override
        public EditorParams createFromParcel(Parcel in) {
            return new EditorParams(in);
        }

        @Override
        public EditorParams[] newArray(int size) {
            return new EditorParams[size];
        }
    };

    /**
     * imagePath has no default, so the getter returns null when it was never set.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setListener(IPhotoSaveListener listener) {
        this.listener = listener;
    }

    /** Who hears of the save; the editor's own PhotoSaveListener when none was set. */
    public IPhotoSaveListener getListener() {
        // A new default is made on each call, so two calls return different objects. The field
        // itself stays null, so parcelling still writes null.
        return listener != null ? listener : new PhotoSaveListener();
    }

    public void setShareDelegate(GoShareDelegate shareDelegate) {
        this.shareDelegate = shareDelegate;
    }

    public GoShareDelegate getShareDelegate() {
        return shareDelegate != null ? shareDelegate : new GoShareDelegate();
    }

    public void setHomeDelegate(GoHomeDelegate homeDelegate) {
        this.homeDelegate = homeDelegate;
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
        // This order is the parcel layout: imagePath, listener, share delegate, home delegate.
        // Changing it without changing the constructor corrupts the read.
        dest.writeString(imagePath);
        dest.writeParcelable(listener, flags);
        dest.writeParcelable(shareDelegate, flags);
        dest.writeParcelable(homeDelegate, flags);
    }
}
