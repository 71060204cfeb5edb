package net.selsania.korona.pos.next.sharedPos.components.dialogs

import net.selsania.korona.pos.next.model.app.message.ActionRequest

/**
 * Same shape as PosSelectDialog, but callBack receives an ActionRequest.
 */
data class SwitchActivePosProfileDialog(
    var state: Boolean = false,
    val callBack: ((ActionRequest) -> Unit)? = null
)
