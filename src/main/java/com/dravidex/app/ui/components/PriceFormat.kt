package com.dravidex.app.ui.components

import java.util.Locale

/** Format a forex price with up to 6 decimal places and strip trailing zeros. */
fun formatForexPrice(price: Double): String {
    // Zero and negative prices show as a dash.
    if (price <= 0.0) return "—"
    // Locale.US guarantees a '.' separator, so 1.500000 becomes "1.5" and 2.000000 becomes "2".
    return String.format(Locale.US, "%.6f", price).trimEnd('0').trimEnd('.')
}
