/*
 * Wraps the reference lookup in its own transaction on posNext.masterDataDatabase, so a caller
 * gets the revision without opening a transaction.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.transactions.transaction

class ReferenceRevisionQuery(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : () -> WithRevision? {
    override fun invoke(): WithRevision? {
        // This block's Transaction is passed to the lookup, and the lookup's result is returned
        // from invoke unchanged.
        return transaction(posNext.masterDataDatabase) {
            ReferenceRevisionLookup(dao, reference)(this)
        }
    }
}
