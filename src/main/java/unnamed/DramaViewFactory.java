/*
 * Lazy-holder singleton that builds an ApiDramaDetailWidget from DramaViewParams and returns null
 * when the params carry no usable drama.
 */
package unnamed;

import android.content.Context;

import com.melnodex.business.dramacontent.api.view.ApiDramaDetailWidget;
import com.melnodex.business.dramacontent.common.bean.DramaInfo;

public class DramaViewFactory {

    private DramaViewFactory() {
    }

    public static DramaViewFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        static final DramaViewFactory INSTANCE = new DramaViewFactory();
    }

    public DramaView createView(Context context, DramaViewParams params) {
        if (params == null) {
            return null;
        }
        DramaInfo dramaInfo = params.dramaInfo;
        // && binds tighter than ||: null comes back when dramaInfo is null, or when its id is
        // empty and its index is below 1. Either an id or an index of 1 or more is enough.
        if (dramaInfo == null || StringUtils.isEmpty(dramaInfo.getId()) && dramaInfo.getIndex() < 1) {
            return null;
        }

        return new ApiDramaDetailWidget(context, params);
    }
}
