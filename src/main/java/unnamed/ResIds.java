package unnamed;

import com.melnodex.zhuiju.R;

/** Aliases of R.id values read by the drama player views (same names as in R.id). */
public final class ResIds {
    public static final class id {
        public static final int ll_seek_container = R.id.ll_seek_container;
        public static final int seek_tip_current = R.id.seek_tip_current;
        public static final int seek_tip_layout = R.id.seek_tip_layout;
        public static final int seek_tip_total = R.id.seek_tip_total;
        public static final int videoPlayView = R.id.videoPlayView;
        public static final int video_seekbar = R.id.video_seekbar;
    }
}
