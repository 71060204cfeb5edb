package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer
import net.selsania.korona.pos.next.model.app.message.serialize.StudioStringSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The request to add a payment.
 */
@Serializable
@SerialName("AddPaymentAction")
public data class AddPaymentAction(
    /**
     * The context id of the message to keep track on the context of a conversation.
     */
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation."
        ]
    )
    override val contextId: String,
    /**
     * The optional reference of a PaymentMethod that shall be paid with. If none is set, the default PaymentMethod of the POS is used.
     */
    @JsonSchema.Description(
        lines = [
            "The optional reference of a PaymentMethod that shall be paid with. If none is set, the default PaymentMethod of the POS is used."
        ]
    )
    public val paymentMethodReference: Reference? = null,
    /**
     * An optional amount to define the amount of the payment. If none is set, the amount will be the remaining debt on the PosTransaction.
     */
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = [
            "An optional amount to define the amount of the payment. If none is set, the amount will be the remaining debt on the PosTransaction."
        ]
    )
    public val amount: BigDecimal? = null,
    /**
     * A map of key-value pairs that are only available in pos and not exported to KORONA.studio.
     */
    @JsonSchema.Description(
        lines = [
            "A map of key-value pairs that are only available in pos and not exported to KORONA.studio."
        ]
    )
    public val temporaryExternalReferences: Map<String, String>? = null,
    /**
     * A map of key-value pairs that are exported to KORONA.studio.
     */
    @JsonSchema.Description(lines = ["A map of key-value pairs that are exported to KORONA.studio."])
    public val externalReferences: Map<
        @Serializable(with = StudioStringSerializer::class) String,
        @Serializable(with = StudioStringSerializer::class) String>? = null
) : ActionRequest
