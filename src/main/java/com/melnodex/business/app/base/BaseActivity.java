/*
 * Common base for screens. onCreate draws content under a transparent status bar.
 * dispatchTouchEvent turns a rightward drag that starts at the left edge into finish().
 * showLoading and hideLoading reuse one lazily made LoadingDialog. A permission rationale banner
 * and a one-shot callback are both cleared in onRequestPermissionsResult. Subclasses override
 * isStatusBarTransparent or isSwipeBackEnabled to opt out.
 */
package com.melnodex.business.app.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.melnodex.business.common.view.dialog.LoadingDialog;
import com.melnodex.business.welcome.splash.SplashContracts;

import unnamed.PermissionCallback;
import unnamed.PermissionHelper;

/**
 * Base of the app's screens: transparent status bar, swipe from the left edge to go back, loading
 * dialog, permission results forwarded to PermissionHelper, and the hot-splash opt-in.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context = this;
    protected Activity mActivity = this;

    private LoadingDialog loadingDialog;
    private PermissionCallback permissionCallback;
    private View rationaleView;
    /**
     * -1 means no edge swipe is being tracked.
     */
    private float swipeStartX = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For a subclass this runs inside its super.onCreate call, so an override should not
        // depend on state the subclass sets later in its own onCreate.
        if (isStatusBarTransparent()) {
            // Content is laid out under a transparent status bar.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected boolean isStatusBarTransparent() {
        return true;
    }

    protected boolean isSwipeBackEnabled() {
        return true;
    }

    /** Splash screens themselves never get the hot splash on top. */
    public boolean supportsHotSplash() {
        return !(this instanceof SplashContracts.SplashCallback);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isSwipeBackEnabled()) {
            // This is 24dp in pixels; at density 3 it is 72px.
            float edge = 24 * getResources().getDisplayMetrics().density;
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Only a down within the edge starts tracking. Move events are ignored, so only
                // the down and up positions are compared.
                swipeStartX = ev.getX() <= edge ? ev.getX() : -1;
            } else if (action == MotionEvent.ACTION_UP && swipeStartX >= 0) {
                // The finger must end more than a third of the window width to the right. On a
                // 1080px window that is more than 360px.
                boolean far = ev.getX() - swipeStartX > getWindow().getDecorView().getWidth() / 3f;
                swipeStartX = -1;
                if (far) {
                    finish();
                    // Returning true keeps the up event from the views below, which already
                    // received the down.
                    return true;
                }
            } else if (action == MotionEvent.ACTION_CANCEL) {
                swipeStartX = -1;
            }
        }
        // Every other event, including a tracked down, still reaches the views.
        return super.dispatchTouchEvent(ev);
    }

    protected void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Skipping show on a dialog already showing keeps repeated calls harmless.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void setPermissionCallback(PermissionCallback callback) {
        permissionCallback = callback;
    }

    /** Shows why a permission is asked for, on top of the screen, until the answer comes. */
    public void showPermissionRationale(String title, String content) {
        // Any earlier banner is removed first, so at most one is shown.
        removeRationale();
        TextView tv = new TextView(this);
        tv.setText(title + "\n" + content);
        // The padding is 16dp, with 32dp on top. The banner is added to the decor view at the top,
        // over the content.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad * 2, pad, pad);
        tv.setBackgroundColor(Color.WHITE);
        tv.setTextColor(Color.BLACK);
        rationaleView = tv;
        ((ViewGroup) getWindow().getDecorView()).addView(tv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private void removeRationale() {
        // The parent check allows for a banner already removed from its parent.
        if (rationaleView != null && rationaleView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rationaleView.getParent()).removeView(rationaleView);
        }
        rationaleView = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // super runs first, so fragments still get their results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        removeRationale();
        PermissionCallback callback = permissionCallback;
        // The callback is cleared before it is handled, so each result uses it once, even if the
        // handler sets a new one.
        permissionCallback = null;
        if (callback != null) {
            PermissionHelper.getInstance().handlePermissionResult(grantResults, callback);
        }
    }
}
