package com.prisario.photoeditor.manager.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the single-photo editor opens: the photo's path.
 */
public class EditorParams implements Parcelable {

    private String imagePath;

    public EditorParams() {
    }

    protected EditorParams(Parcel in) {
        imagePath = in.readString();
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

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
    }
}
