package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.Transaction

/**
 * Transaction that selects a document based on a reference.
 *
 * @property dao The DAO that can find the document.
 * @property reference The reference to find.
 *
 * @constructor Initializes a new reference lookup transaction.
 */
internal class ReferenceLookupTransaction(
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : (Transaction) -> WithRevision? {

    override fun invoke(transaction: Transaction): WithRevision? {
        return reference.let {
            // The when has no else branch, so a new Reference case won't compile until it is
            // handled here. A number matches only through getActiveByNumber.
            when (reference) {
                is Reference.Id -> dao.getById(reference.id)
                is Reference.Number -> dao.getActiveByNumber(reference.number)
            }
        }
    }
}
