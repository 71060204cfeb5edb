/*
 * Holds a receipt's money totals (discount, gross, net, tax and per-rate tax payments) and
 * converts them to and from the cloud API model. Values arrive either from a calculation result
 * through updateFromCalculationsResult or from an API receipt. In the API receipt case, tax
 * payments are rebuilt from the item lines and each sales tax is looked up in a per-type object
 * cache before the master data database. Negation and addition let totals be reversed and
 * combined, and conversion back to the API model carries only gross, net and tax.
 */
package net.selsania.korona.pos.next.core.data.models.receipt

import cloud.apiv3.model.Receipt as ReceiptApiv3
import cloud.apiv3.model.ReceiptTotal as ReceiptTotalApiv3
import cloud.apiv3.model.SalesTax as SalesTaxApiv3
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer

import java.math.BigDecimal
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.calculations.core.receipt.PriceSum
import net.selsania.korona.pos.calculations.core.receipt.discount
import net.selsania.korona.pos.calculations.core.receipt.gross
import net.selsania.korona.pos.calculations.core.receipt.net
import net.selsania.korona.pos.calculations.core.receipt.tax
import net.selsania.korona.pos.calculations.core.receipt.taxPayments
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.tax.SalesTax
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.model.core.MessageKey

@Serializable
data class ReceiptTotal(

    @Serializable(with = BigDecimalSerializer::class)
    val discount: BigDecimal = BigDecimal.ZERO,
    @Serializable(with = BigDecimalSerializer::class)
    val gross: BigDecimal = BigDecimal.ZERO,
    @Serializable(with = BigDecimalSerializer::class)
    val net: BigDecimal = BigDecimal.ZERO,
    @Serializable(with = BigDecimalSerializer::class)
    val tax: BigDecimal = BigDecimal.ZERO,
    val taxPayments: List<TaxPayment> = emptyList(),
    @Serializable(with = UUIDSerializer::class)
    override val id: UUID = UUIDNIL

) : IdModel, ToApiv3Convertable<ReceiptTotalApiv3> {

    /**
     * Because this uses copy, the id is kept; each calculated tax payment is turned into a local
     * TaxPayment through TaxPayment.fromCalculations.
     */
    fun updateFromCalculationsResult(calculationsResult: PriceSum, posNext: PosNext): ReceiptTotal = copy(
        discount = calculationsResult.discount,
        gross = calculationsResult.gross,
        net = calculationsResult.net,
        tax = calculationsResult.tax,
        taxPayments = calculationsResult.taxPayments.map { TaxPayment.fromCalculations(it, posNext) }
    )

    override fun toApiv3(): ReceiptTotalApiv3 = toApiv3(this)

    /**
     * Negates the four amounts and keeps the id; taxPayments is left at its default empty list
     * rather than negated.
     */
    operator fun unaryMinus(): ReceiptTotal {
        return ReceiptTotal(discount.negate(), gross.negate(), net.negate(), tax.negate(), id = id)
    }

    /**
     * Adds field by field and keeps this total's id, for example gross 10.00 plus 2.50 gives
     * 12.50; taxPayments of both operands are dropped and the result has an empty list.
     */
    operator fun plus(total: ReceiptTotal): ReceiptTotal {
        return ReceiptTotal(discount + total.discount, gross + total.gross, net + total.net, tax + total.tax, id = id)
    }

    companion object : Apiv3Converter<ReceiptTotal, ReceiptTotalApiv3> {
        /**
         * Missing gross, net or tax become zero, discount stays zero and the id is always UUIDNIL.
         */
        override fun fromApiv3(
            input: ReceiptTotalApiv3, posNext: PosNext, useFallback: Boolean
        ) = ReceiptTotal(
            gross = input.gross ?: BigDecimal.ZERO,
            net = input.net ?: BigDecimal.ZERO,
            tax = input.tax ?: BigDecimal.ZERO,
            id = UUIDNIL
        )

        /**
         * Tax payments come only from items that have a product and a total; they are grouped by
         * rate, so two items at rate 19 with amounts 1.90 and 0.95 yield one payment of 2.85.
         */
        fun fromApiv3(
            input: ReceiptApiv3, posNext: PosNext, useFallback: Boolean
        ): ReceiptTotal = ReceiptTotal(
            gross = input.total?.gross ?: BigDecimal.ZERO,
            net = input.total?.net ?: BigDecimal.ZERO,
            tax = input.total?.tax ?: BigDecimal.ZERO,
            taxPayments = (input.items ?: emptyList()).asSequence().filter { it.product != null }
                .mapNotNull { it.total?.taxPayments }
                .flatten().groupBy { it.taxRate }.map {
                    // A single null amount in a group aborts the whole conversion with a
                    // NextException.
                    val amount = it.value.fold(BigDecimal.ZERO) { acc: BigDecimal, taxPayment ->
                        acc + (taxPayment.amount ?: throw NextException(
                            "No value was present for type ${BigDecimal::class.simpleName}.",
                            MessageKey.GENERAL_ERROR
                        ))
                    }
                    // The included flag, rate and sales tax come from the first payment of the
                    // group; the flags of the others are not checked.
                    val included = it.value.first().included ?: throw NextException(
                        "No value was present for type ${Boolean::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                    // A group built from payments with a null rate reaches this throw.
                    val taxRate = it.value.first().taxRate ?: throw NextException(
                        "No value was present for type ${BigDecimal::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                    val salesTaxReference = it.value.first().salesTax ?: throw NextException(
                        "No value was present for type ${cloud.apiv3.model.ModelReference::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )
                    val salesTaxId = salesTaxReference.id ?: throw NextException(
                        "No value was present for type ${UUID::class.simpleName}.",
                        MessageKey.GENERAL_ERROR
                    )

                    // Resolve the sales tax from the object cache, falling back to the master data database
                    val referenceConverter = SalesTax
                    val dao = referenceConverter.dao
                    // The cache is consulted only when the map has an entry for the SalesTaxApiv3
                    // type; a cached value of another type counts as a miss.
                    val cached = if (posNext.objectsToCache.containsKey(SalesTaxApiv3::class)) {
                        posNext.objectsToCache[SalesTaxApiv3::class]
                            ?.getOrNull(salesTaxId) as? SalesTaxApiv3
                    } else {
                        null
                    }
                    // On a miss, the sales tax is read from the master data database and stored in
                    // the type's cache, so later groups with the same id skip the database; an id
                    // absent from both ends in an exception naming the table.
                    val resolved = cached ?: dao.getById(salesTaxId, posNext.masterDataDatabase).also { computed ->
                        if (posNext.objectsToCache.containsKey(SalesTaxApiv3::class)) {
                            val storedCache = posNext.objectsToCache[SalesTaxApiv3::class]
                            if (storedCache != null && computed != null) {
                                storedCache.put(salesTaxId, computed)
                            }
                        }
                    } ?: throw NextException(
                        "Entry with $salesTaxId not found in table ${dao.tableName}",
                        MessageKey.GENERAL_ERROR
                    )
                    // Converts the resolved API record into the local SalesTax model with the
                    // fallback disabled.
                    val salesTax = referenceConverter.apiConverter(resolved, posNext, false)

                    TaxPayment(amount, included, salesTax, taxRate)
                }.toList(), id = UUIDNIL
        )

        /**
         * Discount, tax payments and id are not carried into the API model.
         */
        override fun toApiv3(input: ReceiptTotal) = ReceiptTotalApiv3(
            gross = input.gross, net = input.net, tax = input.tax
        )
    }
}
