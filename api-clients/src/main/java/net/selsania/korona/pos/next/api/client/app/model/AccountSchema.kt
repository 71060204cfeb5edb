/*
 * Models an account record for JSON exchange through kotlinx.serialization. It holds flags for
 * cash journal and customer display behaviour, a fiscal export business case, a type, and
 * references to a producer and a revenue account. Every property is nullable and defaults to null,
 * so a key missing from the payload decodes as null and callers must check each field. The nested
 * reference classes carry only id, name and number. The two enums fix which strings are sent and
 * accepted. UUID values go through kotlinx.uuid's default serializer.
 */
package net.selsania.korona.pos.next.api.client.app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

@Serializable
@SerialName(value = "Account")
data class AccountSchema(

    @SerialName(value = "active")
    val active: kotlin.Boolean? = null,

    @SerialName(value = "cashJournalRelevant")
    val cashJournalRelevant: kotlin.Boolean? = null,

    @SerialName(value = "denominationInput")
    val denominationInput: kotlin.Boolean? = null,

    @SerialName(value = "exclusive")
    val exclusive: kotlin.Boolean? = null,

    @SerialName(value = "fiscalExportBusinessCase")
    val fiscalExportBusinessCase: FiscalExportBusinessCaseEnum? = null,

    @Serializable(with = Serializer.Default::class) @SerialName(value = "id")
    val id: UUID? = null,

    @SerialName(value = "invertInCashJournal")
    val invertInCashJournal: kotlin.Boolean? = null,

    @SerialName(value = "name")
    val name: kotlin.String? = null,

    @SerialName(value = "number")
    val number: kotlin.String? = null,

    @SerialName(value = "producer")
    val producer: Producer? = null,

    @SerialName(value = "requiresSerialNumber")
    val requiresSerialNumber: kotlin.Boolean? = null,

    @SerialName(value = "revenueAccount")
    val revenueAccount: RevenueAccount? = null,

    @SerialName(value = "revision")
    val revision: kotlin.Long? = null,

    @SerialName(value = "showTransactionOnCustomerDisplay")
    val showTransactionOnCustomerDisplay: kotlin.Boolean? = null,

    @SerialName(value = "type")
    val type: TypeEnum? = null
) {


    /**
     * Producer is a lightweight reference holding only an id, name and number, each null when
     * absent. Its descriptor is named "Producer".
     */
    @SerialName(value = "Producer")
    @Serializable
    data class Producer(
        @Serializable(with = Serializer.Default::class) @SerialName(value = "id")
        val id: UUID? = null,

        @SerialName(value = "name")
        val name: kotlin.String? = null,

        @SerialName(value = "number")
        val number: kotlin.String? = null
    )


    /**
     * RevenueAccount has the same shape as Producer but is a separate type. A revenue account
     * reference cannot be passed where a producer is expected.
     */
    @SerialName(value = "RevenueAccount")
    @Serializable
    data class RevenueAccount(
        @Serializable(with = Serializer.Default::class) @SerialName(value = "id")
        val id: UUID? = null,

        @SerialName(value = "name")
        val name: kotlin.String? = null,

        @SerialName(value = "number")
        val number: kotlin.String? = null
    )


    enum class FiscalExportBusinessCaseEnum {
        @SerialName(value = "ADVANCE_PAYMENT_CESSATION")
        ADVANCE_PAYMENT_CESSATION,
        @SerialName(value = "ADVANCE_PAYMENT_LIQUIDATION")
        ADVANCE_PAYMENT_LIQUIDATION,
        @SerialName(value = "CLAIM_ORIGINATION")
        CLAIM_ORIGINATION,
        @SerialName(value = "CLAIM_REDEMPTION")
        CLAIM_REDEMPTION,
        @SerialName(value = "DEPOSIT")
        DEPOSIT,
        @SerialName(value = "DEPOSIT_REFUND")
        DEPOSIT_REFUND,
        @SerialName(value = "DIFFERENCE_TARGET_ACTUAL")
        DIFFERENCE_TARGET_ACTUAL,
        @SerialName(value = "DISBURSEMENT")
        DISBURSEMENT,
        @SerialName(value = "DISCOUNT")
        DISCOUNT,
        @SerialName(value = "GRANT_REAL")
        GRANT_REAL,
        @SerialName(value = "GRANT_UNREAL")
        GRANT_UNREAL,
        @SerialName(value = "MONEY_TRANSIT")
        MONEY_TRANSIT,
        @SerialName(value = "OPENING_BALANCE")
        OPENING_BALANCE,
        @SerialName(value = "PAYMENT")
        PAYMENT,
        @SerialName(value = "PRIVATE_INSERT")
        PRIVATE_INSERT,
        @SerialName(value = "PRIVATE_WITHDRAWEL")
        PRIVATE_WITHDRAWEL,
        @SerialName(value = "REVENUE")
        REVENUE,
        @SerialName(value = "SINGLE_USE_VOUCHER_PAYMENT")
        SINGLE_USE_VOUCHER_PAYMENT,
        @SerialName(value = "SINGLE_USE_VOUCHER_PURCHASE")
        SINGLE_USE_VOUCHER_PURCHASE,
        @SerialName(value = "SURCHARGE")
        SURCHARGE,
        @SerialName(value = "TIP_EMPLOYEE")
        TIP_EMPLOYEE,
        @SerialName(value = "TIP_EMPLOYER")
        TIP_EMPLOYER,
        @SerialName(value = "VALUE_VOUCHER_PAYMENT")
        VALUE_VOUCHER_PAYMENT,
        @SerialName(value = "VALUE_VOUCHER_PURCHASE")
        VALUE_VOUCHER_PURCHASE,
        @SerialName(value = "WAGE_PAYMENT")
        WAGE_PAYMENT,
    }


    /**
     * Gives the account's direction, with exactly two allowed values.
     */
    enum class TypeEnum {
        /**
         * The string "DEPOSIT" also appears in FiscalExportBusinessCaseEnum, but the two enums are
         * distinct types. Their DEPOSIT constants are never equal to each other.
         */
        @SerialName(value = "DEPOSIT")
        DEPOSIT,
        @SerialName(value = "WITHDRAWAL")
        WITHDRAWAL,
    }

}
