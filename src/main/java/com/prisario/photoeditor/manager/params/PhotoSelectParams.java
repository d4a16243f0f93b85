/*
 * Parcelable settings for the picture picker: a select mode, an int request type the picker passes
 * back unchanged, and the listener that decides what follows the choice. Every field is written
 * and read in the same order. Nothing fills in a default listener.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.manager.IPhotoSelectListener;

/**
 * How the picture picker is opened: one picture or several, the request type handed back to the
 * listener (which screen comes next), and the listener itself.
 */
public class PhotoSelectParams implements Parcelable {

    /** Picks one picture: a tap on it confirms at once. */
    public static final int MODE_SINGLE = 1;
    /** Picks several pictures, confirmed with the next button. */
    public static final int MODE_MULTIPLE = 0;

    /**
     * Without setSelectMode the picker allows several pictures. Values other than the two
     * constants are accepted unchecked.
     */
    private int selectMode = MODE_MULTIPLE;
    /**
     * 0 when never set.
     */
    private int requestType;
    private IPhotoSelectListener selectListener;

    public PhotoSelectParams() {
    }

    protected PhotoSelectParams(Parcel in) {
        selectMode = in.readInt();
        requestType = in.readInt();
        // The listener is an app class, so the app's class loader is needed to restore it.
        selectListener = in.readParcelable(PhotoSelectParams.class.getClassLoader());
    }

    public static final Creator<PhotoSelectParams> CREATOR = new Creator<PhotoSelectParams>() {
        @Override
        public PhotoSelectParams createFromParcel(Parcel in) {
            return new PhotoSelectParams(in);
        }

        @Override
        public PhotoSelectParams[] newArray(int size) {
            return new PhotoSelectParams[size];
        }
    };

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public IPhotoSelectListener getSelectListener() {
        // May be null when none was set or when it was parcelled as null.
        return selectListener;
    }

    public void setSelectListener(IPhotoSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is mode, type, listener, matching the Parcel constructor.
        dest.writeInt(selectMode);
        dest.writeInt(requestType);
        dest.writeParcelable(selectListener, flags);
    }
}
