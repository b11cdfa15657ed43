// Stand-in for the drama-content SDK's drama card: a TextView showing the drama, with play / mute state.
package com.bytedance.sdk.dp;

import android.view.View;
import android.widget.TextView;

final class DPElement implements IDPElement {
    private final DPDrama drama;
    private final TextView view;
    private boolean playing, mute, destroyed;

    DPElement(DPWidgetDramaCardParams params, DPDrama drama) {
        this.drama = drama;
        // A plain text label stands in for the real card's video player, so nothing plays, shows a
        // cover or makes sound.
        view = new TextView(DPSdk.context());
        if (params.clickListener != null) view.setOnClickListener(params.clickListener);
        mute = params.mute;
        playing = params.autoPlay;
        update();
    }

    private void update() {
        view.setText(drama.title + " 第" + drama.index + "集" + (mute ? " (静音)" : ""));
    }

    @Override public View getView() { return destroyed ? null : view; }
    @Override public DPDrama getDrama() { return drama; }
    @Override public boolean isPlaying() { return playing && !destroyed; }
    @Override public void start() { playing = !destroyed; }
    @Override public void pause() { playing = false; }
    @Override public void stop() { playing = false; }
    @Override public void destroy() { playing = false; destroyed = true; }
    @Override public void setMute(boolean m) { mute = m; update(); }
}
