/*
 * Carries one boolean dialog state that starts as false.
 */
package net.selsania.korona.pos.next.scoClient.components.dialog

data class SettingsDialog(
    val state: Boolean = false
)
