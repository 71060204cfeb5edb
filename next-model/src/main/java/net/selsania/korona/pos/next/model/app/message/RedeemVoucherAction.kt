package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer

/**
 * Action for requesting the redemption of a voucher.
 *
 * @param contextId The context id of the message to keep track on the context of a conversation.
 * @param voucherReference The [Reference] to the voucher on the PosTransaction to redeem.
 * @param amount The amount to redeem on the voucher.
 */
@Serializable
@SerialName("RedeemVoucherAction")
public data class RedeemVoucherAction(
    @JsonSchema.Description(lines = ["The context id of the message to keep track on the context of a conversation."])
    override val contextId: String,

    @JsonSchema.Description(lines = ["The reference of the voucher on the PosTransaction to redeem."])
    val voucherReference: Reference,
    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(lines = ["The desired amount to redeem from the voucher."])
    val amount: BigDecimal,
) : ActionRequest, InputActionResult
