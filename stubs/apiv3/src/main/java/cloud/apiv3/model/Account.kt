// Stand-in for Account of the back-office API client library (cloud.apiv3): only the members the program uses.
package cloud.apiv3.model

import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.EnumWrapperSerializer

@Serializable
data class Account(
    val active: Boolean? = null,
    val cashJournalRelevant: Boolean? = null,
    val denominationInput: Boolean? = null,
    val exclusive: Boolean? = null,
    val fiscalExportBusinessCase: @Serializable(with = Account.FiscalExportBusinessCaseEnum.Serializer::class) EnumWrapper<Account.FiscalExportBusinessCaseEnum>? = null,
    override val id: @Serializable(with = UUIDSerializer::class) UUID? = null,
    val invertInCashJournal: Boolean? = null,
    override val name: String? = null,
    override val number: String? = null,
    val producer: ModelReference? = null,
    val requiresSerialNumber: Boolean? = null,
    val revenueAccount: ModelReference? = null,
    val showTransactionOnCustomerDisplay: Boolean? = null,
    val type: @Serializable(with = Account.TypeEnum.Serializer::class) EnumWrapper<Account.TypeEnum>? = null,
    override val revision: Long? = null,
) : WithRevision, WithName, WithNumber {
    @Serializable
    enum class FiscalExportBusinessCaseEnum {
        ADVANCE_PAYMENT_CESSATION, ADVANCE_PAYMENT_LIQUIDATION, CLAIM_ORIGINATION, CLAIM_REDEMPTION, DEPOSIT, DEPOSIT_REFUND, DIFFERENCE_TARGET_ACTUAL, DISBURSEMENT, DISCOUNT, GRANT_REAL, GRANT_UNREAL, MONEY_TRANSIT, OPENING_BALANCE, PAYMENT, PRIVATE_INSERT, PRIVATE_WITHDRAWEL, REVENUE, SINGLE_USE_VOUCHER_PAYMENT, SINGLE_USE_VOUCHER_PURCHASE, SURCHARGE, TIP_EMPLOYEE, TIP_EMPLOYER, VALUE_VOUCHER_PAYMENT, VALUE_VOUCHER_PURCHASE, WAGE_PAYMENT;

        object Serializer : KSerializer<EnumWrapper<FiscalExportBusinessCaseEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, FiscalExportBusinessCaseEnum::class)
    }

    @Serializable
    enum class TypeEnum {
        DEPOSIT, WITHDRAWAL;

        object Serializer : KSerializer<EnumWrapper<TypeEnum>> by EnumWrapperSerializer({ entries.toTypedArray() }, TypeEnum::class)
    }
}
