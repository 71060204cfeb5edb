/*
 * Holds the serial-number prompt: whether it is shown, the pending action, and the callback that
 * receives it.
 */
package net.selsania.korona.pos.next.posClient.components.dialog

import net.selsania.korona.pos.next.model.app.message.ActionRequest

data class SerialNumbersDialog(
    val state: Boolean = false,
    val action: ActionRequest? = null,
    val title: String? = null,
    val inputTitle: String? = null,
    val callBack: ((ActionRequest) -> Unit)? = null,
)
