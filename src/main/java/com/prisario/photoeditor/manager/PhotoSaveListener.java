/*
 * The default IPhotoSaveListener that EditorParams and PhotoListParams fall back to when the
 * opener gives none. It has no state, so parcelling writes and reads nothing.
 */
package com.prisario.photoeditor.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.lb.library.ApplicationHolder;
import com.lb.library.ToastUtils;

import java.util.List;

import app.photo.editor.R;

/**
 * The editor's own save listener, for editors opened from its picker: tells the user where the
 * picture was saved.
 */
public class PhotoSaveListener implements IPhotoSaveListener {

    public PhotoSaveListener() {
    }

    protected PhotoSaveListener(Parcel in) {
    }

    @Override
    public void onPhotosSaved(List<String> paths) {
        // Only the first path is shown, so a save of several files names just one of them. A null
        // or empty list shows nothing.
        if (paths != null && !paths.isEmpty()) {
            // The application context is used because this listener is rebuilt from a parcel and
            // holds no Activity.
            ToastUtils.show(ApplicationHolder.getInstance().getApplication(),
                    ApplicationHolder.getInstance().getApplication().getString(R.string.editor_saved_to, paths.get(0)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<PhotoSaveListener> CREATOR = new Parcelable.Creator<PhotoSaveListener>() {
        @Override
        public PhotoSaveListener createFromParcel(Parcel source) {
            return new PhotoSaveListener(source);
        }

        @Override
        public PhotoSaveListener[] newArray(int size) {
            return new PhotoSaveListener[size];
        }
    };
}
