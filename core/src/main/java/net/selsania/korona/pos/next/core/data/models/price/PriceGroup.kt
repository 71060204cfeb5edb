/*
 * Models a price group with its currency and converts it between the Apiv3 form, this form and the
 * calculations-core form. The companion's fromApiv3 resolves the referenced currency through the
 * shared posNext.objectsToCache map or, failing that, the master data database, then builds the
 * model. toApiv3 goes the other way and stores the currency only as a reference. toCalculations
 * chains the two, passing the currency's own Apiv3 form to the Apiv3 toCalculations extension. The
 * companion also serves as a ReferenceConverter bound to PriceGroupDao, with toFallback supplying
 * a placeholder for unresolved references.
 */
package net.selsania.korona.pos.next.core.data.models.price

import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.PriceGroupDao
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * When built by fromApiv3, a missing active or netPrices flag becomes false and a missing number
 * or name becomes an empty string, while a missing id, currency or revision throws instead.
 */
@Serializable
data class PriceGroup (
    val active: Boolean,
    val currency: Currency,
    val netPrices: Boolean,
    val revision: Long,
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID,
    override val number: String,
    override val name: String
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PriceGroup>, ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.PriceGroup> {
    /**
     * Converts this model to its Apiv3 representation.
     *
     * @return The Apiv3 representation of [PriceGroup].
     */
    override fun toApiv3() = Companion.toApiv3(this)

    /**
     * Converts this [PriceGroup] to its corresponding calculations-core representation.
     *
     * This function transforms the `PriceGroup` into a calculations-core-compatible `PriceGroup`
     * by way of its Apiv3 representation and the Apiv3 representation of its currency.
     *
     * @return A calculations-core `PriceGroup` containing the equivalent data.
     */
    override suspend fun toCalculations(posNext: PosNext) =
        toApiv3().toCalculations(currency.toApiv3())

    /**
     * The ReferenceConverter lambda forwards its three arguments unchanged to fromApiv3, so
     * reference resolution and direct conversion share one code path.
     */
    companion object : ReferenceConverter<PriceGroup, cloud.apiv3.model.PriceGroup>(PriceGroupDao, { it, database, useFallback ->
        PriceGroup.fromApiv3(it, database, useFallback)
    }), Apiv3Converter<PriceGroup, cloud.apiv3.model.PriceGroup> {
        /**
         * Converts from Apiv3.
         *
         * @param input The Apiv3 component.
         * @param posNext The [PosNext] instance.
         * @return The corresponding [PriceGroup] instance.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.PriceGroup,
            posNext: PosNext,
            useFallback: Boolean
        ): PriceGroup {
            // The currency reference and its id are both mandatory; either being absent throws a
            // NextException with GENERAL_ERROR rather than using a fallback currency.
            val currencyReference = input.currency
                ?: throw NextException("No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.", MessageKey.GENERAL_ERROR)
            val currencyId = currencyReference.id
                ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
            val currencyDao = Currency.dao
            val currencyClass = cloud.apiv3.model.Currency::class
            // Prefer the cached currency; otherwise load it from the master data database and cache it
            val cachedCurrency = posNext.objectsToCache[currencyClass]?.getOrNull(currencyId) as? cloud.apiv3.model.Currency
            // If the cache holds no map for the Currency class, both the lookup and the later put
            // are skipped by the safe calls, so every conversion reads the database. A cached
            // entry of another type fails the cast and is treated as a miss.
            val resolvedCurrency = cachedCurrency
                ?: currencyDao.getById(currencyId, posNext.masterDataDatabase)?.also {
                    posNext.objectsToCache[currencyClass]?.put(currencyId, it)
                }
                ?: throw NextException("Entry with $currencyId not found in table ${currencyDao.tableName}", MessageKey.GENERAL_ERROR)
            // The currency is always converted with useFallback false, whatever flag this call
            // received.
            val currency = Currency.apiConverter(resolvedCurrency, posNext, false)
            // The nullable Apiv3 revision is required here and is widened with toLong.
            return PriceGroup(
                active = input.active == true,
                currency = currency,
                id = input.id
                    ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
                number = input.number ?: "",
                name = input.name ?: "",
                netPrices = input.netPrices == true,
                revision = (input.revision ?: throw NextException("No value was present for type ${Long::class.simpleName}.", MessageKey.GENERAL_ERROR)).toLong()
            )
        }

        /**
         * Converts to Apiv3.
         *
         * @param input The [PriceGroup] component.
         * @return The corresponding [PriceGroup] Apiv3 component.
         */
        override fun toApiv3(input: PriceGroup) = cloud.apiv3.model.PriceGroup(
            active = input.active,
            currency = input.currency.toApiv3Reference(),
            id = input.id,
            name = input.name,
            netPrices = input.netPrices,
            number = input.number,
            revision = input.revision
        )

        // The placeholder is inactive, uses gross prices and has revision 0. It keeps the
        // reference's id and labels when present, otherwise UUIDNIL and "Deleted". Its currency is
        // the fallback built from the empty reference.
        override fun toFallback(input: cloud.apiv3.model.ModelReference) = PriceGroup(
            active = false,
            currency = Currency.toFallback(ReferenceConverter.EMPTY.toApiv3()),
            id = input.id ?: UUIDNIL,
            number = input.number ?: "Deleted",
            name = input.name ?: "Deleted",
            netPrices = false,
            revision = 0L
        )
    }
}
