package net.selsania.korona.pos.next.scoClient.components.dialog.missingInformation

import net.selsania.korona.pos.next.model.app.message.ActionRequest

/**
 * By default hidden, with no action, callback or positive-only restriction.
 */
data class AmountDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val onlyPositiveAmount: Boolean = false,
    val callBack: ((ActionRequest) -> Unit)? = null
)
