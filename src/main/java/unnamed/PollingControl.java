/*
 * Static entry points that forward start, refresh-if-stale and restart to the single
 * ConfigPollingTask.
 */
package unnamed;

/**
 * 轮询管理类, 用于管理轮询的开始和重启. 仅对外调用
 */
public class PollingControl {

    /**
     * 开始轮询
     */
    public static void startPolling(){
        ConfigPollingTask.getInstance().start();
    }

    /**
     * 尝试刷新(当轮询超过限制, 刷新配置)
     */
    public static void refreshPolling(){
        ConfigPollingTask.getInstance().tryRefresh();
    }
    /**
     * 重启轮询
     */
    public static void  restartPolling(){
        ConfigPollingTask.getInstance().restart();

    }

}
