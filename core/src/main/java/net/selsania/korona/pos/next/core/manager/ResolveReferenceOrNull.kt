/*
 * Resolves a Reference inside a transaction on the PosNext master data database, handing the
 * actual lookup to ResolveReferenceInTransaction.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.transactions.transaction

internal class ResolveReferenceOrNull(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : () -> WithRevision? {

    /**
     * Whatever the statement returns, including null when nothing matches, comes back unchanged
     * from the transaction.
     */
    override fun invoke(): WithRevision? = transaction(
        db = posNext.masterDataDatabase,
        statement = ResolveReferenceInTransaction(dao, reference)
    )
}
