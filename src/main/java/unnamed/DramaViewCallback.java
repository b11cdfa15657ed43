package unnamed;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;

/**
 * Every method has an empty default, so subclasses override only the events they need.
 */
public abstract class DramaViewCallback {

    /**
     * 短剧详情
     */
    public void onEnter() {

    }

    /**
     * 开始播放
     *
     * @param data DramaInfo
     */
    public void onEpisodeStart(DramaInfo data) {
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
     * 选集
     *
     * @param data data
     */
    public void onEpisodeSelected(DramaInfo data) {
    }

    /**
     * 追剧状态变更
     *
     * @param data data
     */
    public void onCollectChanged(DramaInfo data) {
    }

    /**
     * 开播
     *
     * @param data data
     */
    public void onPlayStarted(DramaInfo data) {
    }

    /**
     * 完播
     *
     * @param data data
     */
    public void onPlayFinished(DramaInfo data) {
    }

    /**
     * 暂停播放
     *
     * @param data data
     */
    public void onPlayPaused(DramaInfo data) {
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
