package com.dravidex.app

import android.app.Application
import com.dravidex.app.ui.theme.ThemePrefs
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class DraviDexApp : Hilt_DraviDexApp() {

    override fun onCreate() {
        super.onCreate()
        // Read before the first frame, so the app opens in the saved theme.
        ThemePrefs.load(this)
    }
}
