/*
 * Message dialog whose whole view is built in code in initView. It is a rounded white card 280dp
 * wide with an optional bold title, the message, a divider and two equal-width buttons split by a
 * vertical line. Both listener callbacks receive the dialogFrom tag. The cancel button calls
 * cancel(), so it reaches the same cancel listener as any other cancelling of the dialog. Confirm
 * dismisses and then calls onConfirm.
 */
package com.melnodex.business.common.view.dialog;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.zhuiju.R;

/**
 * Message dialog with an optional title and cancel / confirm buttons (built in code). The button
 * pressed is reported with the dialog's tag; back or an outside tap count as cancel.
 */
public class CommonDialog extends BaseDialog {
    public interface OnButtonClickListener {
        void onCancel(String dialogFrom);

        void onConfirm(String dialogFrom);
    }

    private final String title, content, dialogFrom;
    private final OnButtonClickListener listener;

    public CommonDialog(Context context, String title, String content, String dialogFrom, OnButtonClickListener listener) {
        super(context, R.style.ActionSheetDialogStyle);
        this.title = title;
        this.content = content;
        this.dialogFrom = dialogFrom;
        this.listener = listener;
    }

    /**
     * Passes no title, so the message gets the larger top margin.
     */
    public static CommonDialog create(Context context, String content, String dialogFrom, OnButtonClickListener listener) {
        return new CommonDialog(context, null, content, dialogFrom, listener);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int getWidth() {
        return dp(280);
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void initView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFFFFFFF);
        background.setCornerRadius(dp(12));
        root.setBackground(background);
        if (!TextUtils.isEmpty(title)) root.addView(text(title, 17, true), margins(dp(24), 0));
        // Margins: with no title the message sits 28dp from the top. With a title there is 24dp
        // above the title and 12dp between title and message. There is always 28dp below the
        // message.
        root.addView(text(content, 15, false), margins(dp(TextUtils.isEmpty(title) ? 28 : 12), dp(28)));
        // The divider is 1 raw pixel high, not 1dp.
        root.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(getContext());
        TextView cancel = button("取消", false), confirm = button("确定", true);
        // Width 0 with weight 1 gives each button half the row.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, dp(48), 1));
        root.addView(buttons);
        setContentView(root);
        // listener may be null; both callbacks check before calling it.
        setOnCancelListener(dialog -> {
            if (listener != null) listener.onCancel(dialogFrom);
        });
        cancel.setOnClickListener(v -> cancel());
        confirm.setOnClickListener(v -> {
            // dismiss() does not fire the cancel listener, so confirm reports only onConfirm.
            dismiss();
            if (listener != null) listener.onConfirm(dialogFrom);
        });
    }

    private int dp(float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 is 4.5, which
        // rounds to 5.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private LinearLayout.LayoutParams margins(int top, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every text row gets 24dp side margins.
        params.setMargins(dp(24), top, dp(24), bottom);
        return params;
    }

    private TextView text(String text, int sp, boolean bold) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(bold ? 0xFF222222 : 0xFF555555);
        // Fake bold thickens the strokes without needing a bold typeface.
        view.getPaint().setFakeBoldText(bold);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private TextView button(String text, boolean bold) {
        TextView view = text(text, 16, bold);
        // Confirm keeps the dark title color; cancel is a lighter grey.
        view.setTextColor(bold ? 0xFF222222 : 0xFF999999);
        return view;
    }

    private View line() {
        View line = new View(getContext());
        line.setBackgroundColor(0xFFEEEEEE);
        return line;
    }
}
