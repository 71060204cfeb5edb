/*
 * Immutable settings for an attendant confirmation dialog: the state flag, an icon defaulting to
 * DefaultDialogIcon, the texts, and confirm and dismiss callbacks.
 */
package net.selsania.korona.pos.next.scoClient.components

import androidx.compose.runtime.Composable

internal data class AttendantConfirmationDialog(
    val state: Boolean = false,
    val icon: @Composable () -> Unit = { DefaultDialogIcon() },
    val title: String = "",
    val message: String = "",
    val confirmText: String = "",
    val cancelText: String = "",
    val confirmAction: () -> Unit = {},
    val dismissAction: () -> Unit = {},
)
