package unnamed;

/**
 * Events of DramaPlayVideoView's player: onPrepared carries the duration in ms, onInfo the ijk info code.
 */
public interface DramaPlayListener {
    void onError();

    void onPrepared(long duration);

    void onCompletion();

    void onSeekComplete();

    void onResume();

    void onPause();

    void onInfo(int what);
}
