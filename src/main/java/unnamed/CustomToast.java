/*
 * Keeps two reusable toasts, a round one and an oval one. Each is inflated from its own layout on
 * the first request and only given new text and duration afterwards. Both are centered vertically,
 * and every request re-applies the background drawable. The overridden setText writes into the
 * inflated message view, which the reuse branch relies on.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.zhuiju.R;

public class CustomToast extends Toast {

    private TextView messageView;
    /**
     * Static singletons shared by all callers: a second request returns the same instance with its
     * text replaced.
     */
    private static CustomToast roundToast;
    private static CustomToast ovalToast;

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast createRoundToast(Context context, CharSequence msg, int duration) {
        if (roundToast == null) {
            // The cached toast outlives screens, so it keeps the application context.
            roundToast = new CustomToast(context.getApplicationContext());
            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root's layout parameters from the XML are not
            // applied.
            View mView = layoutInflater.inflate(R.layout.layout_toastwithbg, null);
            roundToast.messageView = mView.findViewById(R.id.msg);
            roundToast.messageView.setText(msg);
            roundToast.setView(mView);
            roundToast.setDuration(duration);
            roundToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } else {
            // Goes to the overridden setText below, so only the message view changes.
            roundToast.setText(msg);
            roundToast.setDuration(duration);
        }

        View view = roundToast.getView();
        // Runs for new and reused toasts alike, taking the drawable from the caller's context
        // resources.
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.sharp_toast_day));
        return roundToast;
    }

    public static CustomToast createOvalToast(Context context, CharSequence msg, int duration) {
        if (ovalToast == null) {
            ovalToast = new CustomToast(context.getApplicationContext());
            LayoutInflater layoutInflater = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = layoutInflater.inflate(R.layout.layout_toast_oval, null);
            ovalToast.messageView = mView.findViewById(R.id.tv_msg);
            ovalToast.messageView.setText(msg);
            ovalToast.setView(mView);
            ovalToast.setDuration(duration);
            ovalToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        } else {
            ovalToast.setText(msg);
            ovalToast.setDuration(duration);
        }

        View view = ovalToast.getView();
        view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_oval_toast));
        return ovalToast;
    }

    @Override
    public void setText(CharSequence text) {
        messageView.setText(text);
    }
}
