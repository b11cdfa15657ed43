// Stand-in for the drama-content SDK's factory: widgets, drama card, catalogue queries.
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public interface IDPWidgetFactory {
    IDPWidget createDraw(DPWidgetDrawParams params);

    IDPWidget createDramaDetail(DPWidgetDramaDetailParams params);

    void loadDramaCard(DPWidgetDramaCardParams params, int dramaId, Callback callback);

    void requestDrama(List<Long> ids, DramaCallback callback);

    void requestDramaByCategory(String category, int page, int count, DramaCallback callback);

    void searchDrama(String keyword, boolean isFuzzy, int page, int count, DramaCallback callback);

    interface DramaCallback {
        void onError(int code, String msg);

        void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo);
    }

    interface Callback {
        void onError(int code, String msg);

        void onSuccess(IDPElement element);
    }
}
