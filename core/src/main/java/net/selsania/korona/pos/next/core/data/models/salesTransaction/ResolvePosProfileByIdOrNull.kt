/*
 * Resolves a PosProfile by a fixed id, first from the PosProfile cache if one is registered, else
 * via the dao on the master data database; a loaded non-null profile is put into that cache under
 * the same id.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.PosProfile
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class ResolvePosProfileByIdOrNull(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>
) : () -> PosProfile? {

    override fun invoke(): PosProfile? {
        // look up the cache first, if one is registered for this type
        val cached = if (posNext.objectsToCache.containsKey(PosProfile::class)) {
            posNext.objectsToCache[PosProfile::class]?.getOrNull(notNullId) as? PosProfile
        } else {
            null
        }
        return cached
            ?: (dao.getById(notNullId, posNext.masterDataDatabase) as PosProfile?).also {
                // cache too if required
                if (posNext.objectsToCache.containsKey(PosProfile::class)) {
                    // The map may hold the key with a null value, hence the separate null check
                    // before put rather than relying on containsKey alone.
                    val storedCache = posNext.objectsToCache[PosProfile::class]
                    if (storedCache != null && it != null) {
                        storedCache.put(notNullId, it)
                    }
                }
            }
    }
}
