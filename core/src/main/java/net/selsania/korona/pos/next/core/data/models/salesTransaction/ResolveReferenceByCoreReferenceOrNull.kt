/*
 * Runs the id-or-number lookup of ResolveReferenceInTransaction inside an Exposed transaction on
 * the master data database, so its dao calls, which pass no database, run within that transaction;
 * the result is returned unchanged.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.transactions.transaction

class ResolveReferenceByCoreReferenceOrNull(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : () -> WithRevision? {

    override fun invoke(): WithRevision? {
        return transaction(posNext.masterDataDatabase) {
            ResolveReferenceInTransaction(dao, reference).invoke(this)
        }
    }
}
