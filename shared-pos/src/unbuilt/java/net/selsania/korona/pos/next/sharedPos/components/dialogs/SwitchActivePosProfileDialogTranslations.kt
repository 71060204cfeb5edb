/*
 * Carries the two translated labels for the profile-switching dialog.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

data class SwitchActivePosProfileDialogTranslations (
    val selectPosProfile : String,
    val ok : String
)
