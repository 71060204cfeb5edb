package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer

/**
 * Action request to return a SaleBundle from a pos transaction.
 *
 * @property contextId The context id of the message to keep track on the context of a conversation.
 * @property posTransactionNumber The number of the pos transaction.
 * @property posTransactionSource The source of the pos transaction.
 * @property saleBundleId The ID of the SaleBundle to return.
 * @property quantity Quantity of the items in SaleBundle. Default == all.
 * @property returnReason An optional reason about why the SaleBundle should be returned.
 */
@Serializable
@SerialName("ReturnSaleBundleFromPosTransactionAction")
public data class ReturnSaleBundleFromPosTransactionAction(
    @JsonSchema.Description("The context id of the message to keep track on the context of a conversation.")
    override val contextId: String,
    @JsonSchema.Description("The number of the pos transaction.")
    val posTransactionNumber: String,
    @Serializable(with= QuerySource.Serializer::class)
    @JsonSchema.Description("The source of the pos transaction.")
    val posTransactionSource: EnumWrapper<QuerySource>,
    @Serializable(with= Serializer.Default::class)
    @JsonSchema.Description("The ID of the SaleBundle to return.")
    val saleBundleId: UUID,
    @Serializable(with= StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description("Quantity of the items in SaleBundle. Default == all.")
    val quantity: BigDecimal? = null,
    @Serializable(with= StudioStringSerializer::class)
    @JsonSchema.Description("An optional reason about why the SaleBundle should be returned.")
    val returnReason: String? = null,
) : ActionRequest
