/*
 * Runs ResolveReferenceQuery inside an Exposed transaction bound to posNext's master data
 * database. The lookup runs within that transaction, and the resolved document, or null when
 * nothing matches, is returned.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.transactions.transaction

private class ResolveReferenceTransaction(
    private val posNext: PosNext,
    private val dao: DocumentDao<*>,
    private val reference: Reference,
) {

    operator fun invoke(): WithRevision? = transaction(posNext.masterDataDatabase) {
        ResolveReferenceQuery(dao, reference).invoke(this)
    }

}
