/*
 * Reports a drama's play, collect and like actions for a logged-in user. Each method first posts
 * an AccountEvent on the app event bus with a platform code chosen for the action. It then sends a
 * GET with the drama id, source and action-specific fields. Responses and failures are both
 * dropped, so callers never learn whether a report arrived.
 */
package unnamed;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;

import java.util.HashMap;
import java.util.Map;

public class DramaEventReporter {
    
    /**
     * Nothing is posted or sent unless isLoggedIn() is true.
     */
    public static void reportPlayEvent(DramaInfo info) {
        if (!ParamProvider.isLoggedIn()) {
            return;
        }
        
        AccountEvent event = new AccountEvent();
        event.setPlatform(19);
        EventBus.getInstance().post(event);
        
        Map<String, String> params = new HashMap<>();
        // The episode comes from the index stored on the DramaInfo, unlike reportLikeEvent, which
        // takes it as an argument.
        params.put("drama_id", info.getId());
        params.put("episode", String.valueOf(info.getIndex()));
        params.put("source", info.getSourceFrom());
        
        HttpClient.get(ApiUrls.markWatchLogUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {}
            
            @Override
            public void onFailure(String error) {}
        });
    }
    
    public static void reportCollectEvent(DramaInfo info) {
        if (!ParamProvider.isLoggedIn()) {
            return;
        }
        
        AccountEvent event = new AccountEvent();
        // Reads the collect state already on info, giving 15 when collected and 16 when not, so
        // the flag must be updated before this call.
        event.setPlatform(info.isCollect() ? 15 : 16);
        EventBus.getInstance().post(event);
        
        Map<String, String> params = new HashMap<>();
        params.put("drama_id", info.getId());
        params.put("collected", info.isCollect() ? "1" : "0");
        params.put("source", info.getSourceFrom());
        
        HttpClient.get(ApiUrls.collectionUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {}
            
            @Override
            public void onFailure(String error) {}
        });
    }
    
    public static void reportLikeEvent(DramaInfo info, int episode) {
        if (!ParamProvider.isLoggedIn()) {
            return;
        }
        
        // The like state is read for the episode the like bar shows.
        boolean isLiked = info.isLike(episode);
        
        AccountEvent event = new AccountEvent();
        // 17 when liked and 18 when not; the same flag sets the "like" parameter below.
        event.setPlatform(isLiked ? 17 : 18);
        EventBus.getInstance().post(event);
        
        Map<String, String> params = new HashMap<>();
        params.put("drama_id", info.getId());
        params.put("episode", String.valueOf(episode));
        params.put("like", isLiked ? "1" : "0");
        params.put("source", info.getSourceFrom());
        
        HttpClient.get(ApiUrls.markLikeLogUrl, params, new RequestCallback() {
            @Override
            public void onSuccess(String response) {}
            
            @Override
            public void onFailure(String error) {}
        });
    }
}
