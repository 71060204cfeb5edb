/*
 * Converts a sector's sales-tax entry between the domain model and the apiv3 model. Reading from
 * apiv3 turns the sales-tax reference into a full SalesTax by id. It takes that entry from
 * posNext's per-class object cache when present; otherwise it loads it from the master data
 * database and stores it in the cache, if a cache exists for that class. Writing back keeps the
 * index and reduces the sales tax to a reference.
 */
package net.selsania.korona.pos.next.core.data.models.sector

import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.tax.SalesTax
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class SectorSalesTaxItem(
    val index: Int? = null,
    val salesTax: SalesTax? = null,
) : ToApiv3Convertable<cloud.apiv3.model.SectorSalesTaxItem> {
    companion object : Apiv3Converter<SectorSalesTaxItem, cloud.apiv3.model.SectorSalesTaxItem> {
        /**
         * A null salesTax in the input yields null; a reference without an id, or an id with no
         * database row, throws NextException with GENERAL_ERROR.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.SectorSalesTaxItem,
            posNext: PosNext,
            useFallback: Boolean,
        ): SectorSalesTaxItem {
            return SectorSalesTaxItem(
                index = input.index,
                salesTax = input.salesTax?.let { reference ->
                    val id = reference.id
                        ?: throw NextException(
                            "No value was present for type ${UUID::class.simpleName}.",
                            MessageKey.GENERAL_ERROR,
                        )
                    val dao = SalesTax.dao
                    val salesTaxClass = cloud.apiv3.model.SalesTax::class
                    // Look in the object cache first, then load from the master data database and cache the result
                    val cached = if (posNext.objectsToCache.containsKey(salesTaxClass)) {
                        // A cached entry that is not an apiv3 SalesTax becomes null here, so the
                        // database is queried instead.
                        posNext.objectsToCache[salesTaxClass]?.getOrNull(id) as? cloud.apiv3.model.SalesTax
                    } else {
                        null
                    }
                    val revision = cached
                        ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
                            if (posNext.objectsToCache.containsKey(salesTaxClass)) {
                                val storedCache = posNext.objectsToCache[salesTaxClass]
                                // Null lookups are never cached, so a missing id hits the database
                                // and then the throw below on every call.
                                if (storedCache != null && computed != null) {
                                    storedCache.put(id, computed)
                                }
                            }
                        }
                        ?: throw NextException(
                            "Entry with $id not found in table ${dao.tableName}",
                            MessageKey.GENERAL_ERROR,
                        )
                    // The third argument is always false here, whatever useFallback this method
                    // received.
                    SalesTax.apiConverter(revision, posNext, false)
                },
            )
        }

        /**
         * Only the reference form of the sales tax is written, not its full data.
         */
        override fun toApiv3(input: SectorSalesTaxItem): cloud.apiv3.model.SectorSalesTaxItem {
            return cloud.apiv3.model.SectorSalesTaxItem(
                index = input.index,
                salesTax = input.salesTax?.toApiv3Reference(),
            )
        }
    }

    override fun toApiv3(): cloud.apiv3.model.SectorSalesTaxItem {
        return Companion.toApiv3(input = this)
    }
}
