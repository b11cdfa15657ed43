/*
 * Fluent holder for what a drama view needs: the drama, a start position and an optional callback.
 * Each setter returns the same instance, so calls chain after newBuilder.
 */
package unnamed;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;

public class DramaViewParams {

    /**
     * 短剧基本信息
     */
    public DramaInfo dramaInfo;
    /**
     * Stays 0 unless setStartPosition is called.
     */
    public int startPosition;
    /**
     * 回调监听
     */
    public DramaViewCallback callback;

    private DramaViewParams() {
    }

    public static DramaViewParams newBuilder() {
        return new DramaViewParams();
    }

    public DramaViewParams setDramaInfo(DramaInfo dramaInfo) {
        this.dramaInfo = dramaInfo;
        return this;
    }

    public DramaViewParams setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public DramaViewParams setCallback(DramaViewCallback callback) {
        this.callback = callback;
        return this;
    }
}
