/*
 * Defines the contract for a video rendering view: the player pushes video size, sample aspect
 * ratio, rotation and the aspect mode into it. Listeners registered as RenderCallback learn when a
 * surface is created or changed, and are handed a SurfaceHolder that can bind an IMediaPlayer to
 * that surface.
 */
package com.melnodex.business.ijk.ijkplayer;

import android.view.View;

import androidx.annotation.NonNull;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface RenderView {
    View getView();

    boolean isReady();

    void setVideoSize(int width, int height);

    void setVideoSampleAspectRatio(int width, int height);

    void setVideoRotation(int degree);

    void setAspectRatio(int aspectRatio);

    void addRenderCallback(@NonNull RenderCallback callback);

    void removeRenderCallback(@NonNull RenderCallback callback);

    /**
     * Pairs a surface with the RenderView that owns it, so a callback can attach the player
     * through bindMediaPlayer.
     */
    interface SurfaceHolder {
        @NonNull
        RenderView getRenderView();

        void bindMediaPlayer(IMediaPlayer mp);
    }


    interface RenderCallback {


        void onSurfaceChanged(@NonNull SurfaceHolder holder, int width, int height);

        void onSurfaceChangedWithFormat(@NonNull SurfaceHolder holder, int format, int width, int height);

        void onSurfaceCreated(@NonNull SurfaceHolder holder);

    }
}
