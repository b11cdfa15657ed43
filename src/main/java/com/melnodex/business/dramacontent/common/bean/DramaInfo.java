/*
 * Serializable model of one drama and the viewer's state for it: catalogue fields, counters,
 * per-episode likes and per-episode like counts. Some getters derive their result rather than
 * returning the field: status is reported only for the FROM_CSJ source, the lock start falls back
 * to DramaConfigManager when unset, and like lookups treat a missing set or map as empty.
 * updateInfoByObserver copies the mutable user state from another instance into this one.
 */
package com.melnodex.business.dramacontent.common.bean;

import com.melnodex.business.dramacontent.common.manager.DramaConfigManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DramaInfo implements Serializable {

    private String sourceFrom;      // "wxs"、"csj" = 穿山甲
    private String id;              // 影视ID
    private String title;           // 剧名
    private String coverImage;      // 封面图
    /**
     * Holds STATUS_DRAMA_FINISHED or STATUS_DRAMA_UNFINISHED, and getStatus reads it back only for
     * FROM_CSJ items.
     */
    private int status = STATUS_DRAMA_FINISHED;    // 完成状态  0：完结，1：未完结
    private int total;              // 总集数
    private int index = 1;              //当前集数
    private String type;            // 类型
    private String desc;            // 简介
    /**
     * Drama-wide like total, kept apart from likeNumberMap; the per-episode like helpers never
     * change it.
     */
    private long likeNum;
    private long collectNum;
    private long watchNum;
    private boolean collect;        // 是否收藏
    private int lockStartIndex;     // 锁定开始的集数 ,比如：5，表示从第五集开始锁定
    private int rank = 1;
    private Set<Integer> likeList;      //点赞的列表，值是：集数
    private HashMap<Integer, Long> likeNumberMap;   //每集点赞数
    private long videoDuration;     // 视频时长
    private String videoUrl;         //当前剧集的播放链接
    /**
     * Holds SDK_DRAMA_RES_NULL or SDK_DRAMA_RES_EXIT, and defaults to no resource.
     */
    private int thirdSdkResStatusUseInStreamList = SDK_DRAMA_RES_NULL;       //第三方SDK资源状态，是否有资源 - 只给列表页使用的
    public static final int SDK_DRAMA_RES_NULL = 0;   //没有资源
    public static final int SDK_DRAMA_RES_EXIT = 1;   //有资源
    //记录最后一集播放的链接
    private String lastPlayEpisodeUrl;

    private List<DramaInfo> dramaInfoList;

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    /**
     * Any other source, including a null one, reports finished whatever status was stored.
     */
    public int getStatus() {
        if (FROM_CSJ.equals(sourceFrom)) {
            return status;
        }
        return STATUS_DRAMA_FINISHED;               //目前只有穿山甲的有完结状态
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    public long getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(long collectNum) {
        this.collectNum = collectNum;
    }

    public long getWatchNum() {
        return watchNum;
    }

    public void setWatchNum(long watchNum) {
        this.watchNum = watchNum;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    /**
     * Zero or negative both count as unset, and updateInfoByObserver copies the raw field, so a
     * copied 0 keeps following whatever the config holds at each call. Example: 5 returns 5.
     */
    public int getLockStartIndex() {
        // 未设置时使用配置中的锁定集数
        return lockStartIndex <= 0 ? DramaConfigManager.getInstance().getLockStartNumConfig() : lockStartIndex;
    }

    public void setLockStartIndex(int lockStartIndex) {
        this.lockStartIndex = lockStartIndex;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }


    public Set<Integer> getLikeList() {
        return likeList;
    }

    public void setLikeList(Set<Integer> likeList) {
        this.likeList = likeList;
    }

    public HashMap<Integer, Long> getLikeNumberMap() {
        return likeNumberMap;
    }

    public void setLikeNumberMap(HashMap<Integer, Long> likeNumberMap) {
        this.likeNumberMap = likeNumberMap;
    }

    /**
     * A null set, as before any setLike call, counts as not liked.
     */
    public boolean isLike(int episodeIndex) {
        if (likeList == null) {
            return false;
        }
        return likeList.contains(episodeIndex);
    }

    public String getLastPlayEpisodeUrl() {
        return lastPlayEpisodeUrl;
    }

    public void setLastPlayEpisodeUrl(String lastPlayEpisodeUrl) {
        this.lastPlayEpisodeUrl = lastPlayEpisodeUrl;
    }

    /**
     * The set is created on first use; removing an episode that was never liked changes nothing.
     */
    public void setLike(int episodeIndex, boolean isLike) {
        if (likeList == null) {
            likeList = new HashSet<>();
        }
        if (isLike) {
            likeList.add(episodeIndex);
        } else {
            likeList.remove(episodeIndex);
        }
    }

    /**
     * Per-episode count, separate from the drama-wide getLikeNum(): returns 0 when the map is null
     * or has no entry for that episode.
     */
    public Long getLikeNum(int episodeIndex) {
        if (likeNumberMap != null && likeNumberMap.containsKey(episodeIndex)) {
            return likeNumberMap.get(episodeIndex);
        }
        return 0L;
    }

    public void setLikeNum(int episodeIndex, long likeNum) {
        if (likeNumberMap == null) {
            likeNumberMap = new HashMap<>();
        }
        likeNumberMap.put(episodeIndex, likeNum);
    }

    /**
     * Only the counter changes; the collect flag is set separately through setCollect.
     */
    public void collectNumAddOne() {
        collectNum++;
    }

    /**
     * No lower bound: from 0 this gives -1.
     */
    public void collectNumReduceOne() {
        collectNum--;
    }

    public void likeNumAddOne(int episodeIndex) {
        long num = getLikeNum(episodeIndex) + 1;
        setLikeNum(episodeIndex, num);
    }

    /**
     * Starts from 0 when no entry exists, so an episode without an entry ends at -1; the
     * drama-wide likeNum is untouched.
     */
    public void likeNumReduceOne(int episodeIndex) {
        long num = getLikeNum(episodeIndex) - 1;
        setLikeNum(episodeIndex, num);
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(long videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    //是否有三方资源，如果有返回1，如果没有返回0
    public int getThirdSdkResStatusUseInStreamList() {
        return thirdSdkResStatusUseInStreamList;
    }

    public void setThirdSdkResStatusUseInStreamList(int thirdSdkResStatusUseInStreamList) {
        this.thirdSdkResStatusUseInStreamList = thirdSdkResStatusUseInStreamList;
    }

    public List<DramaInfo> getDramaInfoList() {
        return dramaInfoList;
    }

    public void setDramaInfoList(List<DramaInfo> dramaInfoList) {
        this.dramaInfoList = dramaInfoList;
    }

    @Override
    public String toString() {
        return "id = " + id + ",title = " + title + ",index = " + index + ",videoDuration = " + videoDuration;
    }

    //根据可观察者更新
    public void updateInfoByObserver(DramaInfo dramaInfo) {

        if (dramaInfo == null) {
            return;
        }
        index = dramaInfo.index;
        lockStartIndex = dramaInfo.lockStartIndex;
        watchNum = dramaInfo.watchNum;
        collect = dramaInfo.isCollect();
        collectNum = dramaInfo.collectNum;
        likeNum = dramaInfo.likeNum;
        // The map and set are assigned by reference, so when the source's are non-null both
        // instances share them, and a later setLike or setLikeNum on either one changes the other.
        // id, title, status, total, duration and the video URL are not copied.
        likeNumberMap = dramaInfo.likeNumberMap;
        likeList = dramaInfo.likeList;
        lastPlayEpisodeUrl = dramaInfo.lastPlayEpisodeUrl;

    }




    //"wxs"、"csj" = 穿山甲
    public static final String FROM_WXS = "wxs";
    /**
     * getStatus compares sourceFrom with FROM_CSJ using equals, so the match is exact and
     * case-sensitive.
     */
    public static final String FROM_CSJ = "csj";

    //完成状态 : 0：完结，1：未完结
    public static final int STATUS_DRAMA_FINISHED = 0;
    public static final int STATUS_DRAMA_UNFINISHED = 1;

}
