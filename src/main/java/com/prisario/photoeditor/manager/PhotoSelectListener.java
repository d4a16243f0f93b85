/*
 * Handles the photo picker's result by choosing a flow from the integer type code. For editor
 * flows it builds the matching params object with the chosen photos and new save, share and home
 * delegates, then starts that flow through EditorLauncher with a flow-specific request code. Type
 * 6 instead returns the first photo to the caller and closes the picker. The listener also writes
 * itself to a Parcel and rebuilds from one, carrying only mode and outputPath, which the collage
 * flow for type -1 forwards.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.manager.params.SolnoRoParams;
import com.prisario.photoeditor.manager.params.PicsewParams;

import java.util.List;

public class PhotoSelectListener implements IPhotoSelectListener {
    /**
     * Forwarded only by the type -1 branch, as the collage save path. It stays null unless
     * setOutputPath is called or a Parcel supplies it.
     */
    private String outputPath;
    /**
     * Like outputPath, forwarded only in the type -1 branch.
     */
    private int mode;

    public PhotoSelectListener() {
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onPhotosSelected(PhotoSelectActivity activity, boolean success, int type, List<Photo> photos) {
        // On failure nothing is launched and the activity is not finished, so the picker stays
        // open.
        if (!success)
            return;
        // Type -1 is the only branch that passes mode and a save path. Type 1 builds the same
        // CollageParams with the same request code, 18, but without them.
        if (type == -1) {
            CollageParams params = new CollageParams();
            params.setPhotos(photos);
            params.setMode(mode);
            params.setSavePath(outputPath);
            params.setListener(new PhotoSaveListener());
            params.setShareDelegate(new GoShareDelegate());
            params.setHomeDelegate(new GoHomeDelegate());
            EditorLauncher.startCollage(activity, 18, params);
        } else if (type == 0) { //编辑
            EditorParams params = new EditorParams();
            // Only the first photo is opened and any others are ignored. An empty list makes
            // get(0) throw IndexOutOfBoundsException.
            params.setImagePath(photos.get(0).getPath());
            params.setListener(new PhotoSaveListener());
            params.setShareDelegate(new GoShareDelegate());
            params.setHomeDelegate(new GoHomeDelegate());
            // Request codes differ per flow: 17 for the editor, 18 for collage, 19 for freestyle,
            // 20 for picsew and 21 for type 4.
            EditorLauncher.openEditor(activity, 17, params);
        } else if (type == 1) { //拼图
            CollageParams params = new CollageParams();
            params.setPhotos(photos);
            params.setListener(new PhotoSaveListener());
            params.setShareDelegate(new GoShareDelegate());
            params.setHomeDelegate(new GoHomeDelegate());
            EditorLauncher.startCollage(activity, 18, params);
        } else if (type == 2) { //自由拼图
            FreestyleParams params = new FreestyleParams();
            params.setPhotos(photos);
            params.setListener(new PhotoSaveListener());
            params.setShareDelegate(new GoShareDelegate());
            params.setHomeDelegate(new GoHomeDelegate());
            EditorLauncher.startFreestyle(activity, 19, params);
        } else if (type == 3) { // photo sew
            PicsewParams params = new PicsewParams();
            params.setPhotos(photos);
            params.setListener(new PhotoSaveListener());
            params.setShareDelegate(new GoShareDelegate());
            params.setHomeDelegate(new GoHomeDelegate());
            EditorLauncher.startPicsew(activity, 20, params);
        } else if (type == 4) { //multi fit
            SolnoRoParams params = new SolnoRoParams();
            params.setPhotos(photos);
            params.setListener(new PhotoSaveListener());
            params.setShareDelegate(new GoShareDelegate());
            params.setHomeDelegate(new GoHomeDelegate());
            EditorLauncher.startSolnoRo(activity, 21, params);
        } else if (type == 6) {
            Intent intent = new Intent();
            intent.putExtra("key_selected_photo", photos.get(0));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, mode then outputPath, must match the read order in the Parcel
        // constructor. Swapping only one side would mix up the two fields.
        dest.writeInt(this.mode);
        dest.writeString(this.outputPath);
    }

    protected PhotoSelectListener(Parcel in) {
        this.mode = in.readInt();
        this.outputPath = in.readString();
    }

    /**
     * Android rebuilds the listener from a Parcel through this static CREATOR field, which must be
     * public.
     */
    public static final Parcelable.Creator<PhotoSelectListener> CREATOR = new Parcelable.Creator<PhotoSelectListener>() {
        @Override
        public PhotoSelectListener createFromParcel(Parcel source) {
            return new PhotoSelectListener(source);
        }

        @Override
        public PhotoSelectListener[] newArray(int size) {
            return new PhotoSelectListener[size];
        }
    };
}
