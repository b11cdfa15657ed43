/*
 * Reports one drama-watch event to the server: reportWatch gathers fields from the drama and the
 * watch record into a string map and posts it to ApiUrls.dramaOperateLogUrl, and getPlayType
 * supplies the account's play-type code from the VIP and free-time state at the moment of the
 * call.
 */
package com.melnodex.business.dramacontent.common.log;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.main.manager.FreeTimeManager;

import java.util.HashMap;

import unnamed.ApiUrls;
import unnamed.AccountManager;
import unnamed.AppGlobals;
import unnamed.HttpClient;
import unnamed.RequestCallback;

public class DramaWatchLogger {
    public static void reportWatch(DramaInfo drama, DramaLogWatchBean watchBean) {
        // Missing drama or watch data sends nothing at all rather than a partial log.
        if (drama == null || watchBean == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("dramaid", drama.getId());//剧的id
        params.put("dramaname", drama.getTitle());//剧的名字
        params.put("episode", watchBean.getEpisode()); // 第几集
        params.put("duration", watchBean.getVideoDuration() + ""); // 视频总时长
        params.put("operate", watchBean.getOperate()); // 播放操作
        params.put("unlocked", watchBean.getUnlocked()); // 是否解锁
        params.put("bigsource", watchBean.getBigSource());//大来源
        params.put("smallsource", watchBean.getSmallSource());//小来源

        params.put("starttime", watchBean.getStartTime());//视频开始播放时间
        params.put("endtime", watchBean.getEndTime()); // 视频暂停时间
        // A zero or negative watch duration is stored as a null value, not "0"; HashMap accepts
        // null values.
        params.put("viewduration", watchBean.getWatchDuration() <= 0 ? null : watchBean.getWatchDuration() + ""); //本次观看时长，无时长时不传

        params.put("playtype", getPlayType());
        // Only an exact "csj" source gives "1"; any other source, including null, gives "2".
        params.put("dramasource", "csj".equals(drama.getSourceFrom()) ? "1" : "2");
        // Neither callback does anything, so the caller gets no success or failure result from the
        // post.
        HttpClient.post(ApiUrls.dramaOperateLogUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    public static String getPlayType() {
        // VIP is checked first, so a VIP user gets "2" even while free time is running; "0" needs
        // a non-VIP user with free time running, and "1" covers the rest.
        if (AccountManager.getInstance(AppGlobals.getContext()).isVip()) {
            return "2";
        } else if (FreeTimeManager.Companion.getInstance().isRunning()) {
            return "0";
        } else {
            return "1";
        }
    }
}
