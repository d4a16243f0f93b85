/*
 * Opens the detail screen for one image: a single-element list is put into TempDataStore under
 * "preview_detail", the activity is launched, and after the inherited content setup the window is
 * prepared through WindowUtils.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.gallery.imageops.TempDataStore;
import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.lb.library.WindowUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail activity that previews a single image.
 */
public class DetailPreviewActivity extends DetailActivity {

    /**
     * The list goes through TempDataStore rather than the Intent, and it is stored before
     * startActivity so the entry is present when the launched screen starts.
     */
    public static void startPreview(BaseActivity baseActivity, ImageEntity entity) {
        Intent intent = new Intent(baseActivity, DetailPreviewActivity.class);
        List<ImageEntity> list = new ArrayList<>();
        list.add(entity);
        TempDataStore.put("preview_detail", list);
        baseActivity.startActivity(intent);
    }

    @Override
    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        WindowUtils.prepareWindow(this);
    }
}
