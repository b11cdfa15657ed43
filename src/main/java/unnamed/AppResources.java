package unnamed;

import com.melnodex.zhuiju.R;

/** Aliases of the app's R values read by the shared dialogs and toasts (same names as in R). */
public final class AppResources {
    public static final class style {
        public static final int ActionSheetDialogStyle = R.style.ActionSheetDialogStyle;
        public static final int AnimBottom = R.style.AnimBottom;
        public static final int WeslyDialogNobg = R.style.WeslyDialogNobg;
    }

    public static final class layout {
        public static final int layout_loading_logo = R.layout.layout_loading_logo;
        public static final int layout_toast_oval = R.layout.layout_toast_oval;
        public static final int layout_toastwithbg = R.layout.layout_toastwithbg;
    }

    public static final class id {
        public static final int iv_loading = R.id.iv_loading;
        public static final int msg = R.id.msg;
        public static final int tv_msg = R.id.tv_msg;
    }

    public static final class string {
        public static final int sp_namespace_prefix = R.string.sp_namespace_prefix;
    }

    public static final class drawable {
        public static final int bg_oval_toast = R.drawable.bg_oval_toast;
        public static final int sharp_toast_day = R.drawable.sharp_toast_day;
    }
}
