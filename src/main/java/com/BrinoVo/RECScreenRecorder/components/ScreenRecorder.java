/*
 * Called with start(), run() configures the encoder, creates the output file and the virtual
 * display, then drains the encoder until quit() is called from another thread. The muxer is
 * started only when the encoder reports its output format, and frames that arrive before that are
 * dropped. An IOException during setup ends the thread as a RuntimeException, and the finally
 * block releases whatever was created.
 */
package com.BrinoVo.RECScreenRecorder.components;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the screen to an MPEG-4 file. A VirtualDisplay made from the MediaProjection draws into
 * the input surface of an H.264 encoder, and a MediaMuxer writes the encoder's output to dstPath.
 * The loop runs on this thread until quit(); the thread then releases all three.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder extends Thread {

    /**
     * H.264 (AVC) video.
     */
    private static final String MIME_TYPE = "video/avc";
    /**
     * A key frame every 10 seconds.
     */
    private static final int IFRAME_INTERVAL = 10;
    /**
     * In microseconds, so each dequeue waits at most 10 ms; this bounds how long the loop takes to
     * notice quit().
     */
    private static final int TIMEOUT_US = 10000;

    private final int width, height, bitrate, dpi, framerate;
    private final MediaProjection mediaProjection;
    private final String dstPath;
    /**
     * Volatile, so that a write from the caller's thread is seen by the loop on this thread.
     */
    private volatile boolean quit = false;

    public ScreenRecorder(int width, int height, int bitrate, int dpi, MediaProjection mediaProjection,
                          String dstPath, int framerate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.dpi = dpi;
        this.mediaProjection = mediaProjection;
        this.dstPath = dstPath;
        this.framerate = framerate;
    }

    public void quit() {
        quit = true;
    }

    @Override
    public void run() {
        MediaCodec encoder = null;
        VirtualDisplay display = null;
        MediaMuxer muxer = null;
        boolean muxerStarted = false;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            // Surface input means frames come from the virtual display through createInputSurface,
            // which must be called after configure and before start.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
            encoder = MediaCodec.createEncoderByType(MIME_TYPE);
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Surface surface = encoder.createInputSurface();
            encoder.start();
            // Creates or overwrites the file at dstPath; an unwritable path throws IOException
            // here, after the encoder has started.
            muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Uses the encoder's own width and height, so each display frame matches the encoded
            // picture size.
            display = mediaProjection.createVirtualDisplay("ScreenRecorder-display", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int track = -1;
            while (!quit) {
                int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
                // This comes once, before the first encoded frame, and its format is needed to add
                // the track; other negative results such as INFO_TRY_AGAIN_LATER just go round the
                // loop again.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(encoder.getOutputFormat());
                    muxer.start();
                    muxerStarted = true;
                } else if (index >= 0) {
                    // The codec config travels in the track's format, not as a sample.
                    if (muxerStarted && info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        ByteBuffer data = encoder.getOutputBuffer(index);
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                        muxer.writeSampleData(track, data, info);
                    }
                    // Every dequeued buffer is returned, even when it isn't written, or the
                    // encoder runs out of output buffers.
                    encoder.releaseOutputBuffer(index, false);
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
            if (display != null) {
                display.release();
            }
            if (muxer != null) {
                // stop() on a muxer that never started throws IllegalStateException; when it does
                // run, it finishes the MP4 file.
                if (muxerStarted) {
                    muxer.stop();
                }
                muxer.release();
            }
        }
    }
}
