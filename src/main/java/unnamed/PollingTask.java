/*
 * Base class for periodic HTTP polling. A java.util.Timer calls requestData every intervalSeconds;
 * the subclass builds the request and handles the reply, and failures retry after 30 seconds
 * through a Handler. The interval is loaded from preferences when the object is built and replaced
 * by setInterval, which stores it and reschedules. lastResponseTime lets tryRefresh send an extra
 * request when nothing has come back within one interval. start schedules only once, while restart
 * always reschedules.
 */
package unnamed;

import android.os.Handler;
import android.text.TextUtils;

import com.melnodex.business.ad.AdConfig;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮询任务的基类
 */
public abstract class PollingTask {
    /**
     * 默认间隔时间 5分钟
     */
    protected long intervalSeconds = 5 * 60;
    protected Timer timer;
    protected TimerTask timerTask;
    /**
     * 连续失败的次数
     */
    protected int failCount;
    /**
     * Starts at 0, so the first start polls at once. After setInterval it equals the new interval,
     * so rescheduling doesn't fire again right after the reply that changed it.
     */
    protected long initialDelaySeconds = 0;
    protected boolean started = false;
    protected long lastResponseTime = System.currentTimeMillis();
    protected long lastRequestTime;
    /**
     * new Handler() binds to the looper of the thread that builds the task, so the task must be
     * built on a thread that has one, such as the main thread.
     */
    protected Handler handler = new Handler();

    protected PollingTask() {
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // getPreferenceKey is called from the constructor, before subclass fields exist, so an
        // override must not depend on them.
        intervalSeconds = SpUtils.getLong(getPreferenceKey(), intervalSeconds);
        onInit();
    }

    protected void onInit() {
    }

    /**
     * 开始轮询，启动后会在每个间隔执行发送请求。成功失败都会在一个间隔后再执行下一个
     * 请求
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        scheduleTimer();
    }

    public void tryRefresh() {
        // For example, with a 300 s interval and the last response 310 s ago, this requests now
        // and resets the clock; at 200 s ago it does nothing.
        if (System.currentTimeMillis() - lastResponseTime >= intervalSeconds * 1000) {
            lastResponseTime = System.currentTimeMillis();
            failCount = 0;
            requestData();
        }
    }


    /**
     * 返回缓存更新间隔的key
     */
    protected abstract String getPreferenceKey();

    /**
     * 设置缓存更新间隔
     */
    public void setInterval(long seconds) {
        // 300 seconds is the minimum: 120 is ignored, while 600 is stored, becomes the next delay
        // and restarts the timer.
        if (seconds < 5 * 60 || seconds == intervalSeconds) {
            return;
        }
        intervalSeconds = seconds;
        initialDelaySeconds = seconds;
        SpUtils.putLong(getPreferenceKey(), seconds);
        restart();
    }

    /**
     * 计划定时任务.
     */
    private void scheduleTimer() {
        // A single Timer is reused; cancelTimer and scheduleTimer replace only the TimerTask.
        if (timer == null) {
            timer = new Timer();
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each scheduled tick resets failCount, so the retry limit applies per tick.
                failCount = 0;
                requestData();
            }
        };
        timer.schedule(timerTask, initialDelaySeconds * 1000, intervalSeconds * 1000);
    }

    /**
     * 取消定时
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * 发送队列请求
     */
    private void requestData() {
        lastRequestTime = System.currentTimeMillis();
        AdConfig.instance.refresh();
        RequestParams request = buildRequest();
        HttpClient.send(request, new RequestCallback() {

            @Override
            public void onSuccess(final String response) {
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // An empty response skips handleResponse but still counts as handled:
                            // onResponseHandled runs and lastResponseTime moves forward.
                            if (!TextUtils.isEmpty(response)) {
                                handleResponse(response);
                                failCount = 0;
                            }
                            // 分发接口返回数据
                            onResponseHandled(response);

                            lastResponseTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            handleError(e.getMessage());
                        }
                    }
                });
            }

            // Retries on the first three consecutive failures (failCount 0, 1, 2), then stops
            // until the next tick or tryRefresh resets the count. lastResponseTime also moves on
            // failure, so tryRefresh waits a full interval after one.
            private void handleError(String msg) {
                if (failCount < 3) {
                    retryLater();
                }
                failCount++;
                lastResponseTime = System.currentTimeMillis();
            }

            @Override
            public void onFailure(String strMsg) {
                handleError(strMsg);
            }
        });
    }

    protected abstract RequestParams buildRequest();

    /**
     * 处理请求到的数据
     */
    protected abstract void handleResponse(String response);

    /**
     * 在对返回数据进行分发时进行的动作，仅仅当数据返回的时候执行
     */
    protected void onResponseHandled(String response) {
    }

    /**
     * 稍后重试
     */
    private void retryLater() {
        // The retry keeps failCount as it is, so chained retries count toward the same limit of
        // three.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        }, 30 * 1000);
    }

    /**
     * 重启轮询器
     */
    public synchronized void restart() {
        // Cancels the current task and schedules a new one on the same Timer, using the current
        // interval and initial delay.
        started = true;
        cancelTimer();
        scheduleTimer();
    }

}
