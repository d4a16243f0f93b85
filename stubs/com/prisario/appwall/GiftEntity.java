// Stand-in for com.prisario.appwall.GiftEntity of the maker's cross-promotion library (not
// available): one promoted app.
package com.prisario.appwall;

public class GiftEntity {
    private String packageName;
    private String downloadUrl;
    private boolean installed;

    public String getPackageName() {
        return packageName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isInstalled() {
        return installed;
    }
}
