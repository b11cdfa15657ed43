/*
 * A short-lived trampoline opened from a push notification. Each incoming intent, whether first or
 * new, has its "parm1" payload dispatched through PushDispatcher and a close scheduled for one
 * second later. The activity finishes at that timeout or at its first pause, whichever comes
 * first. The shouldFinish flag makes sure finish runs once, and onDestroy drops any pending
 * timeout.
 */
package com.melnodex.business.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melnodex.zhuiju.R;

public class PushJumpActivity extends Activity {

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared by whichever of the timeout or onPause finishes the activity first, so the other
     * does nothing.
     */
    private boolean shouldFinish = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        // 处理Intent数据
        handleIntent(getIntent());

        // 设置超时关闭
        scheduleFinish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // Posts another one-second timer. An earlier timer still pending may close the activity
        // sooner.
        scheduleFinish();
    }

    private void handleIntent(Intent intent) {
        // 取出推送数据并分发
        String parm = "";
        if (intent != null) {
            parm = intent.getStringExtra("parm1");
            // A missing or empty extra is replaced by a payload of push type 0, so routing still
            // takes the type 0 path.
            if (TextUtils.isEmpty(parm)) {
                parm = "{\"push_type\":0}";
            }
        }

        PushDispatcher.dispatchPush(this, parm);
    }

    private void scheduleFinish() {
        // 1秒后自动关闭
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldFinish) {
                    shouldFinish = false;
                    finish();
                }
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen, for example when the dispatched page comes to the front, closes this
        // activity right away instead of waiting for the timer.
        if (shouldFinish) {
            shouldFinish = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timer so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // 设置转场动画
        overridePendingTransition(R.anim.b9, R.anim.b_);
    }

}
