/*
 * Renders a string into a square QR bitmap and hands back either the image or a failure flag
 * through Compose state holders.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder

/**
 * Encodes [content] as a QR code of [sizeDp] x [sizeDp] into [bitmapState];
 * sets [failedState] when encoding throws.
 */
private class QrCodeBitmapTask(
    private val content: String,
    private val sizeDp: Int,
    private val bitmapState: MutableState<ImageBitmap?>,
    private val failedState: MutableState<Boolean>,
) {
    suspend fun load() {
        try {
            // sizeDp is passed unchanged as both the width and the height of the encoded bitmap.
            val bitmap = BarcodeEncoder().encodeBitmap(
                content,
                BarcodeFormat.QR_CODE,
                sizeDp,
                sizeDp,
            )
            bitmapState.value = bitmap.asImageBitmap()
        } catch (_: Exception) {
            // bitmapState keeps its previous value on failure, so readers must check this flag
            // rather than rely on a null bitmap.
            failedState.value = true
        }
    }
}
