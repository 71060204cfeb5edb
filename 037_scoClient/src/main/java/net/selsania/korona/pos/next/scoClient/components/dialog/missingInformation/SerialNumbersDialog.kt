package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import net.selsania.korona.pos.next.model.app.message.ActionRequest

/**
 * The default instance is hidden, and both titles stay null unless given.
 */
data class SerialNumbersDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val title: String? = null,
    val inputTitle: String? = null,
    val callBack: ((ActionRequest) -> Unit)? = null
)
