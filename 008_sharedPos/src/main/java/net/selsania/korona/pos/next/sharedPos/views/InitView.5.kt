package net.selsania.korona.pos.next.sharedPos.views

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Small composables that build the icon buttons and the getting-started label of
// the initial view.
@Composable
private fun RowScope.GettingStartedButtonContent(translations: InitViewTranslations) {
    // No content description here, because the following text already names the button; the end
    // padding keeps icon and text apart.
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
    // The translated clear text serves as the content description, since this button shows no
    // visible label.
    Icon(
        Icons.Default.Clear,
        clear,
    )
}

@Composable
private fun InitViewTranslations.ClearButton(posServerAddress: MutableState<String?>) {
    // Clearing writes an empty string, not null, so observers see a non-null value after the
    // button is pressed.
    IconButton(
        onClick = {
            posServerAddress.value = ""
        },
        content = {
            ClearIcon()
        },
    )
}
