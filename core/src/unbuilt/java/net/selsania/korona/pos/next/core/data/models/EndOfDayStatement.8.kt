/*
 * Defines a printable end-of-day statement that converts to the cloud API model, with a nested
 * summary holding seven sets of per-category totals: accounts, cashiers, commodity groups,
 * customer groups, payments, taxes and vouchers. The summary's companion converts in both
 * directions by mapping each set element by element with that element type's own converter. Coming
 * in, each API collection is rebuilt as a set; going out, each set is mapped back with the
 * element's toApiv3.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * Serialized under the fixed name "EndOfDayStatement", independent of the class's package.
 */
@Serializable
@SerialName("EndOfDayStatement")
public class EndOfDayStatement : PrinterDevice.Printable, ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement> {

    /**
     * Every category is a Set, so entries that compare equal are held only once.
     */
    @Serializable
    class EndOfDayStatementSummary(
        val accounts: Set<AccountSummary>,
        val cashiers: Set<CashierSummary>,
        val commodityGroups: Set<CommodityGroupSummary>,
        val customerGroups: Set<CustomerGroupSummary>,
        val payments: Set<PaymentSummary>,
        val taxes: Set<TaxSummary>,
        val vouchers: Set<VoucherSummary>
    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        // Converts summaries to and from the API model; missing sets become empty.
        public companion object : Apiv3Converter<EndOfDayStatementSummary, cloud.apiv3.model.EndOfDayStatementSummary> {
            override fun fromApiv3(
                input: cloud.apiv3.model.EndOfDayStatementSummary,
                posNext: PosNext,
                useFallback: Boolean
            ): EndOfDayStatementSummary {
                // mapTo fills a fresh mutable set, so API entries that convert to equal summaries
                // collapse; three accounts of which two convert equal yield a set of two.
                val accounts = input.accounts?.mapTo(mutableSetOf()) { AccountSummary.fromApiv3(it, posNext) } ?: setOf()
                val cashiers = input.cashiers?.mapTo(mutableSetOf()) { CashierSummary.fromApiv3(it, posNext) } ?: setOf()
                val commodityGroups = input.commodityGroups?.mapTo(mutableSetOf()) { CommodityGroupSummary.fromApiv3(it, posNext) } ?: setOf()
                val customerGroups = input.customerGroups?.mapTo(mutableSetOf()) { CustomerGroupSummary.fromApiv3(it, posNext) } ?: setOf()
                val payments = input.payments?.mapTo(mutableSetOf()) { PaymentSummary.fromApiv3(it, posNext) } ?: setOf()
                val taxes = input.taxes?.mapTo(mutableSetOf()) { TaxSummary.fromApiv3(it, posNext) } ?: setOf()
                val vouchers = input.vouchers?.mapTo(mutableSetOf()) { VoucherSummary.fromApiv3(it, posNext) } ?: setOf()
                // Arguments are positional, so their order must match this class's constructor
                // parameters.
                return EndOfDayStatementSummary(accounts, cashiers, commodityGroups, customerGroups, payments, taxes, vouchers)
            }

            /**
             * Sets are passed positionally, so this order has to follow the API model
             * constructor's parameter order.
             */
            override fun toApiv3(input: EndOfDayStatementSummary) = cloud.apiv3.model.EndOfDayStatementSummary(
                input.accounts.mapTo(mutableSetOf()) { it.toApiv3() },
                input.cashiers.mapTo(mutableSetOf()) { it.toApiv3() },
                input.commodityGroups.mapTo(mutableSetOf()) { it.toApiv3() },
                input.customerGroups.mapTo(mutableSetOf()) { it.toApiv3() },
                input.payments.mapTo(mutableSetOf()) { it.toApiv3() },
                input.taxes.mapTo(mutableSetOf()) { it.toApiv3() },
                input.vouchers.mapTo(mutableSetOf()) { it.toApiv3() }
            )
        }
    }
}
