package com.dravidex.app.ui.screens.signin

import java.util.Calendar

data class SignInState(
    val isLoading: Boolean = false,
    val year: Int = Calendar.getInstance().get(Calendar.YEAR),
    val month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1,
    val signedDays: Set<Int> = emptySet(),
    val todaySigned: Boolean = false,
    val continueDays: Int = 0,
    val msg: String? = null,
    val msgSuccess: Boolean = false
)
