package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.Transaction

class ResolveReferenceInTransaction(
    private val dao: DocumentDao<*>,
    private val reference: Reference
) : (Transaction) -> WithRevision? {
    /**
     * The transaction argument is never read; the dao calls use the one current when this runs.
     */
    override fun invoke(transaction: Transaction): WithRevision? {
        val queryEntity = reference
        // This when has no else, so every Reference kind needs its own branch.
        return when (queryEntity) {
            is Reference.Id -> dao.getById(queryEntity.id)
            is Reference.Number -> dao.getActiveByNumber(queryEntity.number)
        }
    }
}
