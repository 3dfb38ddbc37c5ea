/*
 * Shows a deposit screen built from the state flow of DepositViewModel: a loading spinner, an
 * error line or a hint, then an address card with a locally drawn QR code, the minimum amount and
 * confirmation count, copy buttons, and a list of recent records. Copy actions write to the system
 * clipboard and set a local toast slot. A timed effect clears that slot, so it drives a short
 * message at the bottom. The refresh action calls viewModel.load(). RechargeRecordItem draws one
 * record, and QrCodeImage encodes a string into a bitmap on the IO dispatcher.
 */
package com.dravidex.app.ui.screens.wallet

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.data.remote.dto.RechargeRecordDto
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.red
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DepositScreen(
    onBack: () -> Unit,
    viewModel: DepositViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each new emission, and every section below reads
    // this one snapshot of the state.
    val state by viewModel.state.collectAsState()
    val clipboard = LocalClipboardManager.current
    // One message slot shared by all three copy actions, where null means hidden; plain remember
    // keeps it across recompositions but not across configuration changes.
    val toast = remember { mutableStateOf<String?>(null) }

    // Hide the toast again after a short delay
    LaunchedEffect(toast.value) {
        // The effect is keyed on the text, so a different message cancels the running delay and
        // restarts the 1800 ms countdown; setting the same string again is not a state change, so
        // the current countdown simply continues.
        if (toast.value != null) {
            delay(1800)
            toast.value = null
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L10n.t("deposit_usdt")) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null, tint = gold)
                    }
                },
                actions = {
                    IconButton(onClick = { viewModel.load() }) {
                        Icon(Icons.Default.Refresh, contentDescription = null, tint = gold)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg)
            )
        },
        containerColor = VickoinTheme.colors.bg
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Loading and error are checked independently, so the spinner and the red error text
            // can both be visible at once.
            if (state.isLoading) {
                Box(modifier = Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = gold)
                }
            }
            state.error?.let { err ->
                Text(err, color = red, style = MaterialTheme.typography.bodyMedium)
            }

            // The hint appears only in the idle empty case, for example after a load that finished
            // with a blank address and no error; while loading or on error it stays hidden.
            if (state.address.isBlank() && !state.isLoading && state.error == null) {
                GoldCard(modifier = Modifier.fillMaxWidth()) {
                    Text(
                        textAlign = TextAlign.Center,
                        text = L10n.t("deposit_no_address_hint"),
                        color = textGray,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
            }

            // Everything in this block, including the copy buttons and minimum amount card,
            // depends on a non-blank address.
            if (state.address.isNotBlank()) {
                GoldCard(modifier = Modifier.fillMaxWidth()) {
                    Text(L10n.t("deposit_your_address"), color = gold, style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(8.dp))
                    Text(
                        state.address,
                        color = textWhite,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable {
                            // Tapping the address text does the same as the copy button below: it
                            // puts the address on the clipboard and shows the copied message.
                            clipboard.setText(AnnotatedString(state.address))
                            toast.value = L10n.t("deposit_copied")
                        }
                    )
                    Spacer(Modifier.height(4.dp))
                    // The chain is uppercased for display, so "trc20" is shown as "TRC20" before
                    // the localized USDT-only note.
                    Text("${state.chain.uppercase()} · ${L10n.t("deposit_usdt_only")}", color = textGray, style = MaterialTheme.typography.bodySmall)

                    // The code is drawn locally from state.address whenever there is one.
                    if (state.trc20Uri.isNotBlank()) {
                        Spacer(Modifier.height(16.dp))
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // This block is gated on trc20Uri being non-blank, but the text
                            // encoded is state.address; 180 becomes both the box size in dp and
                            // the requested matrix size in pixels.
                            QrCodeImage(
                                content = state.address,
                                sizeDp = 180
                            )
                        }
                    }
                }

                // A zero or negative minimum hides this card and also the copy-amount button
                // further down.
                if (state.minAmount > 0) {
                    GoldCard(modifier = Modifier.fillMaxWidth()) {
                        Text("${L10n.t("deposit_min_amount")}: ", color = textGray, style = MaterialTheme.typography.bodySmall)
                        // String.format rounds to two places using the default locale, so 12.5
                        // shows as "12.50 USDT", and in some locales with a comma as "12,50 USDT".
                        Text("%.2f USDT".format(state.minAmount), color = gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(4.dp))
                        Text("${L10n.t("deposit_confirmations")}: ${state.minConfirm}", color = textGray, style = MaterialTheme.typography.bodySmall)
                    }
                }

                GoldCard(modifier = Modifier.fillMaxWidth()) {
                    Button(
                        onClick = {
                            clipboard.setText(AnnotatedString(state.address))
                            toast.value = L10n.t("deposit_copied")
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = gold, contentColor = black)
                    ) {
                        Text(L10n.t("deposit_copy_address"))
                    }
                    if (state.minAmount > 0) {
                        Spacer(Modifier.height(8.dp))
                        // This copies minAmount.toString(), not the formatted text above, so a
                        // minimum of 10.0 displays as "10.00 USDT" but is copied as "10.0".
                        OutlinedButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(state.minAmount.toString()))
                                toast.value = L10n.t("deposit_copied")
                            },
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            Text(L10n.t("deposit_copy_amount"), color = gold)
                        }
                    }
                }
            }

            Text(L10n.t("deposit_recent_records"), color = gold, style = MaterialTheme.typography.titleMedium)
            if (state.records.isEmpty()) {
                Text(L10n.t("deposit_no_records"), color = textGray, style = MaterialTheme.typography.bodySmall)
            } else {
                // The LazyColumn sits inside a vertically scrolling Column, which measures it with
                // unbounded height; the 500 dp cap gives it a finite bound, which Compose requires
                // for a lazy list nested in the same scroll direction.
                LazyColumn(
                    modifier = Modifier.heightIn(max = 500.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    items(state.records) { record ->
                        RechargeRecordItem(record)
                    }
                }
            }
        }
    }

    // The toast is a second root element next to the Scaffold rather than inside it, so where it
    // lands depends on the container that hosts DepositScreen.
    if (toast.value != null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // The null check above already rules out null; the elvis is needed only because a
            // MutableState property read cannot be smart-cast.
            Text(
                toast.value ?: "",
                color = black,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier
                    .padding(bottom = 32.dp)
                    .background(gold, RoundedCornerShape(20.dp))
                    .padding(horizontal = 20.dp, vertical = 10.dp)
            )
        }
    }
}

@Composable
fun RechargeRecordItem(record: RechargeRecordDto) {
    // Status 1, 2 and 3 map to fixed labels and colors; any other value, including 0 or an unknown
    // code, falls into the red confirming label, which passes record.confirmations to L10n.t.
    val (statusText, statusColor) = when (record.status) {
        1 -> L10n.t("deposit_status_confirmed") to gold
        2 -> L10n.t("deposit_status_credited") to green
        3 -> L10n.t("deposit_status_ignored") to textGray
        else -> L10n.t("deposit_status_confirming", record.confirmations) to red
    }
    GoldCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives this column all width left over, so the status text keeps its
            // natural width at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("${record.amount} USDT", color = gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                if (record.txHash.isNotBlank()) {
                    // A long hash is cut to one line with the default clip overflow, and a blank
                    // hash or time is left out entirely.
                    Text(record.txHash, color = textGray, style = MaterialTheme.typography.bodySmall, maxLines = 1)
                }
                if (record.createTime.isNotBlank()) {
                    Text(record.createTime, color = textGray, style = MaterialTheme.typography.bodySmall)
                }
            }
            Text(statusText, color = statusColor, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

@Composable
fun QrCodeImage(
    content: String,
    sizeDp: Int = 200,
    modifier: Modifier = Modifier
) {
    // Both holders are keyed on content, so a new string resets the bitmap to null and the failure
    // flag to false, and shows the spinner until the new encode finishes.
    val bitmap = remember(content) { mutableStateOf<ImageBitmap?>(null) }
    val failed = remember(content) { mutableStateOf(false) }
    // The effect is also keyed on content, so it re-encodes on each change and is cancelled if the
    // composable leaves the screen.
    LaunchedEffect(content) {
        withContext(Dispatchers.IO) {
            // Render the QR matrix into a bitmap off the main thread
            try {
                // QRCodeWriter returns a matrix at least sizeDp by sizeDp pixels, and larger if
                // the content needs more modules; the Image below scales it into the dp box.
                val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizeDp, sizeDp)
                val bmp = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
                for (x in 0 until matrix.width) {
                    for (y in 0 until matrix.height) {
                        // Each module is written one pixel at a time, black for set bits and white
                        // otherwise, walking columns first and then rows.
                        bmp.setPixel(x, y, if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE)
                    }
                }
                bitmap.value = bmp.asImageBitmap()
            } catch (e: Exception) {
                // Any exception, such as empty or overlong content rejected by the encoder, leaves
                // the bitmap null and switches the view to the failure text.
                failed.value = true
            }
        }
    }
    Box(modifier = modifier.size(sizeDp.dp), contentAlignment = Alignment.Center) {
        // The bitmap takes priority, then the failure text, and otherwise the small spinner is
        // shown while encoding is still running.
        if (bitmap.value != null) {
            Image(bitmap = bitmap.value!!, contentDescription = L10n.t("deposit_qr_cd"), modifier = Modifier.fillMaxSize())
        } else if (failed.value) {
            Text(L10n.t("deposit_qr_failed"), color = textGray, style = MaterialTheme.typography.bodySmall)
        } else {
            CircularProgressIndicator(modifier = Modifier.size(32.dp), color = gold)
        }
    }
}
