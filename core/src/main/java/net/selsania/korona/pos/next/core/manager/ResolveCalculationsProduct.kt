/*
 * Turns a product id into the calculations-layer Product. The API product document is fetched
 * inside whenContains, preferring the object cache for its class over the database. It is then
 * converted into the app's Product model with apiConverter, and that model into the calculations
 * Product. A null id or a missing document gives null.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.calculations.core.receipt.product.Product
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import java.util.UUID

internal suspend fun PosNext.resolveCalculationsProduct(id: UUID?): Product? {
    // The app-level Product companion supplies both the DAO and the converter from API document to
    // app model.
    val referenceConverter = net.selsania.korona.pos.next.core.data.models.product.Product
    val dao = referenceConverter.dao
    val revision = id?.let { uuid ->
        whenContains(cloud.apiv3.model.Product::class) {
            // Looks the document up in the object cache first and caches what the DAO returns.
            val cached = if (objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                objectsToCache[cloud.apiv3.model.Product::class]
                    ?.getOrNull(uuid)
                    ?.let { it as? cloud.apiv3.model.Product }
            } else {
                null
            }
            cached ?: dao.getById(uuid, masterDataDatabase).also { computed ->
                if (objectsToCache.containsKey(cloud.apiv3.model.Product::class)) {
                    val storedCache = objectsToCache[cloud.apiv3.model.Product::class]
                    // Only found products are cached, so an unknown id hits the database on each
                    // call.
                    if (storedCache != null && computed != null) {
                        storedCache.put(uuid, computed)
                    }
                }
            }
        }
    }
    val model = revision?.let { referenceConverter.apiConverter(it, this, false) as IdModel }
    return (model as net.selsania.korona.pos.next.core.data.models.product.Product?)?.toCalculations(this)
}
