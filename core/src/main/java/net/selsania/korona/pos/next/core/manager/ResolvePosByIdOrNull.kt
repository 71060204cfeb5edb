package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Pos
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Tries to resolve a Pos instance by id from the cache or else from database.
 *
 * @param posNext A [PosNext] instance.
 * @param id [UUID] of the requested Pos.
 * @param dao Concrete [DocumentDao] to use Pos from.
 */
internal class ResolvePosByIdOrNull(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {

    override operator fun invoke(): WithRevision? {
        // The cache is consulted only when one is registered for Pos. An entry of another type
        // fails the safe cast and counts as a miss.
        var obj: WithRevision? =
            if ( posNext.objectsToCache.containsKey(key = Pos::class) ) {
                posNext.objectsToCache[ Pos::class ]?.getOrNull(key = id) as? Pos
            } else {
                null
            }

        if ( obj == null ) {
            obj = dao.getById(id = id, posNext.masterDataDatabase)
            // Only non-null results are stored, so an unknown id goes to the database on every
            // call.
            if ( posNext.objectsToCache.containsKey(key = Pos::class) && obj != null ) {
                posNext.objectsToCache[ Pos::class ]?.put(key = id, value = obj)
            }
        }

        return obj
    }
}
