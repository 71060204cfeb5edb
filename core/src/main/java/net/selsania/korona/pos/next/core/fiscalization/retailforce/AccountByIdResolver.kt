/*
 * Resolves one Account by a fixed id. It checks the Account cache on PosNext first, and on a miss
 * loads the document through the DAO from the master-data database. A loaded result is written
 * back to that cache, so later lookups skip the database.
 */
package net.selsania.korona.pos.next.core.fiscalization.retailforce

import cloud.apiv3.model.Account
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

class AccountByIdResolver(
    private val posNext: PosNext,
    private val notNullId: UUID,
    private val documentDao: DocumentDao<*>
) : () -> WithRevision? {

    /**
     * A cached entry that is not an Account counts as a miss, as does a missing Account cache.
     */
    override fun invoke(): WithRevision? =
        posNext.objectsToCache[Account::class]
            ?.getOrNull(notNullId)
            ?.let { it as? Account }
            ?: run {
                documentDao.getById(notNullId, posNext.masterDataDatabase).also { newData ->
                    posNext.objectsToCache[Account::class]
                        ?.let { cache ->
                            if(newData != null) {
                                // Null results are never cached, so an unknown id reaches the
                                // database on every call.
                                cache.put(notNullId, newData)
                            }
                        }
                }
            }

}
