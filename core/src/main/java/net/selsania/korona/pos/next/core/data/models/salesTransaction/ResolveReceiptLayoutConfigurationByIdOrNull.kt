/*
 * Produces the ReceiptLayoutConfiguration for one id, returning a cached instance when the cache
 * registered for this type has it, otherwise querying the dao on the master data database and
 * caching a non-null result. Without a registered cache every call reads the database.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.ReceiptLayoutConfiguration
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class ResolveReceiptLayoutConfigurationByIdOrNull(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val dao: DocumentDao<*>
) : () -> ReceiptLayoutConfiguration? {

    override fun invoke(): ReceiptLayoutConfiguration? {
        // look up the cache first, if one is registered for this type
        val cached = if (posNext.objectsToCache.containsKey(ReceiptLayoutConfiguration::class)) {
            posNext.objectsToCache[ReceiptLayoutConfiguration::class]?.getOrNull(notNullId) as? ReceiptLayoutConfiguration
        } else {
            null
        }
        // The dao result uses a hard cast, so a non-null object of another type throws
        // ClassCastException, unlike the cache path, which turns a mismatch into null.
        return cached
            ?: (dao.getById(notNullId, posNext.masterDataDatabase) as ReceiptLayoutConfiguration?).also {
                // cache too if required
                if (posNext.objectsToCache.containsKey(ReceiptLayoutConfiguration::class)) {
                    val storedCache = posNext.objectsToCache[ReceiptLayoutConfiguration::class]
                    if (storedCache != null && it != null) {
                        storedCache.put(notNullId, it)
                    }
                }
            }
    }
}
