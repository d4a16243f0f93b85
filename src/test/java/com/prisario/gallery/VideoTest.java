/*
 * Robolectric tests for video playback and trimming. setUp writes SAMPLES to
 * DCIM/Camera/VID_1.mp4, registers a 10-second duration for that path with ShadowMediaPlayer, and
 * builds a 320×240 video ImageEntity of the same length plus a bare Activity that launches the
 * players. play builds each player and records its controller in players, and tearDown pauses,
 * stops and destroys whichever are still open. The main looper's clock only moves in passTime, so
 * a clip reaches its end only when a test advances past LENGTH_MS. The trim test gives
 * ShadowMediaExtractor the same SAMPLES and expects the saved file to hold exactly those bytes.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.prisario.gallery.activity.OldVideoPlayActivity;
import com.prisario.gallery.activity.VideoCutActivity;
import com.prisario.gallery.activity.VideoPlayActivity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.module.video.core.VideoPlayerManager;
import com.prisario.gallery.module.video.core.controller.VideoControllerFragment;
import com.prisario.gallery.module.video.cut.VideoCutRangeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * Playing a video (the player with its controller, the old player) and trimming one. The phone's
 * decoder is Robolectric's media player stand-in, told the clip's length; the trim's extractor
 * and muxer stand-ins hand over and write the clip's samples.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * 10 s: the old player shows it as "0:10", and in the trim test 25% and 65% of the strip come
     * to 2.5 s and 6.5 s.
     */
    private static final int LENGTH_MS = 10000;
    /**
     * These bytes are both the clip file's content and the extractor track's sample data, so the
     * trimmed output can be compared byte for byte.
     */
    private static final byte[] SAMPLES = "video-samples-0123456789".getBytes();

    private File clip;
    private ImageEntity video;
    /**
     * The plain activity that starts the players; its shadow hands over the intents it started.
     */
    private Activity preview;

    @Before
    public void setUp() throws Exception {
        File root = ManageSupport.setUpGallery();
        clip = new File(root, "DCIM/Camera/VID_1.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(SAMPLES);
        }
        // The media info is keyed by the clip's path, with a length of LENGTH_MS and no
        // preparation delay, so a player opening that path gets a 10-second video.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(LENGTH_MS, 0));
        video = new ImageEntity();
        video.setPath(clip.getPath());
        video.setMediaType(ImageEntity.MEDIA_TYPE_VIDEO);
        video.setMimeType("video/mp4");
        // The entity's duration matches the registered media info, so the entity and the player
        // agree on the clip's length.
        video.setDuration(LENGTH_MS);
        video.setWidth(320);
        video.setHeight(240);
        // the preview screen that opens the players
        preview = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
        for (ActivityController<?> controller : players) {
            try {
                // A player the test already finished or destroyed can throw here; that exception
                // is ignored so the other controllers still get closed.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished by the test itself
            }
        }
    }

    /**
     * JUnit makes a new instance for each test, so this list only ever holds the players of the
     * current test.
     */
    private final List<ActivityController<?>> players = new ArrayList<>();

    /** Opens a player with the intent; its clock is not let run, the video plays in passTime. */
    private <T extends Activity> T play(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        players.add(controller);
        // setup runs create, start and resume. The idle call then runs only the tasks already due,
        // without moving the clock, so playback has not advanced yet.
        T activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void passTime(long ms) {
        // idleFor moves the main looper's clock forward and runs the tasks due on the way;
        // passTime(LENGTH_MS + 1000) carries a 10 s clip 1 s past its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playerShowsItsControllerAndClosesAtTheEndWhenSetSo() throws Exception {
        AppPrefs.getInstance().setAutoPlayVideo(true);
        // as the preview's play button does it
        VideoPlayerManager.getInstance().play(new View(preview), video, 0);
        VideoPlayActivity.start(preview, true);
        // The intent the start call handed to the preview is caught from its shadow and used to
        // build the player.
        VideoPlayActivity player = play(VideoPlayActivity.class, shadowOf(preview).getNextStartedActivity());

        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.video_play_controller_container) instanceof VideoControllerFragment);
        assertTrue(VideoPlayerManager.getInstance().isPlaying());

        // the first back only warns
        player.onBackPressed();
        assertEquals(app().getString(R.string.video_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());

        // Advancing 11 s passes the 10 s end, so playback stops, and with auto-play on the player
        // finishes.
        passTime(LENGTH_MS + 1000);
        assertFalse(VideoPlayerManager.getInstance().isPlaying());
        assertTrue(player.isFinishing());
    }

    @Test
    public void oldPlayerPlaysAndEnds() throws Exception {
        Intent intent = new Intent(app(), OldVideoPlayActivity.class).putExtra(OldVideoPlayActivity.imageEntityExtra, video);
        OldVideoPlayActivity player = play(OldVideoPlayActivity.class, intent);
        assertEquals("VID_1.mp4", text(player, R.id.title_play));
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_controller_layout).getVisibility());
        // 10000 ms is shown as minutes and seconds.
        assertEquals("0:10", text(player, R.id.video_total_time));

        // a tap on the video hides the bar and the title; another shows them
        player.findViewById(R.id.surface_layout).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.title_layout).getVisibility());
        player.findViewById(R.id.surface_layout).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.title_layout).getVisibility());

        // As in the new player, moving the clock past the clip's length ends playback and finishes
        // the screen.
        passTime(LENGTH_MS + 1000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void oldPlayerRefusesWhatItCannotPlay() throws Exception {
        // without a video the screen ends as it is created
        OldVideoPlayActivity none = Robolectric.buildActivity(OldVideoPlayActivity.class,
                new Intent(app(), OldVideoPlayActivity.class)).create().get();
        assertTrue(none.isFinishing());

        // Only a path is given, no file is written for it, and an IOException is registered for
        // that path. Opening it shows the play-error toast and finishes the player.
        ImageEntity broken = new ImageEntity();
        broken.setPath(new File(clip.getParentFile(), "broken.mp4").getPath());
        broken.setMediaType(ImageEntity.MEDIA_TYPE_VIDEO);
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken.getPath()), new java.io.IOException("not a video"));
        OldVideoPlayActivity player = play(OldVideoPlayActivity.class,
                new Intent(app(), OldVideoPlayActivity.class).putExtra(OldVideoPlayActivity.imageEntityExtra, broken));
        assertEquals(app().getString(R.string.video_play_error), ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    /** Drags on the range view from one x to another, as a finger does. */
    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Down, one move and up, 50 ms apart, on the view's vertical middle. With a single move
        // the view sees one jump from fromX to toX.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void trimWritesTheChosenRangeToANewFile() throws Exception {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        // One AVC track carrying SAMPLES is registered for the clip's path, for the trim to read
        // back.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), format, SAMPLES);

        // as the preview's "cut" menu item does it (ImageActions.cutVideo)
        VideoCutActivity.start(preview, video, 4);
        VideoCutActivity cut = openNext(preview, VideoCutActivity.class);
        VideoCutRangeView range = cut.findViewById(R.id.video_cut_range_view);
        assertTrue(range.isEnabled());
        float left = range.getPaddingLeft();
        float width = range.getFrameStripWidth();
        // The space between the paddings is the frame strip plus two equal handles, so handle is
        // half of what the strip leaves. The strip starts at left + handle.
        float handle = (range.getWidth() - range.getPaddingLeft() - range.getPaddingRight() - width) / 2;

        // start handle to 2.5 s, end handle to 6.5 s
        drag(range, left + handle / 2, left + handle + width * 0.25f);
        // Each handle is grabbed at its middle and dropped at a fraction of the strip. 25% of 10 s
        // is 2.5 s and 65% is 6.5 s, and the labels show whole seconds, "0:02" and "0:06".
        drag(range, left + handle + width + handle / 2, left + handle + width * 0.65f);
        assertEquals("0:02", text(cut, R.id.start_time));
        assertEquals("0:06", text(cut, R.id.end_time));

        // a range under a second is not possible: the end handle stops 1 s after the start
        drag(range, left + handle + width * 0.65f + handle / 2, left + handle + width * 0.26f);
        // Dragging the end to 26% would leave only 0.1 s after the 2.5 s start. The end instead
        // stops at start + 0.1 of the strip, which is 3.5 s and shows as "0:03".
        assertEquals(0.1f, range.getEnd() - range.getStart(), 0.001f);
        assertEquals("0:03", text(cut, R.id.end_time));

        // Save asks for a name, and "short" becomes short.mp4 in the DCIM Camera folder that holds
        // the clip.
        cut.findViewById(R.id.title_save).performClick();
        ((EditText) dialog().findViewById(R.id.dialog_edittext)).setText("short");
        tapInDialog(R.id.dialog_confirm);
        GalleryTestSupport.settle();

        File written = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/short.mp4");
        assertTrue(written.isFile());
        // The saved file holds exactly the track's SAMPLES bytes.
        assertArrayEquals(SAMPLES, Files.readAllBytes(written.toPath()));
        assertEquals(4, shadowOf(cut).getResultCode());
        assertTrue(cut.isFinishing());
        // When saving is done, the screen is finishing with result code 4 and the toast shows the
        // new file's path.
        assertEquals(written.getPath(), ShadowToast.getTextOfLatestToast());
    }
}
