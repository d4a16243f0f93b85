/*
 * Adds no fields to PhotoListParams, so its parcel holds the base photos, folder, listener and
 * actions.
 */
package com.prisario.photoeditor.manager.params;

import android.os.Parcel;

/**
 * What the template editor opens: the photos to put into the template's cells first (may be
 * none: the user adds them in the editor), the folder to save into and who hears of the save.
 */
public class TemplateParams extends PhotoListParams {

    public TemplateParams() {
    }

    protected TemplateParams(Parcel in) {
        super(in);
    }

    /**
     * A CREATOR of its own makes unparcelling build a TemplateParams, since the abstract base
     * declares none.
     */
    public static final Creator<TemplateParams> CREATOR = new Creator<TemplateParams>() {
        @Override
        public TemplateParams createFromParcel(Parcel in) {
            return new TemplateParams(in);
        }

        @Override
        public TemplateParams[] newArray(int size) {
            return new TemplateParams[size];
        }
    };
}
