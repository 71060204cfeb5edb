/*
 * Finds one revisioned document for a Reference through the given DocumentDao, as a function that
 * a caller runs inside an open Exposed transaction.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.Transaction

class ReferenceRevisionLookup(
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : (Transaction) -> WithRevision? {
    override fun invoke(transaction: Transaction): WithRevision? {
        // The transaction argument is not read; an Id resolves through getById, and a Number
        // resolves through getActiveByNumber.
        return when (reference) {
            is Reference.Id -> dao.getById(reference.id)
            is Reference.Number -> dao.getActiveByNumber(reference.number)
        }
    }
}
