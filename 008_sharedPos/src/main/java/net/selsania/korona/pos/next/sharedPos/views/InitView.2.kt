package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog

@Composable
private fun ServerDialog(
    translations: InitViewTranslations,
    serverDialog: ServerDialog,
    posServerAddress: MutableState<String>,
) {
    // Starts false, so the dialog is not drawn on the first composition even when the server
    // dialog is already shown; the effect below sets it after composition.
    var visible by remember { mutableStateOf(false) }

    // Mirror the server dialog's shown state into the local visibility state
    LaunchedEffect(serverDialog.isShown().value) {
        visible = serverDialog.isShown().value
    }

    if (visible) {
        // Dismissing only calls serverDialog.hide(); the dialog closes once isShown() changes and
        // the effect copies the new value into visible.
        Dialog(
            onDismissRequest = {
                serverDialog.hide()
            }
        ) {
            ServerDialogContent(serverDialog, translations, posServerAddress)
        }
    }
}

@Composable
private fun ErrorDialogButton(
    errorDialog: MutableState<ErrorDialog>,
    translations: InitViewTranslations,
) {
    // OK replaces the state with a new default ErrorDialog instead of modifying the current value.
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

@Composable
private fun ErrorTitle(
    errorDialog: MutableState<ErrorDialog>,
) {
    Text(errorDialog.value.title)
}
