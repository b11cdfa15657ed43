/*
 * Plays one uri through an IjkMediaPlayer inside a frame layout that holds a full-size
 * SurfaceView. setVideoURI opens a fresh player at once and prepares it asynchronously, and the
 * surface callbacks attach or detach the display whenever the surface exists, so either can come
 * first. currentState tracks how far the player has got. targetState and seekWhenPrepared record
 * start and seekTo requests made too early, and the prepared listener replays them. Each opened
 * player is also handed to MediaPlayerService, and releasePlayer stops that service only while it
 * still holds this wrapper's player.
 */
package com.melnodex.business.ijk.ijkplayer;

import android.content.Context;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an ijk player: opens the uri at once (the surface is bound when it exists), keeps the
 * current and target state so start / seekTo given before prepare take effect once prepared. The open player is
 * the started MediaPlayerService's, reached through its getter until it is released.
 */
public class IjkMediaPlayerWrapper extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * isInPlaybackState counts PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as ready for calls
     * on the player, and no other state.
     */
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PLAYING = 3, STATE_PAUSED = 4, STATE_PLAYBACK_COMPLETED = 5;

    /** Player implementation asked for; the ijk player is the one bundled, so every type opens it. */
    private final int playerType;
    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private Uri uri;
    /**
     * targetState is the state the caller last asked for through start or pause. seekWhenPrepared
     * is a pending position in ms, where 0 means none, so a seekTo(0) made before prepare leaves
     * nothing to replay.
     */
    private int currentState = STATE_IDLE, targetState = STATE_IDLE, seekWhenPrepared;
    /**
     * Kept so that a volume set before any player exists is applied when openVideo creates one.
     */
    private float leftVolume = 1f, rightVolume = 1f;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    public IjkMediaPlayerWrapper(Context context, int playerType) {
        super(context);
        this.playerType = playerType;
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) { onPreparedListener = l; }
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) { onCompletionListener = l; }
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) { onErrorListener = l; }
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) { onInfoListener = l; }
    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener l) { onSeekCompleteListener = l; }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new uri drops any seek left from the previous one. targetState is kept, so a start
        // that was asked for earlier still applies.
        seekWhenPrepared = 0;
        openVideo();
    }

    private void openVideo() {
        if (uri == null) return;
        // Discards the previous player but passes false, so a pending start carries over to the
        // new player.
        releasePlayer(false);
        IjkMediaPlayer player = new IjkMediaPlayer();
        mediaPlayer = player;
        // The service is started and then given the player; releasePlayer later checks that the
        // service still holds this one.
        MediaPlayerService.startPlayerService(getContext());
        MediaPlayerService.setMediaPlayer(player);
        player.setOnPreparedListener(mp -> {
            currentState = STATE_PREPARED;
            // Replays a seek asked for before prepare; seekTo now reaches the player because the
            // state is already PREPARED.
            if (seekWhenPrepared != 0) seekTo(seekWhenPrepared);
            if (targetState == STATE_PLAYING) start();
            if (onPreparedListener != null) onPreparedListener.onPrepared(mp);
        });
        player.setOnCompletionListener(mp -> {
            // A completion does not overwrite an error. Otherwise both states become COMPLETED, so
            // an earlier start request no longer stands.
            if (currentState != STATE_ERROR) currentState = targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) onCompletionListener.onCompletion(mp);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            currentState = targetState = STATE_ERROR;
            // Reports the error as handled only when an outer listener exists and returns true.
            return onErrorListener != null && onErrorListener.onError(mp, what, extra);
        });
        player.setOnInfoListener((mp, what, extra) -> onInfoListener != null && onInfoListener.onInfo(mp, what, extra));
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete(mp);
        });
        try {
            player.setDataSource(getContext(), uri);
            // With no surface yet, surfaceCreated sets the display later.
            if (surfaceHolder != null) player.setDisplay(surfaceHolder);
            player.setVolume(leftVolume, rightVolume);
            player.prepareAsync();
            currentState = STATE_PREPARING;
        } catch (Exception e) {
            // A failure in any call above sets both states to ERROR and reports
            // MEDIA_ERROR_UNKNOWN with extra 0 to the outer listener.
            currentState = targetState = STATE_ERROR;
            if (onErrorListener != null) onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        // The request is recorded even when the player is not ready, so the prepared listener can
        // start playback later.
        targetState = STATE_PLAYING;
    }

    public void pause() {
        // Only a player that is playing gets paused, but targetState becomes PAUSED in every case,
        // which cancels a pending start.
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            // Before prepare the position is only stored, and a later call overwrites it.
            seekWhenPrepared = msec;
        }
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (mediaPlayer != null) mediaPlayer.setVolume(left, right);
    }

    public void release() {
        releasePlayer(true);
    }

    private void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer == null) return;
        // The service is stopped only while it still holds this player, so a player set on the
        // service since then is left alone.
        if (MediaPlayerService.getMediaPlayer() == mediaPlayer) {
            MediaPlayerService.setMediaPlayer(null);
            getContext().stopService(MediaPlayerService.createIntent(getContext()));
        }
        mediaPlayer.reset();
        mediaPlayer.release();
        mediaPlayer = null;
        currentState = STATE_IDLE;
        // release() clears the target as well, while openVideo keeps it so that a requested start
        // survives reopening.
        if (clearTargetState) targetState = STATE_IDLE;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public long getVideoDuration() {
        // Returns 0 until the player is prepared, and also after an error or a release.
        return isInPlaybackState() ? mediaPlayer.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // Attaches the new surface to a player that was opened before the surface existed.
        if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        // Detaches the display so the player is not left drawing to a destroyed surface.
        if (mediaPlayer != null) mediaPlayer.setDisplay(null);
    }
}
