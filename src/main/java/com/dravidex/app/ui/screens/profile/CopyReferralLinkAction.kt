/*
 * Wraps copyReferralLink as a no-argument function object, so the clipboard copy, copied flag and
 * toast run when invoked.
 */
package com.dravidex.app.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyReferralLinkAction(
    private val context: Context,
    private val promoLink: String,
    private val showLinkCopied: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        copyReferralLink(context, promoLink, showLinkCopied)
    }
}
