package unnamed;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;

/**
 * Every method has an empty default, so subclasses override only the events they need.
 */
public abstract class DramaViewCallback {

    /**
     * 拖动进度完成
     */
    public void onSeekTo() {

    }

    /**
     * 切换剧集
     *
     * @param data DramaInfo
     */
    public void onPageChange(DramaInfo data) {
    }

    /**
     * 激励弹框检查
     *
     * @param listener listener
     * @param dramaInfo dramaInfo
     */
    public void onRewardCheck(RewardListener listener, DramaInfo dramaInfo) {
    }

    /**
     * 开始播放
     *
     * @param data data
     */
    public void onVideoPlay(DramaInfo data) {
    }

    /**
     * 暂停播放
     *
     * @param data data
     */
    public void onVideoPause(DramaInfo data) {
    }

    /**
     * 继续播放
     *
     * @param data data
     */
    public void onVideoContinue(DramaInfo data) {
    }

    /**
     * 完播
     *
     * @param data data
     */
    public void onVideoCompletion(DramaInfo data) {
    }

    /**
     * 结束播放
     *
     * @param data data
     */
    public void onVideoOver(DramaInfo data) {
    }


    /**
     * 拦截执行
     *
     * @param data data
     * @return true为拦截成功
     */
    public boolean shouldBlockPlay(DramaInfo data) {
        // By default playback is never blocked.
        return false;
    }

    /**
     * Passed to onRewardCheck; onDramaRewardArrived is called when the reward condition is met.
     */
    public interface RewardListener {

        void onDramaRewardArrived();

    }

}
