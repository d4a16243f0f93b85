/*
 * A stateless Parcelable action that the editor params carry to the editor screen, where goHome
 * returns the user to the gallery's MainActivity.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisario.gallery.activity.MainActivity;

/**
 * What the editor's "home" button does once the picture is saved: back to the gallery's main
 * screen, closing the screens opened over it.
 */
public class GoHomeDelegate implements Parcelable {

    public GoHomeDelegate() {
    }

    protected GoHomeDelegate(Parcel in) {
    }

    public void goHome(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP finishes every screen above an existing MainActivity in the task. SINGLE_TOP
        // lets that instance take the Intent in onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Nothing is written, which matches the constructor that reads nothing. Any field added here
     * must be written and read in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<GoHomeDelegate> CREATOR = new Parcelable.Creator<GoHomeDelegate>() {
        @Override
        public GoHomeDelegate createFromParcel(Parcel source) {
            return new GoHomeDelegate(source);
        }

        @Override
        public GoHomeDelegate[] newArray(int size) {
            return new GoHomeDelegate[size];
        }
    };
}
