package com.dravidex.app.ui.screens.main

import com.dravidex.app.domain.model.AppVersion

// ------------------------------------------------------------------ //
//  Main Screen State / ViewModel
// ------------------------------------------------------------------ //

data class MainState(
    val showSignDialog: Boolean = false,
    val signingIn: Boolean = false,
    val signMsg: String? = null,
    val signSuccess: Boolean = false,
    val todaySigned: Boolean = false,
    // 版本更新对话框
    val showUpdateDialog: Boolean = false,
    val appUpdate: AppVersion? = null
)
