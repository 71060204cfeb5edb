/*
 * Immutable confirmation-dialog state: state flags visibility, and the defaults give a hidden
 * dialog whose confirm does nothing.
 */
package net.selsania.korona.pos.next.scoClient.views.settings.categories

import androidx.compose.runtime.Composable

internal data class ConfirmDialog(
    val state: Boolean = false,
    val icon: @Composable () -> Unit = {},
    val title: String = "",
    val message: String = "",
    val confirmText: String = "",
    val cancelText: String = "",
    val confirmAction: () -> Unit = {},
)
