/*
 * Holds a context, link and copied flag, and on invoke passes them to copyReferralLink, the same
 * path as CopyReferralLinkAction.
 */
package com.dravidex.app.ui.screens.profile

import android.content.Context
import androidx.compose.runtime.MutableState

internal class CopyReferralLinkFromListAction(
    private val context: Context,
    private val promoLink: String,
    private val showLinkCopied: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        copyReferralLink(context, promoLink, showLinkCopied)
    }
}
