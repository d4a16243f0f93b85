/*
 * A stateless Parcelable action carried in the editor params. share wraps the saved file in a
 * FileProvider content Uri and hands it to a chooser of apps that accept images.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;

import java.io.File;

import app.photo.editor.R;

/**
 * What the editor's "share" button does once the picture is saved: offers the saved file to the
 * apps that take a picture.
 */
public class GoShareDelegate implements Parcelable {

    public GoShareDelegate() {
    }

    protected GoShareDelegate(Parcel in) {
    }

    /** Opens the share chooser for the saved picture at path. */
    public void share(Activity activity, String path) {
        // The authority must equal the FileProvider authority declared for this package.
        // getUriForFile throws IllegalArgumentException when the path lies outside the provider's
        // configured folders.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".authorities.fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lists every app that handles ACTION_SEND for image types, under the title
        // from editor_share_title.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.editor_share_title)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GoShareDelegate> CREATOR = new Parcelable.Creator<GoShareDelegate>() {
        @Override
        public GoShareDelegate createFromParcel(Parcel source) {
            return new GoShareDelegate(source);
        }

        @Override
        public GoShareDelegate[] newArray(int size) {
            return new GoShareDelegate[size];
        }
    };
}
