/*
 * Adds nothing to PhotoListParams, so its parcel holds exactly the base fields.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * What the free-style collage editor opens.
 */
public class FreestyleParams extends PhotoListParams {

    public FreestyleParams() {
    }

    protected FreestyleParams(Parcel in) {
        super(in);
    }

    /**
     * Its own CREATOR is still needed so that unparcelling builds a FreestyleParams; the abstract
     * base has none.
     */
    public static final Creator<FreestyleParams> CREATOR = new Creator<FreestyleParams>() {
        @Override
        public FreestyleParams createFromParcel(Parcel in) {
            return new FreestyleParams(in);
        }

        @Override
        public FreestyleParams[] newArray(int size) {
            return new FreestyleParams[size];
        }
    };
}
