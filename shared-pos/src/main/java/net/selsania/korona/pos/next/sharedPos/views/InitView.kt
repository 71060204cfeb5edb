/*
 * Builds the first screen of the POS app, where the user enters a POS serial number and a server
 * address and starts the connection. InitView keeps every piece of screen state in remembered
 * MutableStates and passes them to the private composables, which read and write them directly
 * instead of returning values. A when on initViewState switches between the login card and a
 * full-screen QR scanner whose result fills the serial number field. The connect button launches
 * connectAndAuthenticate with the fields and the two dialog states. InitView shows each dialog
 * whenever its state flag is set, and a server dialog lists the given servers and writes the
 * chosen address into the address field.
 */
package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Dns
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.SignalWifiBad
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil3.compose.AsyncImage
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.utils.PosNextImageRequest
import net.selsania.korona.pos.next.shared.utils.QrScannerScreen
import net.selsania.korona.pos.next.sharedPos.components.LoginCard

/**
 * Entry composable. servers is a snapshot list, so the server dialog recomposes when entries
 * change. Per posIdField's parameter names, onSuccess receives the server address, the position id
 * and the auth token, in that order.
 */
@Composable
fun BoxWithConstraintsScope.InitView(
    translations: InitViewTranslations,
    isDesktop: Boolean,
    servers: SnapshotStateList<Server>,
    onSuccess: suspend (String, String, String) -> Unit,
) {
    // Each state below is created with remember, so it survives recompositions of InitView but
    // starts over when InitView leaves composition.
    val errorDialog = remember { mutableStateOf(ErrorDialog()) }
    // Dismissing and the OK button both replace the value with a fresh ErrorDialog(). The next
    // composition reads that value's state flag to decide whether this dialog is still composed.
    if (errorDialog.value.state) {
        NoOsk()
        AlertDialog(
            onDismissRequest = { errorDialog.value = ErrorDialog() },
            confirmButton = { ErrorDialogButton(errorDialog, translations) },
            icon = { WarningIcon(translations) },
            title = { ErrorTitle(errorDialog) },
            text = { ErrorMessage { errorDialog.value.message } }
        )
    }

    // Shown while the auth request is under way; connectAndAuthenticate clears it again.
    val connectionLostDialog = remember { mutableStateOf(ConnectionLostDialog()) }
    // Neither onDismissRequest nor any button writes connectionLostDialog, so the user cannot
    // close this dialog. It stays until other code stores a new value in that state.
    if (connectionLostDialog.value.state) {
        NoOsk()
        // This dialog has no dismiss action and no button.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = { },
            icon = { LockIcon(translations) },
            title = { NoConnectionText(translations) },
            text = { InitViewContent(translations) }
        )
    }

    // Field values and their error flags are held here rather than in posIdField. That way they
    // outlive the switch to the QR scanner, which removes the login card from composition.
    val posId = remember { mutableStateOf("") }
    val posIdIsError = remember { mutableStateOf(false) }
    val posServerAddress = remember { mutableStateOf("") }
    val posServerAddressIsError = remember { mutableStateOf(false) }
    // This composition-bound scope goes only to ServerDialog; the connect button starts its
    // coroutine in its own MainScope instead.
    val scope = rememberCoroutineScope()
    val serverDialogState = remember { mutableStateOf(false) }
    // A new ServerDialog is built on every composition, but the list, scope and flag passed to it
    // are the same remembered objects each time.
    val serverDialog = ServerDialog(servers, scope, serverDialogState)

    // The when below switches on this value: MAIN shows the login card and QR_CODE replaces the
    // whole view with the scanner.
    val initViewState: MutableState<InitViewState> = remember {
        mutableStateOf(InitViewState.MAIN)
    }

    // One shared modifier gives each form row 16 dp above and below; rows that chain fillMaxWidth
    // onto it keep that padding.
    val padding = Modifier.padding(top = 16.dp, bottom = 16.dp)
    when(initViewState.value) {
        // A scanned code overwrites posId and returns to MAIN; cancelling returns to MAIN without
        // touching posId.
        InitViewState.QR_CODE ->
            QrScannerScreen(
                onQrCodeScanned = { code ->
                    posId.value = code
                    initViewState.value = InitViewState.MAIN
                },
                onCancel = {
                    initViewState.value = InitViewState.MAIN
                },
                scanLabel = translations.scanCode,
                cancelLabel = translations.cancel,
                modifier = Modifier.fillMaxSize()
            )
        InitViewState.MAIN -> {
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
                form = {
                    posIdField(
                        padding, translations, posIdIsError, posId, isDesktop, initViewState,
                        posServerAddressIsError, posServerAddress, serverDialog, onSuccess,
                        errorDialog, connectionLostDialog
                    )
                },
                maxWidth = maxWidth
            )
            // The server selection dialog only belongs to the login card view
            ServerDialog(translations, serverDialog, posServerAddress)
        }
    }
}

/**
 * Shows the server list in a platform dialog. Tapping outside calls hide() on the ServerDialog
 * rather than changing local state, so the shown flag stays the single place that decides
 * visibility.
 */
@Composable
private fun ServerDialog(
    translations: InitViewTranslations,
    serverDialog: ServerDialog,
    posServerAddress: MutableState<String>,
) {
    var visible by remember { mutableStateOf(false) }

    // Mirror the server dialog's shown state into the local visibility state
    LaunchedEffect(serverDialog.isShown.value) {
        // The effect restarts whenever isShown changes, so visible follows it one composition
        // later, and visible is what adds or removes the Dialog.
        visible = serverDialog.isShown.value
    }

    if (visible) {
        Dialog(
            onDismissRequest = {
                serverDialog.hide()
            }
        ) {
            ServerDialogContent(serverDialog, translations, posServerAddress)
        }
    }
}

/**
 * Performs the same reset as the alert's dismiss action, so OK and tapping outside leave the same
 * state behind.
 */
@Composable
private fun ErrorDialogButton(
    errorDialog: MutableState<ErrorDialog>,
    translations: InitViewTranslations,
) {
    TextButton(onClick = { errorDialog.value = ErrorDialog() }) {
        Text(translations.ok)
    }
}

@Composable
private fun WarningIcon(
    translations: InitViewTranslations,
) {
    Icon(
        imageVector = Icons.Default.Warning,
        contentDescription = translations.warning,
    )
}

/**
 * Reads the title from the current ErrorDialog value, the same object the message lambda reads its
 * text from.
 */
@Composable
private fun ErrorTitle(
    errorDialog: MutableState<ErrorDialog>,
) {
    Text(errorDialog.value.title)
}

// Error dialog content: the current error message, read from the dialog state on each composition.
@Composable
private fun ErrorMessage(message: () -> String) {
    Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(message(), textAlign = TextAlign.Center)
            }
        }
    }
}

@Composable
private fun LockIcon(translations: InitViewTranslations) {
    Icon(imageVector = Icons.Default.SignalWifiBad, contentDescription = translations.lock)
}

@Composable
private fun NoConnectionText(translations: InitViewTranslations) {
    Text(translations.noConnection)
}

// Small composables that build the icon buttons and the getting-started label of
// the initial view.
@Composable
private fun RowScope.GettingStartedButtonContent(translations: InitViewTranslations) {
    // The check icon sits 8 dp before the label inside the connect Button's row.
    Icon(
        Icons.Default.Check,
        null,
        modifier = Modifier.padding(end = 8.dp),
    )
    Text(translations.gettingStarted)
}

// Opens the server dialog; the icon content captures nothing.
@Composable
private fun ServerDialogButton(serverDialog: ServerDialog) {
    // show() is the only way the server dialog opens from this screen; the ServerDialog composable
    // mirrors it into its own visible flag.
    IconButton(
        onClick = {
            serverDialog.show()
        },
        content = {
            Icon(
                Icons.Default.Settings,
                null,
            )
        },
    )
}

@Composable
private fun InitViewTranslations.ClearIcon() {
    Icon(
        Icons.Default.Clear,
        clear,
    )
}

/**
 * Empties the address field, which also changes the background image URL built from that field.
 */
@Composable
private fun InitViewTranslations.ClearButton(posServerAddress: MutableState<String>) {
    IconButton(
        onClick = {
            posServerAddress.value = ""
        },
        content = {
            ClearIcon()
        },
    )
}

// Lets the user pick one of the discovered POS servers; picking one stores its address.
@Composable
private fun ServerDialogContent(
    serverDialog: ServerDialog,
    translations: InitViewTranslations,
    posServerAddress: MutableState<String>
) {
    // The card lays out its content in a column, so align(Alignment.End) puts the close button at
    // the right edge.
    Card(shape = RoundedCornerShape(16.dp)) {
        IconButton({ serverDialog.hide() }, modifier = Modifier.align(Alignment.End)) {
            Icon(Icons.Default.Close, translations.close)
        }

        // The list is read on each composition, so when servers is empty a single warning row
        // replaces the entries.
        if (serverDialog.servers.isEmpty()) {
            ListItem(
                headlineContent = { Text(translations.noPosServerFound) },
                leadingContent = { Icon(Icons.Default.Warning, translations.warning) }
            )
        } else {
            serverDialog.servers.forEach { server ->
                ListItem(
                    headlineContent = { Text(server.name) },
                    modifier = Modifier.clickable {
                        // Picking an entry closes the dialog and overwrites whatever was typed in
                        // the address field with that server's address.
                        serverDialog.hide()
                        posServerAddress.value = server.address
                    },
                    supportingContent = { Text(server.address) },
                    leadingContent = { Icon(Icons.Default.Dns, translations.server) }
                )
            }
        }
    }
}

// The composable content of the init view: a box holding a column with a
// connecting message and a progress bar.
@Composable
private fun InitViewContent(translations: InitViewTranslations) {
    // Used as the connection-lost dialog's text. The progress bar gets no progress value, so it
    // runs as an indeterminate animation.
    Box {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = translations.establishingConnection + "...",
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
            }
            Row {
                LinearProgressIndicator(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

// Login card content: the connect label, the position id and server address fields,
// and the connect button.
@Composable
private fun posIdField(
    padding: Modifier,
    translations: InitViewTranslations,
    posIdIsError: MutableState<Boolean>,
    posId: MutableState<String>,
    isDesktop: Boolean,
    initViewState: MutableState<InitViewState>,
    posServerAddressIsError: MutableState<Boolean>,
    posServerAddress: MutableState<String>,
    serverDialog: ServerDialog,
    onSuccess: suspend (posServerAddress: String, posId: String, authToken: String) -> Unit,
    errorDialog: MutableState<ErrorDialog>,
    connectionLostDialog: MutableState<ConnectionLostDialog>
) {
    // The form is capped at 400 dp wide and fills the card's height, with its rows centred
    // vertically.
    Box (modifier = Modifier.widthIn(min = 0.dp, max = 400.dp).fillMaxHeight(), contentAlignment = Alignment.TopStart, content = {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start, content = {
            Row (modifier = padding.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, content = {
                Text(text = translations.connect, style = TextStyle(fontSize = 25.sp))
            })

            Row (modifier = padding, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                    TextField (
                        value = posId.value,
                        onValueChange = remember { { value: String -> onPosIdChanged(posId, value) } },
                        modifier = Modifier.fillMaxWidth(),
                        leadingIcon = when (isDesktop) {
                            // On desktop there is no QR button, so the serial number can only be
                            // typed.
                            true -> null
                            // On other platforms the leading icon switches the whole view to the
                            // scanner.
                            false -> { { PosIdLeadingIcon(initViewState = initViewState, translations = translations) } }
                        },
                        trailingIcon = { PosIdTrailingIcon(posId = posId, translations = translations) },
                        label = { PosIdLabel(translations = translations) },
                        singleLine = true,
                        isError = posIdIsError.value
                    )
                })
            })

            Row (modifier = padding, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top, content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                    TextField (
                        value = posServerAddress.value,
                        onValueChange = remember { { value: String -> onServerAddressChanged(posServerAddress, value) } },
                        modifier = Modifier.fillMaxWidth(),
                        leadingIcon = { ServerDialogButton(serverDialog = serverDialog) },
                        trailingIcon = { translations.ClearButton(posServerAddress = posServerAddress) },
                        label = { ServerAddressLabel(translations = translations) },
                        singleLine = true,
                        isError = posServerAddressIsError.value
                    )
                })
            })

            Row (modifier = padding.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top, content = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, content = {
                    Button (onClick = remember(translations, onSuccess) { {
                        // The click lambda is remembered only against translations and onSuccess.
                        // The states it captures are remembered in InitView, so they stay the same
                        // objects. Each click starts its own coroutine in a new MainScope, which
                        // is not tied to this composition and is not cancelled when the view goes
                        // away.
                        MainScope().launch {
                            connectAndAuthenticate (posServerAddress = posServerAddress, posIdIsError = posIdIsError, posId = posId, errorDialog = errorDialog, translations = translations, posServerAddressIsError = posServerAddressIsError, connectionLostDialog = connectionLostDialog, onSuccess = onSuccess)
                        }
                    } }, content = {
                        GettingStartedButtonContent(translations = translations)
                    })
                })
            })
        })
    })
}

// Input typed or pasted into the two fields loses its leading whitespace.
private fun onPosIdChanged(posId: MutableState<String>, value: String) {
    // trimIndent drops the common indent and a blank first or last line. For example, "  42 "
    // becomes "42 " with its trailing space kept, and a value of only spaces becomes empty.
    posId.value = value.trimIndent()
}

/**
 * Applies the same trimming to the server address, whose value also feeds the background image
 * URL.
 */
private fun onServerAddressChanged(posServerAddress: MutableState<String>, value: String) {
    posServerAddress.value = value.trimIndent()
}

// Opens the QR code scanner, whose result fills in the POS serial number.
@Composable
private fun PosIdLeadingIcon(initViewState: MutableState<InitViewState>, translations: InitViewTranslations) {
    // QR_CODE replaces the whole InitView; the scanner then writes into posId and switches back to
    // MAIN.
    IconButton(onClick = { initViewState.value = InitViewState.QR_CODE }) {
        Icon(Icons.Default.QrCode, translations.qrCode)
    }
}

@Composable
private fun PosIdTrailingIcon(posId: MutableState<String>, translations: InitViewTranslations) {
    // Clears only the serial number text; posIdIsError keeps whatever value it had.
    IconButton(onClick = { posId.value = "" }) {
        translations.ClearIcon()
    }
}

@Composable
private fun PosIdLabel(translations: InitViewTranslations) {
    Text(translations.posSerialNumber)
}

/**
 * The address field's label comes from translations, like every other visible string on this
 * screen.
 */
@Composable
private fun ServerAddressLabel(translations: InitViewTranslations) {
    Text(translations.posServerIpAddress)
}
