/*
 * Resolves a model reference to its DiscountLevel and can be passed wherever a (ModelReference) ->
 * DiscountLevel? function is expected. A null id gives null; otherwise the lookup runs inside
 * posNext.whenContains for DiscountLevel, trying the object cache for that class before the
 * database.
 */
package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.DiscountLevel
import cloud.apiv3.model.ModelReference
import cloud.apiv3.store.dao.DiscountLevelDao
import cloud.apiv3.store.dao.DocumentDao
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.utils.extensions.whenContains

internal class DiscountLevelReferenceResolver(private val posNext: PosNext) :
    (ModelReference) -> DiscountLevel? {
    override fun invoke(reference: ModelReference): DiscountLevel? {
        val ref = reference.id
        @Suppress("UNCHECKED_CAST")
        val dao = DiscountLevelDao as DocumentDao<*>
        return ref?.let { uuid ->
            posNext.whenContains(DiscountLevel::class) {
                // Looks the document up in the object cache first and caches what the DAO returns.
                val cached = if (posNext.objectsToCache.containsKey(DiscountLevel::class)) {
                    posNext.objectsToCache[DiscountLevel::class]
                        ?.getOrNull(uuid)
                        ?.let { it as? DiscountLevel }
                } else {
                    null
                }
                cached ?: dao.getById(uuid, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(DiscountLevel::class)) {
                        val storedCache = posNext.objectsToCache[DiscountLevel::class]
                        // Null DAO results are not stored, so an unknown id goes to the database
                        // again on every call.
                        if (storedCache != null && computed != null) {
                            storedCache.put(uuid, computed)
                        }
                    }
                }
            }
        } as DiscountLevel?
    }
}
