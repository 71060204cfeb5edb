package net.selsania.korona.pos.next.shared.utils

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

// No QR scanner on this platform; renders nothing.
@Composable
fun QrScannerScreen(
    modifier: Modifier,
    onQrCodeScanned: (String) -> Unit,
    onCancel: () -> Unit,
    scanLabel: String,
    cancelLabel: String
) {
}
