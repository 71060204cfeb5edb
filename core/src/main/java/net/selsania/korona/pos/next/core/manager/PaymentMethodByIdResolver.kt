package net.selsania.korona.pos.next.core.manager

import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.WithRevision
import cloud.apiv3.store.dao.DocumentDao
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext

/**
 * Resolver that lazily resolves payment methods.
 *
 * @property posNext The PosNext instance with the caches.
 * @property id The ID of the payment method.
 * @property dao The DAO that can load the payment method if there's no cache entry.
 *
 * @constructor Initializes a new resolver for a payment method.
 */
class PaymentMethodByIdResolver(private val posNext: PosNext, private val id: UUID, private val dao: DocumentDao<*>) : () -> WithRevision? {

    /**
     * Checks the PaymentMethod cache first and asks the DAO only on a miss. Returns null when
     * neither the cache nor the DAO has the id.
     */
    override fun invoke(): WithRevision? {
        val cached = if (posNext.objectsToCache.containsKey(PaymentMethod::class)) {
            // If no cache entry exists or the entry isn't a PaymentMethod, the safe cast below
            // counts it as a miss.
            val cache = posNext.objectsToCache[PaymentMethod::class]
            cache?.getOrNull(id) as? PaymentMethod?
        } else {
            null
        }

        return cached ?: run {
            val paymentMethod = dao.getById(id, posNext.masterDataDatabase)

            // Only non-null results are cached, so an unknown id reaches the DAO on every call.
            if (posNext.objectsToCache.containsKey(PaymentMethod::class)) {
                val cache = posNext.objectsToCache[PaymentMethod::class]
                if (cache != null && paymentMethod != null)
                    cache.put(id, paymentMethod)
            }

            paymentMethod
        }
    }
}
