/*
 * Groups the listener contracts used for drama loading and playback. They cover tab, item and
 * drama lists, raw string data, plain success or failure, progress updates, string results and a
 * position toggle.
 */
package unnamed;

import com.melnodex.business.dramacontent.common.bean.DramaInfo;
import com.melnodex.business.dramacontent.common.bean.DramaTab;
import com.melnodex.business.main.bean.DramaItem;

import java.util.List;

/**
 * Listener interfaces grouped in one place.
 */
public interface DramaCallbacks {
    
    interface TabCallback {
        void onTabsLoaded(List<DramaTab> tabs);
        void onError(String msg);
    }
    
    interface ItemCallback {
        void onItemsLoaded(List<DramaItem> items);
        /**
         * Item and drama failures carry a numeric code with the message, while tab, data and
         * result failures carry only a message.
         */
        void onError(int code, String msg);
    }
    
    interface DramaCallback {
        void onSuccess(List<DramaInfo> dramaList);
        void onError(int code, String msg);
    }
    
    interface DataCallback {
        void onSuccess(String data);
        void onError(String msg);
    }
    
    interface ResultCallback {
        void onSuccess();
        void onError(String msg);
    }
    
    interface ActionCallback {
        void onSuccess();
        void onFailure();
    }
    
    interface ProgressCallback {
        void onStart();
        void onFinish();
        void onMessage(String msg);
    }
    
    interface StringCallback {
        void onResult(String result);
    }
    
    interface ToggleCallback {
        void onToggle(int position, boolean directWatchAd);
    }
    
    /**
     * Nested types in an interface are implicitly public and static. These two are abstract
     * classes with empty default bodies, so an anonymous subclass can leave the method out.
     */
    abstract class IndexListener {
        public void onIndexChanged(int index) {}
    }
    
    abstract class DramaListener {
        public void onDramaChanged(DramaInfo dramaInfo) {}
    }
}
