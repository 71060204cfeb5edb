/*
 * Runs a whole sales transaction against the TSE in one call. It starts a transaction and, unless
 * the start failed, finishes it with the process data given at construction.
 */
package net.selsania.korona.pos.next.core.fiscalization.germany

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference
import net.selsania.korona.pos.fiskus.de.tse.service.TseService
import net.selsania.korona.pos.fiskus.de.tse.service.workflow.Transaction
import net.selsania.korona.pos.next.core.fiscalization.FiscalService

internal class SalesTransactionProcessing(
    private val processData: ProcessData
) : FiscalService.Processing<Transaction> {

    override fun process(
        authentication: AuthenticationData?,
        clientReference: ClientReference?,
        serviceSource: TseService.Source?
    ): Transaction {
        val openTransactionResult = Transaction.start(authentication, clientReference, serviceSource)
        // A failed open transaction is returned as is rather than finished. The same
        // authentication, client reference and source serve both steps.
        return openTransactionResult.flatMap { openTransaction ->
            if (!openTransaction.isFailed)
                openTransaction.finish(authentication, clientReference, processData, serviceSource)
            else
                openTransaction
        }
    }

}
