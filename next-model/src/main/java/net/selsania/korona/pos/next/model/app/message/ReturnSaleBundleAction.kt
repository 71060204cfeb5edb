package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * The backend requests the return of the given SaleBundle.
 */
@Serializable
@SerialName("ReturnSaleBundleAction")
data class ReturnSaleBundleAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("The ID of the SaleBundle to return.")
    val saleBundleId: UUID,
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description("Quantity of the items in SaleBundle. Default == all.")
    val quantity: BigDecimal? = null,
    @Serializable(with = StudioStringSerializer::class)
    @JsonSchema.Description("An optional reason about why the SaleBundle should be returned.")
    val returnReason: String? = null,
) : ActionRequest
