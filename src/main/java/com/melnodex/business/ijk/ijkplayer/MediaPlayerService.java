/*
 * Holds one IMediaPlayer in a static field so that any code in the process can set or fetch the
 * same player instance. It also offers an intent helper to start this service. Binding is not
 * supported, because onBind returns null.
 */
package com.melnodex.business.ijk.ijkplayer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class MediaPlayerService extends Service {
    /**
     * The static field outlives any single screen; it is cleared only when setMediaPlayer is
     * called with null.
     */
    private static IMediaPlayer mediaPlayer;

    public MediaPlayerService() {
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaPlayerService.class);
    }

    public static void startPlayerService(Context context) {
        Intent intent = createIntent(context);
        context.startService(intent);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;

    }

    public static void setMediaPlayer(IMediaPlayer player) {
        mediaPlayer = player;
    }

    public static IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }
}
