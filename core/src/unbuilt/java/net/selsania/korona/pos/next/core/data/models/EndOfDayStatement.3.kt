/*
 * Models an end-of-day statement that kotlinx.serialization can encode, that converts to the apiv3
 * cloud model, and that a printer device accepts as Printable. The outer class holds no properties
 * of its own, and its nested summary carries the per-category sets.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * SerialName fixes the serialized type name, so encoded data keeps this name even if the class is
 * renamed or moved to another package.
 */
@Serializable
@SerialName("EndOfDayStatement")
class EndOfDayStatement : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    /**
     * Per-category summary sets of an end-of-day statement; every set defaults to empty.
     */
    @Serializable
    data class EndOfDayStatementSummary(
        val accounts: Set<AccountSummary> = emptySet(),
        val cashiers: Set<CashierSummary> = emptySet(),
        val commodityGroups: Set<CommodityGroupSummary> = emptySet(),
        val customerGroups: Set<CustomerGroupSummary> = emptySet(),
        val payments: Set<PaymentSummary> = emptySet(),
        val taxes: Set<TaxSummary> = emptySet(),
        val vouchers: Set<VoucherSummary> = emptySet()
    ) : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        /**
         * Hands this summary to a toApiv3 overload reached through the EndOfDayStatementSummary
         * name, so the per-set mapping is done there and not in this member.
         */
        override fun toApiv3(): cloud.apiv3.model.EndOfDayStatementSummary = EndOfDayStatementSummary.toApiv3(this)
    }
}
