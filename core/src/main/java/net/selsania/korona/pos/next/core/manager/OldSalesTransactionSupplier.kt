/*
 * Hands back the sales transaction given at construction, returning that same instance for any id
 * passed in.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import java.util.UUID

private class OldSalesTransactionSupplier(
    private val salesTransactionToSave: SalesTransaction
) {

    suspend operator fun invoke(id: UUID): SalesTransaction {

        return salesTransactionToSave
    }

}
