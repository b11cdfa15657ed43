/*
 * Runs the app's shared initialization as soon as the Application is created.
 */
package com.melnodex.zhuiju

import android.app.Application
import unnamed.AppInitializer

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.init(this)
    }
}
