/*
 * Adds nothing to PhotoListParams, so its parcel holds just the base fields.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * What the photo stitch (Picsew) editor opens.
 */
public class PicsewParams extends PhotoListParams {

    public PicsewParams() {
    }

    protected PicsewParams(Parcel in) {
        super(in);
    }

    /**
     * Needed so that unparcelling builds a PicsewParams, because the abstract base has no CREATOR.
     */
    public static final Creator<PicsewParams> CREATOR = new Creator<PicsewParams>() {
        @Override
        public PicsewParams createFromParcel(Parcel in) {
            return new PicsewParams(in);
        }

        @Override
        public PicsewParams[] newArray(int size) {
            return new PicsewParams[size];
        }
    };
}
