/*
 * Maps a Reference to a DAO lookup, Id to getById and Number to getActiveByNumber, run inside the
 * master data transaction that ResolveByReferenceOrNull opens.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.Transaction

/**
 * With no else branch, a new Reference subtype breaks compilation here until it is handled.
 */
internal class ResolveReferenceInTransaction(
    private val dao: DocumentDao<*>,
    private val reference: Reference,
) : (Transaction) -> WithRevision? {

    /**
     * Resolves [reference] by [Reference.Id] or by [Reference.Number].
     */
    override fun invoke(transaction: Transaction): WithRevision? =
        when (reference) {
            is Reference.Id -> dao.getById(reference.id)
            is Reference.Number -> dao.getActiveByNumber(reference.number)
        }
}
