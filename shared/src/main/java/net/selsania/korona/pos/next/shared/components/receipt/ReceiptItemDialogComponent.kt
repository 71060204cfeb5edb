/*
 * Holds an item dialog's state in two Compose mutable states: which kind of receipt entry to show
 * and whether the dialog is visible. Hide lowers only the flag, so the last type stays set until
 * the next show.
 */
package net.selsania.korona.pos.next.shared.components.receipt

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

import net.selsania.korona.pos.next.model.app.message.PosTransaction

data class ReceiptItemDialogComponent(
    val type: MutableState<Type?>,
    val scope: CoroutineScope,
    val isShown: MutableState<Boolean>,
) {

    fun show(type: Type) {
        // The type is set before the flag, so anything that reacts to visibility already has a
        // type to show.
        this.type.value = type
        isShown.value = true
    }

    fun hide() {
        isShown.value = false
    }

    /**
     * Each variant pairs the whole transaction with the one entry of that transaction the dialog
     * is about.
     */
    sealed interface Type {
        data class SaleBundle(
            val posTransaction: PosTransaction,
            val saleBundle: PosTransaction.SaleBundle,
        ) : Type

        data class Payment(
            val posTransaction: PosTransaction,
            val payment: PosTransaction.Payment,
        ) : Type

        data class AccountTransaction(
            val posTransaction: PosTransaction,
            val accountTransaction: PosTransaction.AccountTransaction,
        ) : Type

        data class VoucherTransaction(
            val posTransaction: PosTransaction,
            val voucherTransaction: PosTransaction.VoucherTransaction,
        ) : Type
    }

}
