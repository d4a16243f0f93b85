/*
 * Plays one video from the path in an ImageEntity passed as a parcelable extra, with a title bar
 * showing the file name. interceptCreate finishes the activity when the intent or entity is
 * missing, and applies a requested screen orientation. onContentReady builds a VideoPlayer over
 * the root layout that closes the screen when playback completes and uses this activity as its
 * controller listener, whose show and hide toggle the title bar. onPause and onResume forward to
 * the player.
 */
package com.prisario.gallery.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.MyController;
import com.prisario.gallery.module.video.VideoPlayer;
import com.lb.library.PathUtil;

import photo.view.hd.gallery.R;

public class OldVideoPlayActivity extends BaseActivity implements View.OnClickListener, MyController.ControllerListener {
    /**
     * Callers must store the ImageEntity under this key for the activity to start.
     */
    public static String imageEntityExtra = "imageEntity";

    private LinearLayout titleLayout;
    private ImageEntity imageEntity;
    private VideoPlayer videoPlayer;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play_old;
    }

    @Override
    protected boolean shouldShowBottomBar() {
        return false;
    }

    @Override
    public void hide() {
        titleLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if(null == intent){
            finish();
            return true;
        }

        imageEntity = intent.getParcelableExtra(imageEntityExtra);
        if ( imageEntity == null) {
            finish();
            return true;
        }

        // The orientation is applied only when the extra is present and differs from the current
        // one; a missing value reads as -1.
        if (intent.hasExtra("android.intent.extra.screenOrientation")) {
            int orientation = intent.getIntExtra("android.intent.extra.screenOrientation", -1);
            if (orientation != this.getRequestedOrientation()) {
                this.setRequestedOrientation(orientation);
            }
        }
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onPause() {
        // The player is created in onContentReady, so pausing and resuming depend on that having
        // run first.
        videoPlayer.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        videoPlayer.resume();
        super.onResume();
    }

    @Override
    public void show() {
        titleLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onContentReady(View root, Bundle savedInstanceState) {
        super.onContentReady(root, savedInstanceState);
        final View parentLayout = findViewById(R.id.root_layout);
        TextView titleTextView = findViewById(R.id.title_play);
        // The title shows only the file name part of the path.
        titleTextView.setText(PathUtil.getFileName(imageEntity.getPath()));
        findViewById(R.id.surface_layout).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        // The entity's path is parsed directly as a Uri for the player. Reaching the end of
        // playback closes the screen, and errors go to the player's own handling.
        videoPlayer = new VideoPlayer(parentLayout, this, Uri.parse(imageEntity.getPath())) {
            @Override
            public void onPlaybackCompleted() {
                OldVideoPlayActivity.this.finish();
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return super.onError(mp, what, extra);
            }
        };
        // Registering this activity as controller listener lets the player call show and hide to
        // toggle the title bar.
        videoPlayer.build().setController(this);
        titleLayout = findViewById(R.id.title_layout);
        // The title bar starts hidden until the controller calls show.
        titleLayout.setVisibility(View.INVISIBLE);
    }

}
