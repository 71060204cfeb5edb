/*
 * Carries the two localized strings for the credit authorization message dialog.
 */
package net.selsania.korona.pos.next.sharedPos.components.dialogs

data class CreditAuthorizationMessageDialogTranslations(
    val paymentTerminalMessage: String,
    val cancel: String,
)
