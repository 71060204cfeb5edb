/*
 * Picks the first product price that applies to a given product code, time and organizational
 * unit. For each price it checks, it resolves the unit by id. It looks first in the shared
 * posNext.objectsToCache map and otherwise loads from the master data database, adding a loaded
 * unit to the cache. It then tests the price, converted to its calculations form, with a
 * pricePredicate built from that unit's price group.
 */
package net.selsania.korona.pos.next.core.data.models.product

import cloud.apiv3.model.OrganizationalUnit
import cloud.apiv3.store.dao.OrganizationalUnitDao
import java.time.OffsetDateTime
import net.selsania.korona.pos.calculations.apiv3.receipt.product.pricePredicate
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.utils.extensions.whenContains

/**
 * Returns null when the list is empty, when the unit reference has no id, or when the resolved
 * unit has no price group, because every element then fails the test.
 */
suspend fun List<ProductPrice>.findSalePriceOrNull(
    productCode: String?,
    dateTime: OffsetDateTime = OffsetDateTime.now(),
    organizationalUnitModel: ModelReference,
    posNext: PosNext,
) = this.find { price ->
    val organizationalUnit =
        organizationalUnitModel.id?.let { id ->
            posNext.whenContains(OrganizationalUnit::class) {
                // Prefer the cached unit; otherwise load it from the master data database and cache it
                val cached =
                    if (posNext.objectsToCache.containsKey(OrganizationalUnit::class)) {
                        // The safe cast turns an entry of another type into null, which falls
                        // through to a database load.
                        posNext.objectsToCache[OrganizationalUnit::class]?.getOrNull(id) as? OrganizationalUnit
                    } else {
                        null
                    }
                cached
                    ?: OrganizationalUnitDao.getById(id, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(OrganizationalUnit::class)) {
                            // A loaded unit is stored only if a unit cache already exists and the
                            // load returned a non-null unit.
                            val storedCache = posNext.objectsToCache[OrganizationalUnit::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(id, computed)
                            }
                        }
                    }
            }
        }
    val priceGroup = organizationalUnit?.priceGroup
    if (priceGroup != null) {
        // A null productCode is passed as an empty string.
        pricePredicate(
            productCode = productCode ?: "",
            dateTime = dateTime,
            priceGroupReference = priceGroup,
            organizationalUnitPathReference = organizationalUnitModel.toApiv3Reference(),
        )(price.toCalculations(posNext))
    } else {
        false
    }
}
