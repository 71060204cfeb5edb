/*
 * Bundles the ready-made text for a transaction list view as one immutable value: fixed strings
 * for each label and a lookup function that turns a wrapped server message key into text.
 */
package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * As a data class it compares and hashes all properties, including the serverMessageKey function,
 * so two instances built with different lambda objects are unequal even when every string matches.
 */
data class PosTransactionsViewTranslations(
    val bookedTransactions: String,
    val parkedTransactions: String,
    val number: String,
    val currentLanguageTag: String,
    val currencyDivider: String,
    val printReceiptCopy: String,
    val printGiftReceipt: String,
    val edit: String,
    val ok: String,
    val unknownError: String,
    val error: String,
    val reverseOrVoid: String,
    val reverseDialogTitle: String,
    val reverseDialogMessage: String,
    val actionCompletedSuccessfully: String,
    val local: String,
    val online: String,
    val organizationalUnit: String,
    val pointOfSale: String,
    val name: String,
    val thisOrganizationalUnit: String,
    val thisPos: String,
    val date: String,
    val to: String,
    val serverMessageKey: (EnumWrapper<MessageKey>) -> String,
    val clear: String,
    val close: String,
    val warning: String,
    val search: String,
    val filter: String,
    val more: String,
    val back: String,
)
