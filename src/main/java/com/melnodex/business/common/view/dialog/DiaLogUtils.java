package com.melnodex.business.common.view.dialog;

import android.content.Context;

/**
 * Builds the app's common dialogs.
 */
public final class DiaLogUtils {
    private DiaLogUtils() {}

    /** Message with cancel / confirm, reported with the given tag. */
    public static CommonDialog createTipDialog(Context context, String content, String dialogFrom, CommonDialog.OnButtonClickListener listener) {
        return CommonDialog.create(context, content, dialogFrom, listener);
    }

    /** Title and message with cancel / confirm; the title is the tag reported. */
    public static CommonDialog createTitleDialog(Context context, String title, String content, CommonDialog.OnButtonClickListener listener) {
        return new CommonDialog(context, title, content, title, listener);
    }

    /** The loading spinner; the message is its window title (the spinner shows no text). */
    public static LoadingDialog createLoadingDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setTitle(message);
        return dialog;
    }
}
