/*
 * Holds a serializable, printable end-of-day statement model and a nested summary that groups sets
 * of per-account, cashier, commodity-group, customer-group, payment, tax and voucher figures.
 * Account summaries convert to and from the apiv3 cloud model through their companion object, and
 * the instance conversion delegates to it.
 */
package net.selsania.korona.pos.next.core.data.models

import cloud.apiv3.model.serializer.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * Every constructor parameter has a default, so a payload may omit any field; productType falls
 * back to "POS_NEXT".
 */
@Serializable
@SerialName("EndOfDayStatement")
class EndOfDayStatement(
    override val number: String? = null,
    override val print: Boolean = false,

    val remarks: String? = null,

    val product: String? = null,
    val productType: String = "POS_NEXT",

    val from: ZonedDateTime? = null,
    val to: ZonedDateTime? = null,
    val toCount: Int? = null,
    val fromCount: Int? = null,

    override val printTemplate: ModelReference? = null,
    val printTable: List<PrintText>? = null,
) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {
    /**
     * Each collection defaults to an empty set, so a summary with no data still holds seven
     * non-null sets.
     */
    @Serializable
    class EndOfDayStatementSummary(
        val accounts: Set<AccountSummary> = emptySet(),
        val cashiers: Set<CashierSummary> = emptySet(),
        val commodityGroups: Set<CommodityGroupSummary> = emptySet(),
        val customerGroups: Set<CustomerGroupSummary> = emptySet(),
        val payments: Set<PaymentSummary> = emptySet(),
        val taxes: Set<TaxSummary> = emptySet(),
        val vouchers: Set<VoucherSummary> = emptySet()
    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {
        /**
         * Equality covers all three fields, so two account summaries with the same account, amount
         * and transactions count as one element in the accounts set.
         */
        @Serializable
        data class AccountSummary(
            val account: ModelReference? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val amount: BigDecimal? = null,
            @Serializable(with = BigDecimalSerializer::class)
            val transactions: BigDecimal? = null,
        ) : ToApiv3Convertable<cloud.apiv3.model.AccountSummary> {
            companion object : Apiv3Converter<AccountSummary, cloud.apiv3.model.AccountSummary> {
                /**
                 * The account reference is resolved with posNext, and the useFallback flag is not
                 * used here. The amount and transactions values are copied across unchanged.
                 */
                override fun fromApiv3(
                    input: cloud.apiv3.model.AccountSummary,
                    posNext: PosNext,
                    useFallback: Boolean
                ) =
                    AccountSummary(
                        ModelReference.fromApiv3OrNull(input.account, posNext),
                        input.amount,
                        input.transactions
                    )

                /**
                 * A null account stays null because of the safe call, and both BigDecimal values
                 * pass through as they are.
                 */
                override fun toApiv3(input: AccountSummary) =
                    cloud.apiv3.model.AccountSummary(
                        input.account?.toApiv3(),
                        input.amount,
                        input.transactions
                    )
            }

            /**
             * Delegating to the companion keeps a single field mapping for both conversion routes.
             */
            override fun toApiv3() = toApiv3(this)
        }

    }
}
