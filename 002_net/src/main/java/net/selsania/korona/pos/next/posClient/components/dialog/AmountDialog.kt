package net.selsania.korona.pos.next.posClient.components.dialog

import net.selsania.korona.pos.next.model.app.message.ActionRequest

/**
 * Defaults are state false and no positive-only restriction on the amount.
 */
data class AmountDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val onlyPositiveAmount: Boolean = false,
    val callBack: ((action: ActionRequest) -> Unit )? = null,
)
