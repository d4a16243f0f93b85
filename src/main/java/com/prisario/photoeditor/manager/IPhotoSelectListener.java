package com.prisario.photoeditor.manager;

import android.os.Parcelable;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;

import java.util.List;

/**
 * Told by the picture picker which pictures were chosen, so it can open the next screen. It
 * travels to the picker inside its parameters, so it must be Parcelable.
 */
public interface IPhotoSelectListener extends Parcelable {

    /**
     * @param activity the picker, still open
     * @param success  whether the user confirmed a choice
     * @param type     the request type the picker was opened with
     * @param photos   the chosen pictures, in the order chosen
     */
    void onPhotosSelected(PhotoSelectActivity activity, boolean success, int type, List<Photo> photos);
}
