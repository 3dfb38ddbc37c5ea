/*
 * A function object that, when invoked, opens the system share chooser for the stored link through
 * shareReferralLink.
 */
package com.dravidex.app.ui.screens.profile

import android.content.Context

internal class ShareReferralLinkAction(
    private val context: Context,
    private val promoLink: String,
) : () -> Unit {
    override fun invoke() {
        shareReferralLink(context, promoLink)
    }
}
