package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * Sent under the serial name "AddSaleBundleAction", so renaming the class keeps the wire format,
 * but changing that name changes what senders must use for this type. Only contextId and
 * productReference are required. Every other field defaults to null, so a message that omits them
 * still decodes, and null means "not given". For example, quantity is left null here rather than
 * set to 1. Price and quantity go through StudioKotlinBigDecimalSerializer. Each serial number,
 * and each key and value of externalReferences, goes through StudioStringSerializer, while
 * temporaryExternalReferences uses plain String serialization. As a data class, two actions are
 * equal when all fields match, with lists and maps compared by content.
 */
@Serializable
@SerialName("AddSaleBundleAction")
data class AddSaleBundleAction(
    @property:JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,

    /**
     * The reference of the product to add as sale.
     */
    @property:JsonSchema.Description("The reference of the product to add as sale.")
    val productReference: Reference,

    /**
     * An optional recognition code for the sale.
     */
    @property:JsonSchema.Description("An optional recognition code for the sale.")
    val recognitionCode: String? = null,

    /**
     * An optional price for the Product to override the standard or set one if none is set originally.
     */
    @property:Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @property:JsonSchema.Description("An optional price for the Product to override the standard or set one if none is set originally.")
    val price: BigDecimal? = null,

    /**
     * An optional list of InfoTexts to add to the sale.
     */
    @property:JsonSchema.Description("An optional list of InfoTexts to add to the sale.")
    val infoTexts: List<PosTransaction.InfoText>? = null,

    /**
     * The quantity to add for the sale. (default == 1)
     */
    @property:Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @property:JsonSchema.Description("The quantity to add for the sale. (default == 1)")
    val quantity: BigDecimal? = null,

    /**
     * A list of SerialNumbers. (required if product has serial number required)
     */
    @property:JsonSchema.Description("A list of SerialNumbers. (required if product has serial number required)")
    val serialNumbers: List<@Serializable(with = StudioStringSerializer::class) String>? = null,

    /**
     * A map of key-value pairs that are only available in pos and not exported to KORONA.studio.
     */
    @property:JsonSchema.Description("A map of key-value pairs that are only available in pos and not exported to KORONA.studio.")
    val temporaryExternalReferences: Map<String, String>? = null,

    /**
     * A map of key-value pairs that are exported to KORONA.studio.
     */
    @property:JsonSchema.Description("A map of key-value pairs that are exported to KORONA.studio.")
    val externalReferences: Map<@Serializable(with = StudioStringSerializer::class) String, @Serializable(with = StudioStringSerializer::class) String>? = null,

    /**
     * A list of sub product selections.
     */
    @property:JsonSchema.Description("A list of sub product selections.")
    val subProductSelections: List<SubproductInfo>? = null,

    /**
     * An optional reference of a seller to assign to this sale.
     */
    @property:JsonSchema.Description("An optional reference of a seller to assign to this sale.")
    val sellerReference: Reference? = null,

    /**
     * A possible, manual discount to apply to this SaleBundle.
     */
    @property:JsonSchema.Description("A possible, manual discount to apply to this SaleBundle.")
    val manualDiscounts : List<ManualDiscount>? = null,

    /**
     * An optional sector selection to assign to this sale.
     */
    @property:Serializable(with = SectorSelection.Serializer::class)
    @property:JsonSchema.Description("An optional sector selection to assign to this sale.")
    val sectorSelection: EnumWrapper<SectorSelection>? = null,

    /**
     * An optional list of tags to assign to this sale.
     */
    @property:JsonSchema.Description("An optional list of tags to assign to this sale.")
    val tagReferences: List<Reference>? = null
) : ActionRequest, InputActionResult
