/*
 * Adds one int, mode, to the photo list parameters and appends it to their parcel.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * What the grid collage editor opens.
 */
public class CollageParams extends PhotoListParams {

    /** The collage's mode as the picker's listener hands it on. */
    private int mode;

    public CollageParams() {
    }

    protected CollageParams(Parcel in) {
        super(in);
        // Read after the base fields because writeToParcel writes it after them; the two orders
        // must stay the same.
        mode = in.readInt();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mode);
    }

    /**
     * Each subclass needs its own CREATOR so that unparcelling builds this class and reads the
     * mode.
     */
    public static final Creator<CollageParams> CREATOR = new Creator<CollageParams>() {
        @Override
        public CollageParams createFromParcel(Parcel in) {
            return new CollageParams(in);
        }

        @Override
        public CollageParams[] newArray(int size) {
            return new CollageParams[size];
        }
    };
}
