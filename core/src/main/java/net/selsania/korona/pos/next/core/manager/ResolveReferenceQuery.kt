/*
 * Maps a Reference onto a dao lookup. Reference.Id goes to getById and Reference.Number goes to
 * getActiveByNumber, and the found document or null is returned.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.data.models.Reference
import org.jetbrains.exposed.sql.Transaction

internal class ResolveReferenceQuery(
    private val dao: DocumentDao<*>,
    private val reference: Reference,
) {

    operator fun invoke(transaction: Transaction): WithRevision? = when (reference) {
        is Reference.Id -> dao.getById(reference.id)
        is Reference.Number -> dao.getActiveByNumber(reference.number)
    }

}
