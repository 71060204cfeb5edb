/*
 * Holds only whether the settings dialog is shown.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

data class SettingsDialog(
    val state: Boolean = false,
)
