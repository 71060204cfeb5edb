/*
 * Turns a POS payment into a KassenbelegV1Data.Zahlung. The payment's currency and payment method
 * are each looked up by id in posNext.objectsToCache, and loaded from the master-data database
 * when the cache misses. The currency key becomes the currency code, and the method's service type
 * decides between bar and unbar.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import cloud.apiv3.model.Currency
import cloud.apiv3.model.PaymentMethod
import cloud.apiv3.model.Service
import cloud.apiv3.store.dao.CurrencyDao
import cloud.apiv3.store.dao.PaymentMethodDao
import net.selsania.korona.pos.fiskus.de.dsfinvk.CurrencyCode
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.KassenbelegV1Data
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.payment.Payment

fun Payment.toSwissbitPayment(posNext: PosNext): KassenbelegV1Data.Zahlung {
    // Taken from the object cache if present, otherwise loaded from the master data and put into the cache
    val currency = this.currency?.id?.let { currencyId ->
        posNext.whenContains(Currency::class) {
            // as? yields null when the cached entry is not a Currency, so that case falls through
            // to the database load like a miss.
            val cached = if (posNext.objectsToCache.containsKey(Currency::class)) {
                posNext.objectsToCache[Currency::class]?.getOrNull(currencyId) as? Currency
            } else {
                null
            }
            cached ?: CurrencyDao.getById(currencyId, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(Currency::class)) {
                    val storedCache = posNext.objectsToCache[Currency::class]
                    // Only non-null results are stored, so an id with no record is queried again
                    // on every call.
                    if (storedCache != null && computed != null) {
                        storedCache.put(currencyId, computed)
                    }
                }
            }
        }
    }
    // A payment without a currency id, or whose currency resolves to null, falls back to the key
    // "USD".
    val currencyCode = CurrencyCode.fromString(currency?.key ?: "USD")
    // The id is read here, before the local paymentMethod below shadows the receiver's property of
    // the same name.
    val paymentMethodId = paymentMethod.id
    // Same cache-or-load lookup as for the currency
    val paymentMethod = paymentMethodId?.let { methodId ->
        posNext.whenContains(PaymentMethod::class) {
            val cached = if (posNext.objectsToCache.containsKey(PaymentMethod::class)) {
                posNext.objectsToCache[PaymentMethod::class]?.getOrNull(methodId) as? PaymentMethod
            } else {
                null
            }
            cached ?: PaymentMethodDao.getById(methodId, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(PaymentMethod::class)) {
                    val storedCache = posNext.objectsToCache[PaymentMethod::class]
                    if (storedCache != null && computed != null) {
                        storedCache.put(methodId, computed)
                    }
                }
            }
        }
    }

    // A null anywhere in this chain counts as cash, and every other service type is booked as
    // unbar.
    return when (paymentMethod?.paymentService?.type?.knownValue ?: Service.TypeEnum.CASH) {
        Service.TypeEnum.CASH -> KassenbelegV1Data.bar(amount, currencyCode)
        else -> KassenbelegV1Data.unbar(amount, currencyCode)
    }
}
