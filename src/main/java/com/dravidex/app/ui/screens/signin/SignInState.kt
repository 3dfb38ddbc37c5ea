/*
 * Holds one immutable snapshot of the sign-in calendar screen, covering the shown month, its
 * signed days, streak and result message, with two derived counts.
 */
package com.dravidex.app.ui.screens.signin

import java.util.Calendar

/**
 * Year and month default to the current date at creation, and month is shifted from zero-based
 * Calendar.MONTH, so March becomes 2 + 1 = 3.
 */
data class SignInState(
    val isLoading: Boolean = false,
    val year: Int = Calendar.getInstance().get(Calendar.YEAR),
    val month: Int = Calendar.getInstance().get(Calendar.MONTH) + 1,
    val signedDays: Set<Int> = emptySet(),
    val todaySigned: Boolean = false,
    val continueDays: Int = 0,
    val noPlugin: Boolean = false,
    val message: String? = null,
    val isSuccess: Boolean = false
) {
    /**
     * Returns continueDays unchanged.
     */
    val streak: Int get() = continueDays
    /**
     * Counts distinct days, since signedDays is a Set and a repeated day adds nothing.
     */
    val totalDays: Int get() = signedDays.size
}
