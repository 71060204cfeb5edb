/*
 * After a page of master data is saved, evicts each saved object from that resource type's cache
 * by its id, refreshes product code lookups for products, then reports progress.
 */
package net.selsania.korona.pos.next.core.utils

import cloud.apiv3.model.Product
import cloud.apiv3.model.ResultList
import com.sksamuel.aedile.core.Cache
import java.util.UUID
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.store.dao.masterData.ProductCodesDao
import org.koin.java.KoinJavaComponent

internal suspend fun PosNextBuilder.invalidateCachedObjects(
    resourceType: KClass<*>, currentPage: ResultList<*>, saved: List<Any?>
) {
    // Resolved from Koin lazily, on first access, under the builder's qualifier.
    val posNext: PosNext by KoinJavaComponent.inject(PosNext::class.java, posNextQualifier)
    if (posNext.objectsToCache.containsKey(resourceType)) {
        saved.forEach { savedObj ->
            savedObj?.let {
                // Find the 'id' property on the saved entry
                val id = savedObj::class.memberProperties.find { it.name == "id" }?.call(savedObj)
                // Null entries and objects lacking an id property are skipped, leaving their cache
                // entries untouched.
                if (id != null) {
                    (posNext.objectsToCache[resourceType] as Cache<UUID, *>).invalidate(id as UUID)
                    posNext.log.trace("Invalidated {} with id {} from cache.", resourceType.simpleName, id)
                }
            }
        }
    }

    // Stored products keep the code lookup table in step.
    if (resourceType == Product::class) ProductCodesDao.batchUpdate(saved.filterIsInstance<Product>(), posNext.masterDataDatabase)

    // Progress is reported only when a tracker was set.
    masterDataProgressTracker?.invoke(posNext, resourceType, currentPage, saved)
}
