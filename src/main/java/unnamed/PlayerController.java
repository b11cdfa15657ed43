package unnamed;

public interface PlayerController {

    /**
     * Methods give playback control by episode and position.
     */
    void start();//开始播放

    /**
     * Switches playback to the given episode number.
     */
    void seekToEpisode(int num);

    void seekTo(long pos);//跳转到特定位置

    void pauseHandle(); //暂停处理

    void stop(); //停止播放

    void resume();//恢复播放

    void release();
}
