/*
 * Adds nothing to PhotoListParams, so its parcel holds just the base fields.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * What the multi-fit (SolnoRo) editor opens.
 */
public class SolnoRoParams extends PhotoListParams {

    public SolnoRoParams() {
    }

    protected SolnoRoParams(Parcel in) {
        super(in);
    }

    /**
     * Needed so that unparcelling builds a SolnoRoParams, because the abstract base has no
     * CREATOR.
     */
    public static final Creator<SolnoRoParams> CREATOR = new Creator<SolnoRoParams>() {
        @Override
        public SolnoRoParams createFromParcel(Parcel in) {
            return new SolnoRoParams(in);
        }

        @Override
        public SolnoRoParams[] newArray(int size) {
            return new SolnoRoParams[size];
        }
    };
}
