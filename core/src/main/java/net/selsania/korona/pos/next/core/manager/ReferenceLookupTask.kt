package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Task that selects a document based on a reference within a master data transaction.
 *
 * @property posNext The PosNext instance that gives access to the underlying database.
 * @property dao The DAO that can find the document.
 * @property reference The reference to find.
 *
 * @constructor Initializes a new reference lookup task.
 */
internal class ReferenceLookupTask(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : () -> WithRevision? {

    override fun invoke(): WithRevision? {
        // Runs the lookup inside a transaction on the master data database. Whatever the lookup
        // returns, including null, is what transaction returns here.
        return transaction(posNext.masterDataDatabase, ReferenceLookupTransaction(dao, reference))
    }
}
