package net.selsania.korona.pos.next.api.client.app.model

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import net.selsania.korona.pos.next.model.app.message.serialize.KotlinBigDecimalSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * RedeemVoucher action.
 *
 * @param amount amount redeemed
 * @param contextId context of operation
 * @param voucherReference the voucher
 */
@Serializable
@SerialName("RedeemVoucherAction")
data class RedeemVoucherAction(

    @Serializable(KotlinBigDecimalSerializer::class)
    @SerialName("amount")
    val amount: BigDecimal,

    @SerialName("contextId")
    val contextId: String,

    @SerialName("voucherReference")
    val voucherReference: ReferenceSchemaInterface
) : InputActionResultSchemaInterface {

}
