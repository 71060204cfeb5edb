package net.selsania.korona.pos.next.sharedPos.views.posTransaction

/**
 * Only state is mutable; title and message are fixed at construction.
 */
data class ProcessingDialog(
    var state: Boolean,
    val title: String = "",
    val message: String = ""
)
