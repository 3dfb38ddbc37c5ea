package com.dravidex.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class DraviDexApp : Hilt_DraviDexApp()
