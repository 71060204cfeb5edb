/*
 * Shows a blocking progress dialog while posUI.cashDrawerOpenDialog has state true. The dismiss
 * handler does nothing and the confirm slot is empty, so the user cannot close it; it disappears
 * only when that state is set back to false.
 */
@file:JvmName("CashDrawerOpenDialogKt")

package net.selsania.korona.pos.next.posClient.components.dialog

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import cafe.adriel.lyricist.LocalStrings

import net.selsania.korona.pos.next.posClient.PosUI
import net.selsania.korona.pos.next.shared.components.NoOsk

@Composable
fun CashDrawerOpenDialog(posUI: PosUI) {
    if (posUI.cashDrawerOpenDialog.value.state) {
        NoOsk()

        AlertDialog(
            onDismissRequest = {},
            icon = { CircularProgressIndicator() },
            title = { Text(LocalStrings.current.cashDrawerOpen) },
            text = {},
            confirmButton = {}
        )
    }
}
