package net.selsania.korona.pos.next.sharedPos.components.dialogs

/**
 * Only state is mutable; callBack defaults to null when not supplied.
 */
data class PosSelectDialog(
    var state: Boolean = false,
    val callBack: ((net.selsania.korona.pos.next.model.app.message.Identifier) -> Unit)? = null
)
