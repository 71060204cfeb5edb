/*
 * Resolves one Currency by a fixed id and returns it as a WithRevision, or null. It reads the
 * Currency cache held by PosNext and falls back to the DAO and the master-data database. A loaded
 * document is then put into the cache under the same id.
 */
package net.selsania.korona.pos.next.core.fiscalization.retailforce

import cloud.apiv3.model.Currency
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class CurrencyByIdResolver(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val documentDao: DocumentDao<*>
) : () -> WithRevision? {

    /**
     * Both a missing Currency cache and a cached value of another type fall through to the DAO.
     */
    override fun invoke(): WithRevision? =
        posNext.objectsToCache[Currency::class]
            ?.getOrNull(notNullId)
            ?.let { it as? Currency }
            ?: run {
                documentDao.getById(notNullId, posNext.masterDataDatabase).also { newData ->
                    posNext.objectsToCache[Currency::class]
                        ?.let { cache ->
                            if(newData != null) {
                                // Only a non-null load is stored, so a missing id is queried again
                                // on the next call.
                                cache.put(notNullId, newData)
                            }
                        }
                }
            }

}
