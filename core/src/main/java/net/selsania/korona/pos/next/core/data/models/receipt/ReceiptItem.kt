/*
 * Maps a receipt line both ways between the app's serializable model and the cloud.apiv3
 * ReceiptItem model. fromApiv3 converts each nested reference, discount and total through its own
 * converter, passing the given posNext along. It also replaces null collections with empty ones
 * and a null quantity with zero. toApiv3 walks the same fields back, and the instance method hands
 * the work to the companion. The nested Type enum maps PRODUCT and VOUCHER one-to-one and wraps
 * the API value in an EnumWrapper.
 */
package net.selsania.korona.pos.next.core.data.models.receipt

import cloud.apiv3.model.ReceiptItemReturnReason
import cloud.apiv3.model.VoucherTransactionOld
import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.OffsetDateTimeSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.Apiv3EnumConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3EnumConvertable
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice

/**
 * Holds one receipt line as kotlinx serialization sees it. Only quantity has no default, so every
 * other field may be left out when decoding. The dates, id and quantity use the API model's
 * serializers, so their text form matches that model.
 */
@Serializable
data class ReceiptItem(
    val attendance: ModelReference? = null,
    @Serializable(OffsetDateTimeSerializer::class)
    val bookingTime: OffsetDateTime? = null,
    val commodityGroup: ModelReference? = null,
    @Serializable(OffsetDateTimeSerializer::class)
    val deliveryDate: OffsetDateTime? = null,
    val description: String? = null,
    val discounts: List<Discount> = emptyList(),
    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val externalReferences: Map<String, String> = emptyMap(),
    @Serializable(UUIDSerializer::class)
    val id: UUID? = null,
    val indent: Int? = null,
    val index: Int? = null,
    val infoTexts: List<String> = emptyList(),
    val manualPrice: Boolean? = null,
    val product: ModelReference? = null,
    @Serializable(BigDecimalSerializer::class)
    val quantity: BigDecimal,
    val recognitionNumber: String? = null,
    val returnOriginalReceiptReference: ModelReference? = null,
    val returnReason: ReceiptItemReturnReason? = null,
    val sector: ModelReference? = null,
    val seller: ModelReference? = null,
    val serialNumbers: Set<String> = emptySet(),
    val specialPriceConfiguration: ModelReference? = null,
    val total: TotalPrice? = null,
    val voucherTransaction: VoucherTransactionOld? = null,
    val voucherTransactionReference: ModelReference? = null,
) : ToApiv3Convertable<cloud.apiv3.model.ReceiptItem> {
    /**
     * Hands the work to the companion converter, so the mapping lives in one place and both call
     * styles give the same result.
     */
    override fun toApiv3(): cloud.apiv3.model.ReceiptItem {
        return ReceiptItem.toApiv3(this)
    }

    companion object :
        Apiv3Converter<ReceiptItem, cloud.apiv3.model.ReceiptItem> {
        /**
         * Builds a model from the API object field by field. posNext is passed on to each nested
         * converter, and plain values such as dates, strings and indexes are copied as they are.
         */
        override fun fromApiv3(
            input: cloud.apiv3.model.ReceiptItem, posNext: PosNext, useFallback: Boolean,
        ): ReceiptItem {
            // Each optional reference is converted only when present, so a null in the API object
            // stays null here rather than becoming an empty reference.
            val attendance = input.attendance?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            val bookingTime = input.bookingTime
            val commodityGroup = input.commodityGroup?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            val deliveryDate = input.deliveryDate
            val description = input.description
            // Null collections from the API become empty ones, matching the constructor defaults,
            // so callers need no null checks on discounts, external references, info texts or
            // serial numbers.
            val discounts = input.discounts?.map { Discount.fromApiv3(it, posNext) } ?: emptyList()
            // Only externalReferences is read from the API. temporaryExternalReferences is not
            // passed to the constructor below, so on a model built here it is always the empty
            // default.
            val externalReferences = input.externalReferences ?: emptyMap()
            val id = input.id
            val indent = input.indent
            val index = input.index
            val infoTexts = input.infoTexts ?: emptyList()
            val manualPrice = input.manualPrice
            val product = input.product?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            // Quantity is required in this model, so a missing API quantity becomes zero. For
            // example, an API item with quantity null converts to quantity 0, and converting it
            // back with toApiv3 sends 0 rather than null.
            val quantity = input.quantity ?: BigDecimal.ZERO
            val recognitionNumber = input.recognitionNumber
            val returnOriginalReceiptReference = input.returnOriginalReceiptReference?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            val returnReason = input.returnReason
            val sector = input.sector?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            val seller = input.seller?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            val serialNumbers = input.serialNumbers ?: emptySet()
            val specialPriceConfiguration = input.specialPriceConfiguration?.let {
                ModelReference.fromApiv3(it, posNext)
            }
            // The total uses its own converter, which also receives posNext, and keeps null as
            // null in the same way as the references.
            val total = input.total?.let {
                TotalPrice.fromApiv3(it, posNext)
            }
            val voucherTransaction = input.voucherTransaction
            val voucherTransactionReference = input.voucherTransactionReference?.let {
                ModelReference.fromApiv3(it, posNext)
            }

            return ReceiptItem(
                attendance = attendance,
                bookingTime = bookingTime,
                commodityGroup = commodityGroup,
                deliveryDate = deliveryDate,
                description = description,
                discounts = discounts,
                externalReferences = externalReferences,
                id = id,
                indent = indent,
                index = index,
                infoTexts = infoTexts,
                manualPrice = manualPrice,
                product = product,
                quantity = quantity,
                recognitionNumber = recognitionNumber,
                returnOriginalReceiptReference = returnOriginalReceiptReference,
                returnReason = returnReason,
                sector = sector,
                seller = seller,
                serialNumbers = serialNumbers,
                specialPriceConfiguration = specialPriceConfiguration,
                total = total,
                voucherTransaction = voucherTransaction,
                voucherTransactionReference = voucherTransactionReference,
            )
        }

        /**
         * Reverses fromApiv3 for each field it maps. temporaryExternalReferences has no
         * counterpart in the API object built here, so it is not sent.
         */
        override fun toApiv3(input: ReceiptItem): cloud.apiv3.model.ReceiptItem {
            val attendance = input.attendance?.toApiv3()
            val commodityGroup = input.commodityGroup?.toApiv3()
            // Discounts are never null on this side, so an item without discounts sends an empty
            // list, not null.
            val discounts = input.discounts.map { discount ->
                discount.toApiv3()
            }
            val product = input.product?.toApiv3()
            // clear the first two fields of the reference, keep the third
            val returnOriginalReceiptReference = input.returnOriginalReceiptReference?.toApiv3()?.copy(
                null,
                null,
            )
            val sector = input.sector?.toApiv3()
            val seller = input.seller?.toApiv3()
            val specialPriceConfiguration = input.specialPriceConfiguration?.toApiv3()
            // A null total stays null; otherwise the TotalPrice model's own toApiv3 converts it.
            val total = input.total?.toApiv3()
            val voucherTransactionReference = input.voucherTransactionReference?.toApiv3()

            // Dates, ids, strings, collections, return reason and the voucher transaction are
            // handed over from the model unchanged, since both sides use the same types for them.
            return cloud.apiv3.model.ReceiptItem(
                attendance = attendance,
                bookingTime = input.bookingTime,
                commodityGroup = commodityGroup,
                deliveryDate = input.deliveryDate,
                description = input.description,
                discounts = discounts,
                externalReferences = input.externalReferences,
                id = input.id,
                indent = input.indent,
                index = input.index,
                infoTexts = input.infoTexts,
                manualPrice = input.manualPrice,
                product = product,
                quantity = input.quantity,
                recognitionNumber = input.recognitionNumber,
                returnOriginalReceiptReference = returnOriginalReceiptReference,
                returnReason = input.returnReason,
                sector = sector,
                seller = seller,
                serialNumbers = input.serialNumbers,
                specialPriceConfiguration = specialPriceConfiguration,
                total = total,
                voucherTransaction = input.voucherTransaction,
                voucherTransactionReference = voucherTransactionReference,
            )
        }
    }

    /**
     * Mirrors the API's item type enum one-to-one. Adding a constant on either side makes the when
     * expressions below fail to compile until the mapping is extended.
     */
    enum class Type : ToApiv3EnumConvertable<cloud.apiv3.model.ReceiptItem.TypeEnum> {
        PRODUCT,
        VOUCHER,
        ;

        /**
         * Wraps the mapped API constant through the companion, so it yields the same EnumWrapper
         * as calling toApiv3Enum directly.
         */
        override fun toApiv3(): EnumWrapper<cloud.apiv3.model.ReceiptItem.TypeEnum> {
            return Companion.toApiv3Enum(this)
        }

        companion object : Apiv3EnumConverter<Type, cloud.apiv3.model.ReceiptItem.TypeEnum>() {
            override fun fromApiv3(
                input: cloud.apiv3.model.ReceiptItem.TypeEnum,
                posNext: PosNext,
                useFallback: Boolean,
            ): Type {
                // Both when expressions cover every constant without an else branch, so each value
                // maps to exactly one counterpart.
                return when (input) {
                    cloud.apiv3.model.ReceiptItem.TypeEnum.PRODUCT -> PRODUCT
                    cloud.apiv3.model.ReceiptItem.TypeEnum.VOUCHER -> VOUCHER
                }
            }

            override fun toApiv3(input: Type): cloud.apiv3.model.ReceiptItem.TypeEnum {
                return when (input) {
                    PRODUCT -> cloud.apiv3.model.ReceiptItem.TypeEnum.PRODUCT
                    VOUCHER -> cloud.apiv3.model.ReceiptItem.TypeEnum.VOUCHER
                }
            }

            /**
             * Builds the wrapper from three parts: the mapped constant's name, a one-element array
             * holding that constant, and the API enum's class. For VOUCHER this gives the name
             * VOUCHER and an array containing only TypeEnum.VOUCHER.
             */
            override fun toApiv3Enum(input: Type): EnumWrapper<cloud.apiv3.model.ReceiptItem.TypeEnum> {
                val te = toApiv3(input)

                return EnumWrapper(te.name, listOf(te).toTypedArray(), cloud.apiv3.model.ReceiptItem.TypeEnum::class)
            }
        }
    }
}
