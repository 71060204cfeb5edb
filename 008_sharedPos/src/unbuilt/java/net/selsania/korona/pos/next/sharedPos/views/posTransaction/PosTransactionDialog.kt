package net.selsania.korona.pos.next.sharedPos.views.posTransaction

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import net.selsania.korona.pos.next.api.client.app.model.ServicePagePosTransactionSchema
import net.selsania.korona.pos.next.model.app.message.QuerySource

data class PosTransactionDialog(
    val source: MutableState<QuerySource>,
    val posTransaction: MutableState<ServicePagePosTransactionSchema.Results>,
    val posTransactionStatusEnum: MutableState<PosTransactionsStatusEnum>,
    val scope: CoroutineScope,
    val isShown: MutableState<Boolean>
) {
    fun show(
        source: QuerySource,
        posTransaction: ServicePagePosTransactionSchema.Results,
        posTransactionStatusEnum: PosTransactionsStatusEnum
    ) {
        this.source.value = source
        this.posTransaction.value = posTransaction
        this.posTransactionStatusEnum.value = posTransactionStatusEnum
        // Data fields are set before isShown, so anything reacting to visibility already sees this
        // transaction, source and status.
        this.isShown.value = true
    }

    /**
     * Only hides. Source, transaction and status keep their values until the next show overwrites
     * them.
     */
    fun hide() {
        isShown.value = false
    }
}
