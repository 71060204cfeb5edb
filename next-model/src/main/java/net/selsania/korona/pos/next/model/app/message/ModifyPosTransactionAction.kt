package net.selsania.korona.pos.next.model.app.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * The request message to modify the current POS transaction.
 */
@Serializable
@SerialName("ModifyPosTransactionAction")
data class ModifyPosTransactionAction(
    @property:JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @property:JsonSchema.Description("The infoTexts of the PosTransaction.")
    val infoTexts: List<PosTransaction.InfoText>? = null,
    @property:JsonSchema.Description("A map of key-value pairs that are only available in pos and not exported to KORONA.studio.")
    val temporaryExternalReferences: Map<String, String>? = null,
    @property:JsonSchema.Description("A map of key-value pairs that are exported to KORONA.studio.")
    val externalReferences: Map<
        @Serializable(with = StudioStringSerializer::class) String,
            @Serializable(
                with = StudioStringSerializer::class,
            ) String
        >? = null,
    @property:JsonSchema.Description("A possible, manual discount to apply to the PosTransaction.")
    val manualDiscounts: List<ManualDiscount>? = null,
    @property:JsonSchema.Description("An optional list of references to promotions, that shall be excluded in the current transaction.")
    val excludedPromotionReferences: List<Reference>? = null,
) : ActionRequest
