/*
 * Starts the fiscal record of a sales transaction by applying the service's start step to it and
 * handing the outcome to refreshState, whose Result is returned.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction

internal class CommitSalesTransactionUpdate(
    private val service: GermanyFiscalService,
    private val salesTransaction: SalesTransaction
) {

    suspend fun commit(): Result<SalesTransaction> {
        if (salesTransaction.isEmpty)
            return Result.success(salesTransaction)
        // A transaction that already holds startFiscalTransaction comes back as is, so repeated
        // commits start nothing new.
        if (salesTransaction.startFiscalTransaction != null)
            return Result.success(salesTransaction)
        return service.refreshState(
            GermanyFiscalService.salesTransactionStart()
                .applyTo(service.posNext, salesTransaction, service.state)
        )
    }
}
