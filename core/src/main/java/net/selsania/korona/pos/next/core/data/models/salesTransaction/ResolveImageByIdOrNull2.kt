/*
 * Returns the Image for the id given at construction, preferring an entry in the Image cache if
 * registered, else reading it through the dao from the master data database and caching a found
 * Image for later calls.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Image
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class ResolveImageByIdOrNull2(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>
) : () -> Image? {

    override fun invoke(): Image? {
        // look up the cache first, if one is registered for this type
        val cached = if (posNext.objectsToCache.containsKey(Image::class)) {
            posNext.objectsToCache[Image::class]?.getOrNull(notNullId) as? Image
        } else {
            null
        }
        return cached
            ?: (dao.getById(notNullId, posNext.masterDataDatabase) as Image?).also {
                // cache too if required
                if (posNext.objectsToCache.containsKey(Image::class)) {
                    val storedCache = posNext.objectsToCache[Image::class]
                    // A null load is never stored, so an id absent from the database reaches the
                    // dao again on every invocation.
                    if (storedCache != null && it != null) {
                        storedCache.put(notNullId, it)
                    }
                }
            }
    }
}
