/*
 * Texts for the terminal dialog's title, cancel button and card icon description.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

data class CreditAuthorizationMessageDialogTranslations(
    val paymentTerminalMessage: String,
    val cancel: String,
    val creditCardTerminalMessage: String,
)
