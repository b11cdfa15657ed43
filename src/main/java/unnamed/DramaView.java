package unnamed;

import android.view.View;

/**
 * 短剧页面对外接口定义
 */
public interface DramaView {

    /**
     * 播放
     */
    void play();

    /**
     * 暂停
     */
    void pause();
  
    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 刷新页面
     */
    void refresh();

    /**
     * 获取当前播放到的集数
     */
    int getCurrentDramaIndex();

    /**
     * 手动设置当前播放到的集数
     */
    void setCurrentDramaIndex(int index);

    /**
     * 获取短剧页面的View
     */
    View getView();
}
