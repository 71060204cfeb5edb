/*
 * Resolves a Reference to a document through the DAO, choosing the query by the Reference subtype.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.Transaction

internal class ResolveReferenceInTransaction(
    private val dao: DocumentDao,
    private val reference: Reference
) : (Transaction) -> WithRevision? {

    /**
     * Because the when is an expression, it must cover every Reference subtype. An Id goes to
     * getById, while a Number goes to getActiveByNumber.
     */
    override fun invoke(transaction: Transaction): WithRevision? = when (reference) {
        is Reference.Id -> dao.getById(reference.id)
        is Reference.Number -> dao.getActiveByNumber(reference.number)
    }
}
