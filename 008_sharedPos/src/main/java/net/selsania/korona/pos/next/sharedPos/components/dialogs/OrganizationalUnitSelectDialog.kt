package net.selsania.korona.pos.next.sharedPos.components.dialogs

import net.selsania.korona.pos.next.model.app.message.Identifier

/**
 * state can be reassigned but callBack cannot; a null callBack leaves the selected Identifier
 * without a receiver.
 */
data class OrganizationalUnitSelectDialog(
    var state: Boolean = false,
    val callBack: ((Identifier) -> Unit)? = null,
)
