/*
 * Wraps the Settings component in a Material 3 alert dialog with a settings icon, a title and one
 * Okay button, shown only while the settings dialog flag in ScoUI holds true. The caller supplies
 * the dismiss callback and so decides when the flag is cleared.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.components.Settings
import net.selsania.korona.pos.next.scoClient.store.ScoStore
import net.selsania.korona.pos.next.shared.components.NoOsk

/**
 * scoUI, scoStore and storageDir go unchanged to Settings.
 */
@Composable
fun SettingsDialog(
    scoUI: ScoUI,
    scoStore: ScoStore,
    storageDir: String,
    onDismissRequest: () -> Unit
) {
    // While state is false nothing is composed.
    if (!scoUI.settingsDialog.value.state)
        return

    // NoOsk is composed only on the visible path, so it leaves composition along with the dialog
    // once the flag turns false.
    NoOsk()
    // Both Okay and outside dismissal run onDismissRequest; this composable never clears state
    // itself.
    AlertDialog(
        confirmButton = {
            TextButton(
                onClick = onDismissRequest
            ) { Text(text = "Okay") }
        },
        icon = { Icon(Icons.Filled.Settings, contentDescription = null) },
        title = { Text(text = "Settings") },
        text = { Settings(scoUI, scoStore, storageDir) },
        onDismissRequest = onDismissRequest
    )
}
