// Stand-in for ijkplayer's player: "plays" a data source without decoding (position follows the clock, callbacks on the main thread).
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * Nothing is drawn to the surface or display and no sound plays; unlike ijkplayer, no buffering
 * start or end info event is ever sent.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, STARTED = 4, PAUSED = 5, COMPLETED = 6, ERROR = -1, END = -2;
    private static final List<String> SCHEMES = Arrays.asList("http", "https", "file", "content", "android.resource", "rtmp", "rtsp");
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private int state = IDLE;
    private Uri source;
    private long duration, position, startedAt;
    private boolean rendered;
    private float volume = 1f;
    private Surface surface;
    private SurfaceHolder display;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnSeekCompleteListener onSeekComplete;

    @Override
    public void setDataSource(String path) throws IOException {
        setDataSource(null, path == null ? null : Uri.parse(path));
    }

    @Override
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (state != IDLE) throw new IllegalStateException("setDataSource in state " + state);
        source = uri;
        state = INITIALIZED;
    }

    /** Prepared with a duration derived from the source; an empty, unknown-scheme or missing-file source fails with onError. */
    @Override
    public void prepareAsync() {
        if (state != INITIALIZED) throw new IllegalStateException("prepareAsync in state " + state);
        state = PREPARING;
        main.post(() -> {
            if (state != PREPARING) return;
            String s = source == null ? "" : source.toString();
            String scheme = source == null ? null : source.getScheme();
            // For http, https, rtmp and the other non-file schemes the path is null, so the stream
            // is never opened and prepare succeeds; ijkplayer opens the stream and reports an
            // error if it cannot be read.
            String path = scheme == null ? s : "file".equals(scheme) ? source.getPath() : null;
            boolean ok = !s.trim().isEmpty() && (scheme == null ? s.startsWith("/") : SCHEMES.contains(scheme.toLowerCase()))
                    && (path == null || new File(path).isFile());
            if (!ok) {
                fail(MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                return;
            }
            // The hash gives a duration from 30000 up to 119999 ms, where ijkplayer reads the real
            // length from the media.
            duration = 30_000L + (s.hashCode() & 0x7fffffffL) % 90_000L;
            position = 0;
            state = PREPARED;
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
    }

    private void fail(int what, int extra) {
        main.removeCallbacks(completion);
        state = ERROR;
        if (onError == null || !onError.onError(this, what, extra)) {
            if (onCompletion != null) onCompletion.onCompletion(this);
        }
    }

    @Override
    public void start() {
        if (state != PREPARED && state != PAUSED && state != COMPLETED && state != STARTED) return;
        if (state == STARTED) return;
        if (state == COMPLETED) position = 0;
        state = STARTED;
        startedAt = SystemClock.uptimeMillis();
        main.postDelayed(completion, duration - position);
        if (!rendered) {
            rendered = true;
            main.post(() -> {
                if (state == STARTED && onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }
    }

    @Override
    public void pause() {
        if (state != STARTED) return;
        position = getCurrentPosition();
        main.removeCallbacks(completion);
        state = PAUSED;
    }

    @Override
    public void stop() {
        main.removeCallbacks(completion);
        if (state >= PREPARED) state = INITIALIZED;
        rendered = false;
    }

    private void complete() {
        if (state != STARTED) return;
        position = duration;
        state = COMPLETED;
        if (onCompletion != null) onCompletion.onCompletion(this);
    }

    @Override
    public void seekTo(long msec) {
        if (state < PREPARED) return;
        long to = Math.max(0, Math.min(msec, duration));
        boolean playing = state == STARTED;
        main.removeCallbacks(completion);
        position = to;
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            main.postDelayed(completion, duration - position);
        } else if (state == COMPLETED) {
            state = PAUSED;
        }
        main.post(() -> {
            if (state < PREPARED) return;
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
            if (onInfo != null && state == STARTED) onInfo.onInfo(this, MEDIA_INFO_VIDEO_SEEK_RENDERING_START, 0);
        });
    }

    @Override
    public long getCurrentPosition() {
        if (state == STARTED) return Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
        return state >= PREPARED ? position : 0;
    }

    @Override
    public long getDuration() {
        return state >= PREPARED ? duration : 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STARTED;
    }

    @Override
    public void reset() {
        main.removeCallbacksAndMessages(null);
        state = IDLE;
        source = null;
        duration = position = 0;
        rendered = false;
    }

    @Override
    public void release() {
        reset();
        state = END;
        surface = null;
        display = null;
        onPrepared = null;
        onCompletion = null;
        onError = null;
        onInfo = null;
        onSeekComplete = null;
    }

    @Override public void setSurface(Surface s) { surface = s; }
    @Override public void setDisplay(SurfaceHolder holder) { display = holder; }
    /**
     * Only one clamped level is kept and it is never applied, while ijkplayer sets the left and
     * right volumes separately.
     */
    @Override public void setVolume(float left, float right) { volume = Math.max(0f, Math.min(1f, Math.max(left, right))); }
    @Override public void setOnPreparedListener(OnPreparedListener l) { onPrepared = l; }
    @Override public void setOnCompletionListener(OnCompletionListener l) { onCompletion = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { onError = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { onInfo = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { onSeekComplete = l; }
}
