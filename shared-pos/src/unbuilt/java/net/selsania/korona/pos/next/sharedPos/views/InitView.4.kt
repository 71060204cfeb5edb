/*
 * Builds the Compose setup screen where a POS serial number and server address are entered, either
 * by typing them or by switching to a QR code scanner. InitView owns three remembered states and
 * passes them down to InitMainView, whose text fields and buttons read and write them, while the
 * scanner callback writes the scanned identifier back. Because these states live in InitView,
 * values typed before opening the scanner are still there on return.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import coil3.compose.AsyncImage
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest

/**
 * Selects which subview InitView shows; InitMainView and the scanner callback both change it.
 */
enum class InitViewState {
    /** Main view, allowing the user to enter the POS serial number and server address or to scan a QR code */
    MAIN,

    /** Show QR code scanner */
    QR_CODE,
}

/**
 * Display strings handed unchanged to both subviews; the main view uses them for field labels and
 * icon descriptions.
 */
data class InitViewTranslations(
    val tagline: String,
    val posSerialNumber: String,
    val posServerIpAddress: String,
    val clear: String,
    val qrCode: String,
    val exit: String,
    val settings: String,
)

/**
 * The remembered states start as an empty serial number, KronaService.defaultServer and MAIN, and
 * keep their values across recompositions.
 */
@Composable
fun InitView(translations: InitViewTranslations) {
    /**
     * POS identifier supplied during initialization.
     */
    val posId = remember { mutableStateOf("") }

    /**
     * IP address of the POS server to connect to.
     */
    val posServerAddress = remember { mutableStateOf(KronaService.defaultServer) }

    /** Which state to display in the initialize view. */
    val initViewState = remember { mutableStateOf(InitViewState.MAIN) }

    /**
     * Only one subview is composed at a time, so the main view's fields leave composition while
     * the scanner is showing.
     */
    when (initViewState.value) {
        InitViewState.MAIN -> {
            InitMainView(posServerAddress, posId, initViewState, translations)
        }

        InitViewState.QR_CODE -> {
            // A scan replaces any typed serial number and returns to MAIN, leaving the server
            // address unchanged.
            InitQrCodeScannerView({ posIdentifier ->
                posId.value = posIdentifier
                initViewState.value = InitViewState.MAIN
            }, translations)
        }
    }
}

/**
 * Writes to the caller's MutableState objects, so every edit here is visible to InitView.
 */
@Composable
private fun InitMainView(
    posServerAddress: MutableState<String>,
    posId: MutableState<String>,
    initViewState: MutableState<InitViewState>,
    translations: InitViewTranslations,
) {
    // Hide keyboard initially on this screen
    LocalFocusManager.current.clearFocus()

    // The login card draws the background image served by the POS server behind its inputs
    LoginCard(
        background = {
            Box(
                contentAlignment = Alignment.TopStart,
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        MaterialTheme.colorScheme.secondaryContainer,
                    ),
            ) {
                AsyncImage(
                    model = PosNextImageRequest.create(
                        "http://${posServerAddress.value}/pos-next/v1/static/background-login",
                    ),
                    contentDescription = null,
                    contentScale = ContentScale.FillHeight,
                    modifier = Modifier.fillMaxHeight(),
                )
            }
        },
    ) {
        // Input passes through trimIndent before it is stored, so typing "  1234" stores "1234".
        OutlinedTextField(
            value = posId.value,
            onValueChange = {
                posId.value = it.trimIndent()
            },
            enabled = true,
            label = {
                Text(translations.posSerialNumber)
            },
            leadingIcon = {
                IconButton(
                    onClick = {
                        initViewState.value = InitViewState.QR_CODE
                    },
                ) {
                    // Tapping this icon sets initViewState to QR_CODE, which makes InitView
                    // replace this screen with the scanner.
                    Icon(Icons.Default.QrCode, translations.qrCode)
                }
            },
            singleLine = true,
            trailingIcon = {
                IconButton(
                    onClick = {
                        posId.value = ""
                    },
                ) {
                    Icon(
                        Icons.Default.Clear,
                        translations.clear,
                    )
                }
            },
        )

        // Uses the same trimIndent handling as the serial number field, and the value it stores
        // also feeds the background image URL.
        OutlinedTextField(
            value = posServerAddress.value,
            onValueChange = {
                posServerAddress.value = it.trimIndent()
            },
            enabled = true,
            label = {
                Text(translations.posServerIpAddress)
            },
            singleLine = true,
            trailingIcon = {
                IconButton(
                    onClick = {
                        posServerAddress.value = ""
                    },
                ) {
                    // Clearing sets the address to an empty string rather than restoring the
                    // default server.
                    Icon(
                        Icons.Default.Clear,
                        translations.clear,
                    )
                }
            },
        )
    }
}
