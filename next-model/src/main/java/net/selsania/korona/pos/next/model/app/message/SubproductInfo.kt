/*
 * Describes one sub-product entry of a sale message as a serializable data class, with its schema
 * definition taken from the JsonSchema annotations. Every field except productReference is
 * nullable and defaults to null, so a JSON payload may leave those fields out. Price and quantity
 * use StudioKotlinBigDecimalSerializer. Serial numbers and both sides of externalReferences go
 * through StudioStringSerializer, while temporaryExternalReferences keeps plain String
 * serialization. subProductSelections holds more SubproductInfo values, so entries can nest to any
 * depth the payload gives.
 */
package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * SerialName fixes the serialized type name to SubproductInfo, which matches the schema definition
 * id, so renaming or moving the class leaves that name unchanged.
 */
@Serializable
@SerialName("SubproductInfo")
@JsonSchema.Definition(id = "SubproductInfo")
data class SubproductInfo(
    @JsonSchema.Description(
        lines = ["The reference of the product to add as sale."]
    )
    val productReference: Reference,

    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = [
            "An optional price for the SubProduct to override the standard or set one if none is set originally.",
            "It will be treated as total price related to the quantity of this sub product bundle."
        ]
    )
    val price: BigDecimal? = null,

    @JsonSchema.Description(
        lines = ["An optional list of InfoTexts to add to the sale."]
    )
    val infoTexts: List<PosTransaction.InfoText>? = null,

    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = ["The number of this sub-product per unit of the parent bundle/product. (aka: bundle quantity, unit quantity) (default == 1)"]
    )
    val quantity: BigDecimal? = null,

    @JsonSchema.Description(
        lines = ["A list of SerialNumbers. (required if product has serial number required)"]
    )
    val serialNumbers: List<@Serializable(with = StudioStringSerializer::class) String>? = null,

    @JsonSchema.Description(
        lines = ["A map of key-value pairs that are only available in pos and not exported to KORONA.studio."]
    )
    val temporaryExternalReferences: Map<String, String>? = null,

    @JsonSchema.Description(
        lines = ["A map of key-value pairs that are exported to KORONA.studio."]
    )
    val externalReferences: Map<@Serializable(with = StudioStringSerializer::class) String, @Serializable(with = StudioStringSerializer::class) String>? = null,

    @JsonSchema.Description(
        lines = ["A list of sub product selections."]
    )
    val subProductSelections: List<SubproductInfo>? = null,

)
