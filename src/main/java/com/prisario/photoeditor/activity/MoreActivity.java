/*
 * Reads the saved catalogue JSON from SettingsManager, takes its background or sticker groups by
 * the type extra, and lists their display names in a ListView built in code. A tap goes to
 * useGroup, which checks whether the group's files are already in its folder; if not, a
 * DownloadDialog fetches them. Both paths end in finishWith, which sets RESULT_OK with the group's
 * name. Only onCreate fills groups and bean, and useGroup reads them, so a list position is also
 * the group's index in the catalogue.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.CategoryNames;
import com.prisario.photoeditor.utils.ImageListUtils;
import com.prisario.photoeditor.utils.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.DownloadDialog;

/**
 * The material store (only what the fit tool's background panel needs so far): lists the
 * catalogue's groups of one kind; a tap on a group downloads it when it is not there yet and
 * returns RESULT_OK with the group's name under {@link #KEY_USE_GROUP}.
 */
public class MoreActivity extends BaseActivity {

    public static final String KEY_USE_GROUP = "key_use_group";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_SOURCE = "source";

    /**
     * Starts empty, so with no saved catalogue or no list of this kind the screen shows an empty
     * list and the name loop in onCreate does nothing.
     */
    private List<DownloadBean.GroupBean> groups = Collections.emptyList();
    /**
     * Stays null when no catalogue is saved; groups is then empty, so useGroup, the only reader,
     * can't be reached.
     */
    private DownloadBean bean;
    /**
     * 0 picks backgrounds and any other value stickers; the same test picks both the list and the
     * download folder.
     */
    private int type;

    /**
     * Opens the store from a fragment, which gets the result.
     *
     * @param type   0 backgrounds, 1 stickers
     * @param source the editor asking (0 the photo editor)
     */
    public static void open(Fragment fragment, int type, int source, int requestCode) {
        // startActivityForResult on the fragment sends the answer to that fragment's
        // onActivityResult rather than only to its activity's.
        Intent intent = new Intent(fragment.requireContext(), MoreActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SOURCE, source);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the store from an activity (the sticker panels), which gets the result.
     *
     * @param type   0 backgrounds, 1 stickers
     * @param source the editor asking (0 the photo editor, 2 the free collage, 5 the template editor)
     */
    public static void openActivity(Activity activity, int type, int source, int requestCode) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_SOURCE, source);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0, so an intent without the extra shows backgrounds.
        type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        String json = SettingsManager.getInstance().getDataJson();
        // The stored value "0" means there is no catalogue; nothing is parsed and groups stays
        // empty.
        if (!"0".equals(json)) {
            bean = new Gson().fromJson(json, DownloadBean.class);
            List<DownloadBean.GroupBean> list = type == 0 ? bean.getBackgrounds() : bean.getStickers();
            if (list != null) {
                groups = list;
            }
        }
        List<String> names = new ArrayList<>();
        for (DownloadBean.GroupBean group : groups) {
            // names keeps the order of groups, so the clicked position indexes groups directly.
            names.add(CategoryNames.getCategoryName(this, group.getGroup_name()));
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                useGroup(position);
            }
        });
        setContentView(listView);
    }

    private void useGroup(final int index) {
        final DownloadBean.GroupBean group = groups.get(index);
        // Backgrounds and stickers are kept under different roots; for example a sticker group "x"
        // is looked for in downloadRoot + "/Sticker/x".
        String folder = type == 0 ? DownloadPaths.groupDir + group.getGroup_name()
                : DownloadTask.downloadRoot + "/Sticker/" + group.getGroup_name();
        if (ImageListUtils.isDownloaded(group.getDataList(), folder)) {
            finishWith(group);
            return;
        }
        // The dialog gets the whole catalogue and the index; the index matches because groups is
        // the list taken from bean for this same type.
        new DownloadDialog(this, type, bean, index, new DownloadDialog.DownloadDialogListener() {
            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onOpenPanel() {
                // Only this callback closes the store; onDownloadComplete does nothing, so the
                // result is sent when the dialog's open-panel action runs.
                finishWith(group);
            }
        }).show();
    }

    private void finishWith(DownloadBean.GroupBean group) {
        // The caller gets only the group's name and finds the group itself (PhotoEditorActivity
        // scrolls its sticker panel to it).
        setResult(RESULT_OK, new Intent().putExtra(KEY_USE_GROUP, group.getGroup_name()));
        finish();
    }
}
