package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import java.util.List;

/**
 * Told by the editor when it has saved its result. It travels to the editor inside the
 * parameters, so it must be Parcelable.
 */
public interface IPhotoSaveListener extends Parcelable {

    /** The paths of the files written. */
    void onPhotosSaved(List<String> paths);
}
