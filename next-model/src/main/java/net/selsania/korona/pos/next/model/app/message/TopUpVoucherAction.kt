package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer

/**
 * An action asking to top up the referenced voucher by amount. The serial name pins the type name
 * written when this is serialized polymorphically, so renaming or moving the class keeps that name
 * unchanged.
 */
@Serializable
@SerialName("TopUpVoucherAction")
public data class TopUpVoucherAction(
    /**
     * The context id of the message to keep track on the context of a conversation.
     */
    @JsonSchema.Description(
        lines = ["The context id of the message to keep track on the context of a conversation."],
    )
    public override val contextId: String,
    /**
     * The reference of the Voucher to top up.
     */
    @JsonSchema.Description(
        lines = ["The reference of the Voucher to top up."],
    )
    public val voucherReference: Reference,
    /**
     * The desired amount to top up on the Voucher.
     */
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = ["The desired amount to top up on the Voucher."],
    )
    public val amount: BigDecimal,
) : ActionRequest
