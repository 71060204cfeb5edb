package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import net.selsania.korona.pos.next.shared.components.NoOsk
import net.selsania.korona.pos.next.shared.utils.QrScannerScreen
import net.selsania.korona.pos.next.sharedPos.components.LoginCard

@Composable
fun BoxWithConstraintsScope.InitView(
    translations: InitViewTranslations,
    isDesktop: Boolean,
    servers: SnapshotStateList<Server>,
    onSuccess: suspend (String, String, String) -> Unit,
) {
    // These local classes have no equals, so every new instance counts as a state change, even one
    // with identical fields.
    class ErrorDialog(val state: Boolean = false, val title: String = "", val text: String = "")
    class ConnectionLostDialog(val state: Boolean = false)

    // The whole ErrorDialog is replaced rather than mutated, so the dialog shows and hides through
    // this one state. Dismissing or closing resets it to the default, whose state is false.
    val errorDialog = remember { mutableStateOf(ErrorDialog()) }
    if (errorDialog.value.state) {
        NoOsk()
        AlertDialog(
            onDismissRequest = { errorDialog.value = ErrorDialog() },
            confirmButton = {
                NavigationButton(
                    { Text(translations.close) },
                    { errorDialog.value = ErrorDialog() }
                )
            },
            icon = { Icon(Icons.Filled.Warning, contentDescription = translations.error) },
            title = { Text(errorDialog.value.title) },
            text = { Text(errorDialog.value.text) }
        )
    }

    val connectionLostDialog = remember { mutableStateOf(ConnectionLostDialog()) }
    if (connectionLostDialog.value.state) {
        NoOsk()
        // This dialog has no dismiss action and no button, and here it is only ever set to true.
        // Once connection loss is reported it stays on screen.
        AlertDialog(
            onDismissRequest = { },
            confirmButton = { },
            icon = { Icon(Icons.Filled.Warning, contentDescription = translations.connectionLostDialogTitle) },
            title = { Text(translations.connectionLostDialogTitle) },
            text = { Text(translations.connectionLostMessage) }
        )
    }

    val posId = remember { mutableStateOf("") }
    val posIdIsError = remember { mutableStateOf(false) }
    val posServerAddress = remember { mutableStateOf("") }
    val posServerAddressIsError = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val serverDialogState = remember { mutableStateOf(false) }
    // This is called again on every recomposition. The open flag it receives is remembered, so
    // whether the dialog is open survives recomposition.
    val serverDialog = ServerDialog(servers, scope, serverDialogState)

    // The view starts on the login card, not the scanner.
    val initViewState: MutableState<InitViewState> = remember {
        mutableStateOf(InitViewState.MAIN)
    }

    val padding = Modifier.padding(top = 16.dp, bottom = 16.dp)
    when(initViewState.value) {
        // A scanned code replaces any typed POS id and returns to the main view. Closing the
        // scanner returns without changing the id.
        InitViewState.QR_CODE ->
            QrScannerScreen(
                onSuccess = { code ->
                    posId.value = code
                    initViewState.value = InitViewState.MAIN
                },
                onClose = {
                    initViewState.value = InitViewState.MAIN
                },
                scanCodeText = translations.scanCode,
                cancelText = translations.cancel,
                modifier = Modifier.fillMaxSize()
            )
        InitViewState.MAIN -> {
            LoginCard(
                header = { Text(posServerAddress.value) },
                content = {
                    posIdField(
                        translations, posIdIsError, posId, isDesktop, initViewState, padding,
                        posServerAddressIsError, posServerAddress, serverDialog, onSuccess,
                        onError = { title, text -> errorDialog.value = ErrorDialog(true, title, text) },
                        onConnectionLost = { connectionLostDialog.value = ConnectionLostDialog(true) }
                    )
                },
                fill = maxWidth
            )
            // The server selection dialog only belongs to the login card view
            ServerDialog(translations, serverDialog, posServerAddress)
        }
    }
}
