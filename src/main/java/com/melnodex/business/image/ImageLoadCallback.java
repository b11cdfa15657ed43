package com.melnodex.business.image;

import android.graphics.Bitmap;

/**
 * Result of {@link ImageLoader#load(android.content.Context, String, int, int, ImageLoadCallback)}.
 */
public interface ImageLoadCallback {
    void onLoaded(Bitmap bitmap);

    void onFailed();
}
