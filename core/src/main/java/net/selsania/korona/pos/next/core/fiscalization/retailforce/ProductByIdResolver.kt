/*
 * Resolves one Product by a fixed id through the Product cache on PosNext. If the cache has no
 * match, it loads the document via the DAO from the master-data database. A found document is
 * cached under the same id before it is returned.
 */
package net.selsania.korona.pos.next.core.fiscalization.retailforce

import cloud.apiv3.model.Product
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class ProductByIdResolver(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val documentDao: DocumentDao<*>
) : () -> WithRevision? {

    /**
     * A cached value that is not a Product is ignored, so the DAO result is used instead.
     */
    override fun invoke(): WithRevision? =
        posNext.objectsToCache[Product::class]
            ?.getOrNull(notNullId)
            ?.let { it as? Product }
            ?: run {
                documentDao.getById(notNullId, posNext.masterDataDatabase).also { newData ->
                    posNext.objectsToCache[Product::class]
                        ?.let { cache ->
                            if(newData != null) {
                                // When no Product cache exists, the loaded value is still returned
                                // but not stored.
                                cache.put(notNullId, newData)
                            }
                        }
                }
            }

}
