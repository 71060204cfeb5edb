/*
 * Label strings SwitchActivePosProfileDialog uses for its title, button and icon description.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

data class SwitchActivePosProfileDialogTranslations(
    val selectPosProfile: String,
    val ok: String,
    val posProfiles: String,
)
