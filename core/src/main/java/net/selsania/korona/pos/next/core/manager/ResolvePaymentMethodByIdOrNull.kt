package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Tries to resolve a payment method instance by id from the cache or else from database.
 *
 * @param posNext A [PosNext] instance.
 * @param id [UUID] of the requested [PaymentMethod].
 * @param dao Concrete [DocumentDao] to use [PaymentMethod] from.
 */
internal class ResolvePaymentMethodByIdOrNull(
    private val posNext: PosNext,
    private val id: UUID,
    private val dao: DocumentDao<*>,
) : () -> WithRevision? {

    override operator fun invoke(): WithRevision? {
        // The cache is read only if one is registered for PaymentMethod. An entry that is not a
        // PaymentMethod becomes null through the safe cast and is fetched again.
        var obj: WithRevision? =
            if ( posNext.objectsToCache.containsKey(key = PaymentMethod::class) ) {
                posNext.objectsToCache[ PaymentMethod::class ]?.getOrNull(key = id) as? PaymentMethod
            } else {
                null
            }

        if ( obj == null ) {
            obj = dao.getById(id = id, posNext.masterDataDatabase)
            // Null results are never cached, so a missing id reaches the database each time.
            if ( posNext.objectsToCache.containsKey(key = PaymentMethod::class) && obj != null ) {
                posNext.objectsToCache[ PaymentMethod::class ]?.put(key = id, value = obj)
            }
        }

        return obj
    }
}
