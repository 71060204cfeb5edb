package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName(value = "ServicePagePosTransaction")
@kotlin.Suppress("unused")
class ServicePagePosTransactionSchema {

    /**
     * SerialName gives a short descriptor name instead of the nested qualified one.
     */
    @Serializable
    @SerialName(value = "Results")
    class Results(
        val total: Total
    ) {

        @Serializable
        @SerialName(value = "VoucherTransactions")
        class VoucherTransactions(
            val total: Total
        ) {

            enum class TypeEnum {

                /**
                 * SerialName fixes the JSON strings, so renaming a constant leaves the wire value
                 * unchanged.
                 */
                @kotlinx.serialization.SerialName(value = "CREDIT") CREDIT,

                @kotlinx.serialization.SerialName(value = "DEBIT") DEBIT;
            }
        }
    }
}
