package com.melnodex.common.view.activity;

import android.app.Activity;
import android.os.Bundle;

import unnamed.PushClickHandler;

/**
 * Invisible target of a local push tap (P and above): hands the tap to PushClickHandler and closes.
 */
public class EmptyLaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushClickHandler.handlePushClick(this, getIntent());
        finish();
    }
}
