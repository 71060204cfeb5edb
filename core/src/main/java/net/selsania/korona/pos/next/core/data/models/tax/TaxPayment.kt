/*
 * Holds one tax payment (amount, whether it is included, rate and its sales tax configuration) and
 * converts it between the Apiv3 wire model, the calculations library's tax payment and this
 * serializable form. Reading from Apiv3 resolves the sales tax reference by id through a per-class
 * cache on PosNext, falling back to the master data database and filling the cache. Conversion to
 * calculations passes through the Apiv3 form. Equality and hashing compare decimals by value, so
 * differing scales still match.
 */
package net.selsania.korona.pos.next.core.data.models.tax

import cloud.apiv3.model.serializer.BigDecimalSerializer

import java.math.BigDecimal
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.calculations.apiv3.receipt.tax.toCalculations
import net.selsania.korona.pos.calculations.core.receipt.tax.TaxDefinition
import net.selsania.korona.pos.calculations.core.receipt.tax.amount
import net.selsania.korona.pos.calculations.core.receipt.tax.taxationIncluded
import net.selsania.korona.pos.calculations.core.receipt.tax.taxationRate
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.FromCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.core.MessageKey
import cloud.apiv3.model.TaxPayment as Apiv3TaxPayment
import net.selsania.korona.pos.utils.money.tax.TaxPayment as CalculationsTaxPayment

/**
 * A tax payment
 * @property taxRate the tax rate for this payment
 * @property included is this payment included in the total?
 * @property amount the total tax amount
 * @property salesTax the used [SalesTax] configuration
 */
@Serializable
data class TaxPayment(
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal = BigDecimal.ZERO,
    val included: Boolean = false,
    val salesTax: SalesTax,
    @Serializable(with = BigDecimalSerializer::class)
    val taxRate: BigDecimal = BigDecimal.ZERO,
    ) : ToApiv3Convertable<Apiv3TaxPayment>, ToCalculationsConvertable<CalculationsTaxPayment<TaxDefinition>> {

    /**
     * Delegates to the companion so instance and companion conversions always agree.
     */
    override fun toApiv3() = Companion.toApiv3(this)

    override suspend fun toCalculations(posNext: PosNext): CalculationsTaxPayment<TaxDefinition> {
        // Builds the Apiv3 form first, then hands it to the calculations extension together with
        // this payment's sales tax as the taxation definition.
        return this.toApiv3().toCalculations(this.salesTax)
    }

    // BigDecimal values are compared by value, ignoring their scale
    override fun equals(other: Any?): Boolean {
        // compareTo is used instead of equals, so an amount of 1.0 equals 1.00.
        if (other !is TaxPayment) return false
        return amount.compareTo(other.amount) == 0 &&
            included == other.included &&
            salesTax == other.salesTax &&
            taxRate.compareTo(other.taxRate) == 0
    }

    /**
     * Must stay consistent with equals, so decimals are normalized before hashing.
     */
    override fun hashCode(): Int {
        var result = included.hashCode()
        // stripTrailingZeros maps 1.50 and 1.5 to the same value, giving equal hashes for values
        // that equals treats as equal.
        result = 31 * result + amount.stripTrailingZeros().hashCode()
        result = 31 * result + salesTax.hashCode()
        result = 31 * result + taxRate.stripTrailingZeros().hashCode()
        return result
    }

    companion object : Apiv3Converter<TaxPayment, Apiv3TaxPayment>, FromCalculationsConvertable<TaxPayment, CalculationsTaxPayment<TaxDefinition>> {
        override fun fromApiv3(
            input: Apiv3TaxPayment,
            posNext: PosNext,
            useFallback: Boolean
        ): TaxPayment {
            // A missing sales tax reference, or a reference without an id, ends in a
            // NextException; a payment is never built without a sales tax.
            val salesTax = input.salesTax?.let { reference ->
                val id = reference.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR,
                )
                val dao = SalesTax.dao
                val salesTaxClass = cloud.apiv3.model.SalesTax::class
                // Use the cached sales tax if available, otherwise load it from the master data database
                val cached = if (posNext.objectsToCache.containsKey(salesTaxClass)) {
                    // An entry that is absent or not an Apiv3 SalesTax yields null here, which
                    // sends the lookup on to the database.
                    posNext.objectsToCache[salesTaxClass]?.getOrNull(id) as? cloud.apiv3.model.SalesTax
                } else {
                    null
                }
                // The loaded row is cached only when this class already has a cache entry and both
                // the cache and the row are non-null; a missing row throws, naming the table.
                val resolved = cached ?: dao.getById(id, posNext.masterDataDatabase).also { computed ->
                    if (posNext.objectsToCache.containsKey(salesTaxClass)) {
                        val storedCache = posNext.objectsToCache[salesTaxClass]
                        if (storedCache != null && computed != null) {
                            storedCache.put(id, computed)
                        }
                    }
                } ?: throw NextException(
                    "Entry with $id not found in table ${dao.tableName}",
                    MessageKey.GENERAL_ERROR,
                )
                // The resolved Apiv3 sales tax is turned into the domain SalesTax with the
                // fallback flag set to false.
                SalesTax.apiConverter(resolved, posNext, false)
            } ?: throw NextException(
                "No value was present for type ${SalesTax::class.simpleName}.",
                MessageKey.GENERAL_ERROR,
            )
            // Missing amount or rate becomes zero, and a missing included flag becomes false.
            return TaxPayment(
                amount = input.amount ?: BigDecimal.ZERO,
                included = input.included == true,
                salesTax = salesTax,
                taxRate = input.taxRate ?: BigDecimal.ZERO,
            )
        }

        /**
         * Only a reference to the sales tax is written, so fromApiv3 has to resolve it again by
         * id.
         */
        override fun toApiv3(input: TaxPayment) = Apiv3TaxPayment(
            input.amount,
            input.included,
            input.salesTax.toApiv3Reference(),
            input.taxRate,
        )

        /**
         * The taxation identifier is cast to SalesTax; any other identifier type raises a
         * ClassCastException.
         */
        override fun fromCalculations(
            input: CalculationsTaxPayment<TaxDefinition>,
            posNext: PosNext,
        ) = TaxPayment(
            amount = input.amount,
            included = input.taxationIncluded,
            salesTax = input.taxation().identifier() as SalesTax,
            taxRate = input.taxationRate,
        )
    }
}
