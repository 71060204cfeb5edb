/*
 * Shows a blocking download-progress dialog while the UpdatingDialog value held by ScoUI has state
 * set. The composable reads scoUI.updatingDialog on every composition. The progress MutableState
 * inside that value lets its owner move the bar without replacing the whole data class. The
 * buttons are empty and the dismiss handler does nothing, so the dialog stays up until state is
 * turned off.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.shared.components.NoOsk

/**
 * Holds whether the dialog is visible and the download fraction, which is expected from 0 to 1
 * because it is scaled by 100 for the label and passed straight to the progress bar.
 */
data class UpdatingDialog(
    val state: Boolean = false,
    val progress: MutableState<Float> = mutableFloatStateOf(0f)
)

/*
    Updating Dialog
*/
@Composable
fun UpdatingDialog(scoUI: ScoUI) {
    if (scoUI.updatingDialog.value.state) {
        NoOsk()
        AlertDialog(
            onDismissRequest = {},
            confirmButton = { Box {} },
            dismissButton = {},
            icon = {},
            title = { Text(" ") },
            text = {
                Box {
                    Column {
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The fraction is multiplied by 100 and truncated, so 0.456 shows as
                            // "Download: 45%".
                            Text(
                                "Download: ${(scoUI.updatingDialog.value.progress.value * 100).toInt()}%",
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.Center
                            )
                        }
                        Row(
                            verticalAlignment = Alignment.Top
                        ) {
                            // Passing progress as a lambda lets the indicator read the state when
                            // it draws.
                            LinearProgressIndicator(
                                progress = { scoUI.updatingDialog.value.progress.value },
                                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                color = MaterialTheme.colorScheme.primary,
                                drawStopIndicator = {}
                            )
                        }
                    }
                }
            }
        )
    }
}
