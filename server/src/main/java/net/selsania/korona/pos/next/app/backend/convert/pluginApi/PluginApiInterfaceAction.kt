/*
 * Converts plugin API actions into the app's message models: a nullable discount action becomes a
 * one-element manual discount list, custom references become a type-to-ref map, and bundled sale
 * actions become subproduct infos. The bundled-sale conversion reuses the reference conversion for
 * each action's custom references.
 */
package net.selsania.korona.pos.next.app.backend.convert.pluginApi

import com.ionspin.kotlin.bignum.decimal.BigDecimal

import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.EnumWrapper.Companion.wrap
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.model.app.message.ManualDiscount
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.app.message.Reference
import net.selsania.korona.pos.next.model.app.message.SubproductInfo
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * A null receiver yields null rather than an empty list; a missing label becomes an empty string
 * and a missing amount becomes zero.
 */
fun net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface.DiscountAction?.toManualDiscount(): List<ManualDiscount>? {
    val discount = this ?: return null
    return listOf(
        ManualDiscount(
            label = discount.label ?: "",
            operand = discount.amount ?: BigDecimal.ZERO,
            discountType = (if (discount.percent == true) {
                ManualDiscount.DiscountType.RELATIVE
            } else {
                ManualDiscount.DiscountType.ABSOLUTE
            }).wrap(),
            level = discount.level
        )
    )
}

fun List<net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface.CustomReference>?.toExternalReference(): Map<String, String>? {
    val referenceList = this ?: return null
    // References lacking a type or ref are dropped before associating; when two references share a
    // type, associate keeps the later ref.
    return referenceList
        .filter { reference -> reference.type != null && reference.ref != null }
        .associate { reference ->
            (reference.type ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            )) to (reference.ref ?: throw NextException(
                "No value was present for type ${String::class.simpleName}.",
                MessageKey.GENERAL_ERROR
            ))
        }
}

/**
 * Each action's recognition code becomes a number reference, and non-null custom data is stored
 * under the key customData; null info texts or custom references stay null.
 */
fun List<PluginApiInterface.BundledSaleAction>.toSubProductInfo(): List<SubproductInfo> = map { bundledSaleAction ->
    SubproductInfo(
        productReference = Reference.Number(number = bundledSaleAction.recognitionCode),
        price = bundledSaleAction.price,
        infoTexts = bundledSaleAction.infoTexts?.map { infoText -> PosTransaction.InfoText(text = infoText) },
        quantity = bundledSaleAction.quantity,
        serialNumbers = bundledSaleAction.serialNumbers,
        temporaryExternalReferences = bundledSaleAction.customData?.let { customData -> mapOf("customData" to customData) },
        externalReferences = bundledSaleAction.customReferences.toExternalReference()
    )
}
