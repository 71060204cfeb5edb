/*
 * Shows a fixed payment alert while posUI.paymentDialog's state is true, with the on-screen
 * keyboard hidden. JvmName gives the JVM class that holds these top-level functions the name
 * PaymentDialogKt.
 */
@file:JvmName("PaymentDialogKt")

package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk

@Composable
fun PaymentDialog(
    posUI: PosUI
) {
    if (posUI.paymentDialog.value.state) {
        // Keep the on-screen keyboard hidden while the dialog is shown
        NoOsk()
        // onDismissRequest does nothing and there are no buttons, so the dialog stays until the
        // paymentDialog state becomes false.
        AlertDialog(
            onDismissRequest = {},
            confirmButton = {
            },
            icon = {},
            title = { Text(text = "Payment") },
            text = { Text(text = "Payment text") }
        )
    }
}
