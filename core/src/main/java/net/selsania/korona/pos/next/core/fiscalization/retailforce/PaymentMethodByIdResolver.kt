/*
 * Resolves one PaymentMethod by a fixed id. The PaymentMethod cache on PosNext is tried first. On
 * a miss, the DAO loads the document from the master-data database and stores it in that cache, so
 * repeat calls avoid the database.
 */
package net.selsania.korona.pos.next.core.fiscalization.retailforce

import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class PaymentMethodByIdResolver(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val documentDao: DocumentDao<*>
) : () -> WithRevision? {

    /**
     * An entry of another type, or no cache for PaymentMethod, counts as a miss.
     */
    override fun invoke(): WithRevision? =
        posNext.objectsToCache[PaymentMethod::class]
            ?.getOrNull(notNullId)
            ?.let { it as? PaymentMethod }
            ?: run {
                documentDao.getById(notNullId, posNext.masterDataDatabase).also { newData ->
                    posNext.objectsToCache[PaymentMethod::class]
                        ?.let { cache ->
                            if(newData != null) {
                                // Null loads are not stored, so an unknown id goes to the database
                                // each time.
                                cache.put(notNullId, newData)
                            }
                        }
                }
            }

}
