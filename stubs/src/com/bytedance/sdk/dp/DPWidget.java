// Stand-in for the drama-content SDK's feed / drama detail widget: "plays" the current episode by reporting to the app's listener.
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.SystemClock;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class DPWidget implements IDPWidget {
    private static final int NEW = 0, BLOCKED = 1, READY = 2, PLAYING = 3, PAUSED = 4, DONE = 5, PREPARING = 6;
    /** How long the player prepares an episode before its video starts. */
    private static final long PREPARE_MS = 500;
    private final DPWidgetDrawParams draw;
    private final DPWidgetDramaDetailParams detail;
    private final IDPListener listener;
    private final DPFragment fragment = new DPFragment();
    private final List<DPDrama> items = new ArrayList<>();
    private final Runnable completion = this::complete;
    private final Runnable prepared = () -> play(false);
    private int pos, index = 1, state = NEW;
    private long playedMs, startedAt;
    private boolean destroyed;

    DPWidget(DPWidgetDrawParams draw, DPWidgetDramaDetailParams detail) {
        this.draw = draw;
        this.detail = detail;
        DPDramaDetailConfig config = detail != null ? detail.detailConfig : null;
        listener = draw != null ? draw.listener : config != null ? config.listener : null;
        fragment.widget = this;
        load();
        if (detail != null) index = clamp(detail.index);
    }

    private void load() {
        items.clear();
        pos = 0;
        index = 1;
        if (detail != null) {
            DPDrama d = DPWidgetFactoryImpl.find(detail.id);
            if (d != null) items.add(d);
            return;
        }
        for (DPDrama d : DPWidgetFactoryImpl.catalogue()) {
            // The feed is the whole bundled catalogue in file order, with the top drama moved to
            // the front, where the real feed comes from the content service.
            if (d.id == draw.topDramaId) items.add(0, d); else items.add(d);
        }
    }

    private int clamp(int i) {
        return items.isEmpty() ? 1 : Math.max(1, Math.min(i, items.get(pos).total));
    }

    DPDrama current() {
        return items.isEmpty() ? null : items.get(pos).at(index);
    }

    String text() {
        DPDrama d = current();
        return d == null ? "短剧不存在" : d.title + " 第" + d.index + "集";
    }

    private int durationSec(DPDrama d) {
        // The stub invents the episode length, from 60 to 119 seconds for a non-negative id: id 2
        // at episode 3 gives 60 + (62 + 3) % 60 = 65, while the real SDK reports the episode's
        // true video length.
        return 60 + (int) ((d.id * 31 + d.index) % 60);
    }

    private Map<String, Object> map() {
        DPDrama d = current();
        Map<String, Object> m = new HashMap<>();
        m.put("drama_id", d.id);
        m.put("title", d.title);
        m.put("index", d.index);
        m.put("total", d.total);
        m.put("cover_image", d.coverImage);
        m.put("desc", d.desc);
        m.put("status", d.status);
        m.put("type", d.type);
        m.put("video_duration", durationSec(d));
        return m;
    }

    /** Lands on the current episode: page change, lock check, then plays when on screen. */
    private void land() {
        final DPDrama d = current();
        if (destroyed || d == null) return;
        fragment.show(text());
        if (listener instanceof IDPDramaListener) {
            IDPDramaListener l = (IDPDramaListener) listener;
            l.onDPPageChange(index, map());
            if (l.isNeedBlock(d, index, map())) {
                state = BLOCKED;
                final int at = index, atPos = pos;
                l.showAdIfNeeded(d, () -> {
                    if (!destroyed && state == BLOCKED && index == at && pos == atPos) {
                        state = READY;
                        onVisibility();
                    }
                }, map());
                return;
            }
        }
        state = READY;
        onVisibility();
    }

    private void leave() {
        DPWidgetFactoryImpl.MAIN.removeCallbacks(completion);
        DPWidgetFactoryImpl.MAIN.removeCallbacks(prepared);
        if ((state == PLAYING || state == PAUSED) && listener != null) listener.onDPVideoOver(map());
        state = DONE;
    }

    /** Called when the fragment resumes / pauses or its visible hint changes. */
    void onVisibility() {
        if (destroyed) return;
        boolean visible = fragment.isShown();
        if (visible && state == NEW) {
            if (draw != null && draw.listener != null) draw.listener.onDPRefreshFinish();
            land();
        } else if (visible && state == READY) {
            // The player prepares the episode first: the play is reported once the video has started.
            state = PREPARING;
            DPWidgetFactoryImpl.MAIN.postDelayed(prepared, PREPARE_MS);
        } else if (visible && state == PAUSED) {
            play(true);
        } else if (!visible && state == PREPARING) {
            DPWidgetFactoryImpl.MAIN.removeCallbacks(prepared);
            state = READY;
        } else if (!visible && state == PLAYING) {
            DPWidgetFactoryImpl.MAIN.removeCallbacks(completion);
            playedMs += SystemClock.uptimeMillis() - startedAt;
            state = PAUSED;
            if (listener != null) listener.onDPVideoPause(map());
        }
    }

    /** The video starts (or goes on after a pause) and the listener hears of it. */
    private void play(boolean resume) {
        if (!resume) playedMs = 0;
        state = PLAYING;
        startedAt = SystemClock.uptimeMillis();
        DPWidgetFactoryImpl.MAIN.postDelayed(completion, durationSec(current()) * 1000L - playedMs);
        if (listener == null) return;
        if (resume) listener.onDPVideoContinue(map()); else listener.onDPVideoPlay(map());
    }

    /** Played to the end: report, then go on to the next episode (detail) or the next drama (feed). */
    private void complete() {
        state = DONE;
        if (listener != null) listener.onDPVideoCompletion(map());
        if (detail != null && index < items.get(pos).total) {
            index++;
            land();
        } else if (draw != null && pos + 1 < items.size()) {
            pos++;
            index = 1;
            land();
        }
    }

    void enter(Context context) {
        DPDramaDetailConfig config = draw != null ? draw.detailConfig : null;
        if (config != null && config.enterDelegate != null && !draw.hideDramaEnter && current() != null) {
            config.enterDelegate.onEnter(context, current(), 0);
        }
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void refresh() {
        if (destroyed) return;
        leave();
        if (draw != null) {
            load();
            if (draw.listener != null) draw.listener.onDPRefreshFinish();
        }
        land();
    }

    @Override
    public void destroy() {
        leave();
        destroyed = true;
    }

    @Override
    public int getCurrentDramaIndex() {
        return index;
    }

    @Override
    public void setCurrentDramaIndex(int i) {
        if (destroyed || items.isEmpty()) return;
        leave();
        index = clamp(i);
        land();
    }
}
