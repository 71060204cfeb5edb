/*
 * Shows an error alert on the self-checkout screen when the flag in scoUI.errorDialog is set. The
 * data class carries the visibility flag, the title and an optional message. The composable reads
 * them on every recomposition, so callers show the dialog by replacing that value. Visibility
 * depends only on the flag, so the dialog stays up until the caller clears it from
 * onDismissRequest. Both an outside tap and the OK button call onDismissRequest.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import net.selsania.korona.pos.next.scoClient.ScoUI
import net.selsania.korona.pos.next.scoClient.views.CurrentView
import net.selsania.korona.pos.next.shared.components.NoOsk

/**
 * The defaults describe a hidden dialog with an empty title and no message.
 */
data class ErrorDialog(
    val state: Boolean = false,
    val title: String = "",
    val message: String? = null
)

@Composable
fun ErrorDialog(
    scoUI: ScoUI,
    onDismissRequest: () -> Unit
) {
    /**
     * Both checks must pass. While the attendant login view is current, a set flag is left
     * untouched, so the pending error appears as soon as the view changes.
     */
    if (scoUI.errorDialog.value.state && scoUI.currentView.value != CurrentView.ATTENDANT_LOGIN) {
        NoOsk()

        AlertDialog(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .padding(24.dp),
            onDismissRequest = onDismissRequest,
            title = {
                Text(
                    text = scoUI.errorDialog.value.title,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 36.dp),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            },
            text = {
                scoUI.errorDialog.value.message?.let {
                    // A null message leaves the text slot empty, so the dialog shows only the
                    // title and the button.
                    Text(
                        text = it,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp),
                        fontSize = 18.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 26.sp
                    )
                }
            },
            confirmButton = {
                Button(
                    modifier = Modifier
                        .padding(16.dp)
                        .defaultMinSize(minWidth = 140.dp, minHeight = 50.dp),
                    onClick = onDismissRequest,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    ),
                    elevation = ButtonDefaults.buttonElevation(defaultElevation = 8.dp)
                ) {
                    // The button label comes from scoUI's localized string table rather than a
                    // literal.
                    Text(scoUI.lyricist.strings.ok)
                }
            },
            shape = RoundedCornerShape(24.dp)
        )
    }
}
