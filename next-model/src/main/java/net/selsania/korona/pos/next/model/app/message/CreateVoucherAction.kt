/*
 * Describes a serializable request to create a voucher from a referenced voucher configuration for
 * a given amount, optionally with a voucher number, and tied to a conversation through its
 * contextId.
 */
package net.selsania.korona.pos.next.model.app.message

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.cloud.integration.jss.JsonSchema
import net.selsania.korona.pos.next.model.app.message.serialize.StudioKotlinBigDecimalSerializer

/**
 * The serial name fixes the type name written for this class when it is serialized
 * polymorphically; voucherNumber may be missing from input and then becomes null.
 */
@Serializable
@SerialName("CreateVoucherAction")
data class CreateVoucherAction(
    @JsonSchema.Description(
        lines = [
            "The context id of the message to keep track on the context of a conversation.",
        ],
    )
    override val contextId: String,
    @JsonSchema.Description(
        lines = [
            "The reference of the voucher configuration to create a voucher.",
        ],
    )
    val voucherConfigurationReference: Reference,

    @Serializable(with = StudioKotlinBigDecimalSerializer::class)
    @JsonSchema.Description(
        lines = [
            "The desired amount of the voucher.",
        ],
    )
    val amount: BigDecimal,

    @JsonSchema.Description(
        lines = [
            "The number of the voucher.",
        ],
    )
    val voucherNumber: String? = null,
) : ActionRequest
