/*
 * Runs a cut on a new thread. trim adds the source's audio and video tracks to a muxer, seeks to
 * the key frame before the start, and copies samples until each track passes the end, shifting
 * their times so the new file starts at zero. The static exporting flag is raised when start is
 * called and lowered when the thread finishes. The per-instance cancelled flag is polled by the
 * copy loop and checked again before every callback. On success the file goes to the media
 * scanner; on failure or cancel it is deleted.
 */
package com.prisario.gallery.module.video.cut;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lb.library.ApplicationHolder;
import com.prisario.gallery.entity.ImageEntity;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes the part of a video between two positions to a new MP4 file, copying the compressed
 * video and audio samples without decoding them (MediaExtractor into MediaMuxer). The cut starts
 * at the last key frame at or before the start position, since a video can only begin on one.
 * One export runs at a time, on its own thread; the listener hears on the main thread.
 */
public class VideoExporter {

    /**
     * Smallest sample buffer, 1 MiB. trim grows it to the largest KEY_MAX_INPUT_SIZE among the
     * copied tracks.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;

    /**
     * Static and volatile so that any thread can read whether an export is running in the process.
     */
    private static volatile boolean exporting;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written by cancel on the caller's thread and read by the export thread and by main-thread
     * callbacks, so it is volatile. It is never reset, so once cancelled this instance reports
     * nothing more.
     */
    private volatile boolean cancelled;

    /** Whether an export is running in this process. */
    public static boolean isExporting() {
        return exporting;
    }

    /**
     * Starts writing entity's video from startMs to endMs into dest. The listener gets progress
     * from 0 to 1 and then the path written, or null on failure. Nothing is reported after
     * {@link #cancel()}.
     */
    public void start(final ImageEntity entity, final String dest, final long startMs, final long endMs, final ExportListener listener) {
        exporting = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    // Positions come in milliseconds and trim works in microseconds: 1,500 ms
                    // becomes 1,500,000 µs.
                    if (trim(entity.getPath(), dest, startMs * 1000, endMs * 1000, listener)) {
                        result = dest;
                    }
                } catch (Exception e) {
                    // An exception leaves result null, so the file is deleted in the branch below.
                    e.printStackTrace();
                }
                // A cancel seen here deletes the file even when trim finished.
                if (result == null || cancelled) {
                    new File(dest).delete();
                    result = null;
                } else {
                    // Lets the media store and the gallery see the new file.
                    MediaScannerConnection.scanFile(ApplicationHolder.getInstance().getApplication(), new String[]{dest}, new String[]{"video/mp4"}, null);
                }
                // Lowered before the result is posted, so a listener reacting to the result sees
                // no export running.
                exporting = false;
                if (!cancelled) {
                    final String path = result;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the main thread, because cancel may come between
                            // posting and running.
                            if (!cancelled) {
                                listener.onExportFinished(path);
                            }
                        }
                    });
                }
            }
        }, "VideoExporter");
        thread.start();
    }

    /** Stops the export; a partly written file is deleted. */
    public void cancel() {
        cancelled = true;
    }

    /** Copies the samples in [startUs, endUs]; false when cancelled or there is nothing to copy. */
    private boolean trim(String src, String dest, long startUs, long endUs, final ExportListener listener) throws Exception {
        File destFile = new File(dest);
        File parent = destFile.getParentFile();
        // Creates missing folders so the muxer can open the destination.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dest, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int trackCount = extractor.getTrackCount();
            // Maps each extractor track index to a muxer track index. -1 marks tracks left
            // unselected, which the extractor never returns samples for.
            int[] muxerTracks = new int[trackCount];
            int bufferSize = DEFAULT_BUFFER_SIZE;
            boolean hasTrack = false;
            for (int i = 0; i < trackCount; i++) {
                muxerTracks[i] = -1;
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Only audio and video tracks are copied; every other track is skipped.
                if (mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    continue;
                }
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                hasTrack = true;
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
            // With no audio or video track there is nothing to write. The finally block releases
            // both objects, and the caller deletes the file.
            if (!hasTrack) {
                return false;
            }
            // The muxer accepts the orientation hint only before start, so the rotation is read
            // first.
            muxer.setOrientationHint(readRotation(src));
            muxer.start();
            muxerStarted = true;

            // Lands on the latest key frame at or before startUs so the file can begin decoding,
            // which means the cut may start a little earlier than asked.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Times in the new file count from the first sample copied.
            long baseUs = -1;
            float lastReported = 0f;
            while (!cancelled) {
                // A negative index means every selected track has run out or been unselected.
                int track = extractor.getSampleTrackIndex();
                if (track < 0) {
                    break;
                }
                long sampleTime = extractor.getSampleTime();
                if (sampleTime > endUs) {
                    // This track is done; the others may still have samples up to the end.
                    extractor.unselectTrack(track);
                    continue;
                }
                // The first sample read after the seek sets the time base.
                if (baseUs < 0) {
                    baseUs = sampleTime;
                }
                // A sample from another track that lies before the base would get a negative time,
                // so it is not written, only advanced past.
                if (sampleTime >= baseUs) {
                    info.offset = 0;
                    info.size = extractor.readSampleData(buffer, 0);
                    if (info.size < 0) {
                        break;
                    }
                    info.presentationTimeUs = sampleTime - baseUs;
                    // Only the key-frame flag is carried over from the extractor's sample flags.
                    info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    muxer.writeSampleData(muxerTracks[track], buffer, info);
                }
                extractor.advance();

                // Guards the division. Example: base 2,000,000 µs, end 12,000,000 µs and a sample
                // at 7,000,000 µs give 0.5.
                if (endUs > baseUs) {
                    final float progress = Math.min(1f, (float) (sampleTime - baseUs) / (endUs - baseUs));
                    // Reports each further percent once.
                    if (progress - lastReported >= 0.01f) {
                        lastReported = progress;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    listener.onExportProgress(progress);
                                }
                            }
                        });
                    }
                }
            }
            // Finishing the file here lets a failure to write it reach the caller.
            muxerStarted = false;
            // muxerStarted was cleared first, so the finally block does not stop the muxer again,
            // whether or not this stop throws.
            muxer.stop();
            // True only when at least one sample was copied and no cancel came.
            return !cancelled && baseUs >= 0;
        } finally {
            extractor.release();
            if (muxer != null) {
                try {
                    // Reached only when a step after start threw. Errors here are logged, so the
                    // first exception still reaches the caller.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                muxer.release();
            }
        }
    }

    /** The rotation the video is shown with, in degrees. */
    private static int readRotation(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // A missing rotation tag counts as 0 degrees. A value that fails to parse also gives
            // 0, through the catch below.
            return TextUtils.isEmpty(rotation) ? 0 : Integer.parseInt(rotation);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
