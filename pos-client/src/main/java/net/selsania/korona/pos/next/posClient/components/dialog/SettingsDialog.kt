/*
 * Holds only whether the settings dialog is shown.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.posClient.components.Settings
import net.selsania.korona.pos.next.posClient.store.PosStore
import net.selsania.korona.pos.next.shared.components.NoOsk

data class SettingsDialog(
    val state: Boolean = false,
)

@Composable
fun SettingsDialog(posUI: PosUI, posStore: PosStore, onDismissRequest: () -> Unit) {
    // The dialog is composed only while settingsDialog's state is true; otherwise this function
    // emits nothing.
    if (posUI.settingsDialog.value.state) {
        NoOsk()
        // The OK button and an outside dismissal both call onDismissRequest, so every way of
        // closing follows the same path.
        AlertDialog(onDismissRequest = onDismissRequest, confirmButton = {
            TextButton(onDismissRequest) {
                Text("OK")
            }
        }, icon = {
            Icon(Icons.Default.Settings, contentDescription = null)
        }, title = {
            Text("Settings")
        }, text = {
            Settings(posUI, posStore)
        })
    }
}
