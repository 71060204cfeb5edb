package net.selsania.korona.pos.next.sharedPos.components.dialogs

/**
 * The defaults describe the inactive dialog: state false and no message lines.
 */
data class CreditAuthorizationMessageDialog(
    val state: Boolean = false,
    val messageLines: List<String> = listOf()
)
