package com.melnodex.business.ad

import android.app.Application
import com.anythink.core.api.ATSDK

/** Starts the ad mediation SDK with the app's TopOn id and key (after privacy consent). */
object AdInitializer {
    private const val TOPON_APP_ID = "YOUR_TOPON_APP_ID"
    private const val TOPON_APP_KEY = "YOUR_TOPON_APP_KEY"

    @JvmStatic
    fun init(application: Application) {
        ATSDK.init(application, TOPON_APP_ID, TOPON_APP_KEY)
    }
}
