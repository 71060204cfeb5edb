/*
 * Converts a voided receipt item between the app's serializable model and the generated apiv3
 * model. The companion object holds the mapping in both directions, and the instance toApiv3
 * reuses it. Nested references and the total are converted by their own converters. Temporary
 * external references never cross to or from the apiv3 model.
 */
package net.selsania.korona.pos.next.core.data.models.receipt

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import cloud.apiv3.model.VoidedReceiptItem as GeneratedVoidedReceiptItem

/**
 * Every property has a default, so missing keys decode to null or an empty map. Quantity uses
 * BigDecimalSerializer for encoding.
 */
@Serializable
data class VoidedReceiptItem(
    val account: ModelReference? = null,

    val temporaryExternalReferences: Map<String, String> = emptyMap(),
    val externalReferences: Map<String, String> = emptyMap(),
    val indent: Int? = null,
    val product: ModelReference? = null,
    @Serializable(with = BigDecimalSerializer::class)
    val quantity: BigDecimal? = null,
    val total: TotalPrice? = null,
) : ToApiv3Convertable<GeneratedVoidedReceiptItem> {
    companion object : Apiv3Converter<VoidedReceiptItem, GeneratedVoidedReceiptItem> {
        /**
         * A null field in the input stays null, and nested conversion is skipped. A null
         * externalReferences becomes an empty map, so the local model never holds null there.
         */
        override fun fromApiv3(
            input: GeneratedVoidedReceiptItem,
            posNext: PosNext,
            useFallback: Boolean,
        ): VoidedReceiptItem {

            // temporaryExternalReferences are local only and keep their default
            return VoidedReceiptItem(
                account = input.account?.let { ModelReference.fromApiv3(it, posNext) },
                externalReferences = input.externalReferences ?: emptyMap(),
                indent = input.indent,
                product = input.product?.let { ModelReference.fromApiv3(it, posNext) },
                quantity = input.quantity,
                total = input.total?.let { TotalPrice.fromApiv3(it, posNext) },
            )
        }

        /**
         * External references are passed through as they are, so an empty map goes out as an empty
         * map rather than null.
         */
        override fun toApiv3(input: VoidedReceiptItem): GeneratedVoidedReceiptItem {
            return GeneratedVoidedReceiptItem(
                account = input.account?.toApiv3(),
                externalReferences = input.externalReferences,
                indent = input.indent,
                product = input.product?.toApiv3(),
                quantity = input.quantity,
                total = input.total?.toApiv3(),
            )
        }

    }

    /**
     * Delegating to the companion keeps both entry points on one mapping.
     */
    override fun toApiv3(): GeneratedVoidedReceiptItem {
        return Companion.toApiv3(this)
    }
}
