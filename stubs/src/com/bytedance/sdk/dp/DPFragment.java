// Stand-in for the drama-content SDK's player fragment: a TextView with the current drama's title and episode.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DPFragment extends Fragment {
    DPWidget widget;
    private TextView text;
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a text label is shown, where the real fragment hosts the video player and the drama
        // interface.
        text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        if (widget != null) {
            text.setText(widget.text());
            text.setOnClickListener(v -> widget.enter(v.getContext()));
        }
        return text;
    }

    void show(String title) {
        if (text != null) text.setText(title);
    }

    boolean isShown() {
        return resumed && getUserVisibleHint();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (widget != null) widget.onVisibility();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (widget != null) widget.onVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (widget != null) widget.onVisibility();
    }
}
