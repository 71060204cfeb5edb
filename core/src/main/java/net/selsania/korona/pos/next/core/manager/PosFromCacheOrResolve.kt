/*
 * Resolves a Pos by id, reading PosNext's per-class object cache first and falling back to the DAO
 * against the master-data database.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.Pos
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

internal class PosFromCacheOrResolve(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {
    /**
     * A cached entry that isn't a Pos counts as a miss, because the as? cast yields null.
     */
    override fun invoke(): WithRevision? = posNext.objectsToCache[Pos::class]?.getOrNull(notNullId) as? Pos
        ?: dao.getById(notNullId, posNext.masterDataDatabase).also {
            // A DAO hit is stored only if a Pos cache map already exists; no map is created here.
            if (posNext.objectsToCache.containsKey(Pos::class) && it != null) {
                posNext.objectsToCache[Pos::class]?.put(notNullId, it)
            }
        }
}
