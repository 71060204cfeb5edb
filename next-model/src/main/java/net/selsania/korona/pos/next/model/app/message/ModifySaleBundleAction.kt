/*
 * Describes a request to change one existing SaleBundle, found by saleBundleId, inside the
 * conversation named by contextId. The class is a plain data holder that kotlinx.serialization
 * turns to and from JSON, with JsonSchema descriptions on each property for schema output. All
 * properties except contextId and saleBundleId default to null, so a message may carry only the
 * fields it sets. Custom serializers control the wire form of the decimals, the serial numbers,
 * the exported reference map and the sector selection.
 */
package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

@Serializable
@SerialName("ModifySaleBundleAction")
data class ModifySaleBundleAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,
    @JsonSchema.Description(lines = ["The id of the specific SaleBundle."])
    val saleBundleId: UUID,
    @JsonSchema.Description(lines = ["The quantity to modify the specific SaleBundle to."])
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    val quantity: BigDecimal? = null,
    @JsonSchema.Description(lines = ["The price to modify the specific SaleBundle to."])
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    val price: BigDecimal? = null,
    @JsonSchema.Description(lines = ["The infoTexts of the specific SaleBundle."])
    val infoTexts: List<PosTransaction.InfoText>? = null,
    @JsonSchema.Description(
        lines = [
            "A list of SerialNumbers. (required if product has serial number required)",
        ],
    )
    val serialNumbers: List<@Serializable(with = StudioStringSerializer::class) String>? = null,
    @JsonSchema.Description(lines = ["A map of key-value pairs that are only available in pos and not exported to KORONA.studio."])
    val temporaryExternalReferences: Map<String, String>? = null,
    @JsonSchema.Description(lines = ["A map of key-value pairs that are exported to KORONA.studio."])
    val externalReferences: Map<@Serializable(with = StudioStringSerializer::class) String, @Serializable(with = StudioStringSerializer::class) String>? = null,
    @JsonSchema.Description(lines = ["An optional list of sub product selections of the specific SaleBundle. If set, all previously added additional sales will be overridden."])
    val subProductSelections: List<SubproductInfo>? = null,
    @JsonSchema.Description(lines = ["An optional reference of a seller to (re-) assign to this sale. No changes on 'null'."])
    @Polymorphic
    val sellerReference: Reference? = null,
    @JsonSchema.Description(lines = ["A possible, manual discount to apply to the specific SaleBundle."])
    val manualDiscounts: List<ManualDiscount>? = null,
    @JsonSchema.Description(lines = ["An optional sector selection to (re-) assign to this sale. No changes on 'null'."])
    @Serializable(with = SectorSelection.Serializer::class)
    val sectorSelection: EnumWrapper<SectorSelection>? = null,
    @JsonSchema.Description(lines = ["An optional list of tags to assign to this sale."])
    val tagReferences: List<Reference>? = null,
) : ActionRequest, InputActionResult
