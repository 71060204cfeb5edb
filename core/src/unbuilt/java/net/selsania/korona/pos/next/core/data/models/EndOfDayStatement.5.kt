/*
 * Models an end-of-day statement as kotlinx-serializable classes, each convertible to its
 * cloud.apiv3 counterpart; the per-cashier summary nests in the statement summary and hands its
 * conversion to its companion.
 */
package net.selsania.korona.pos.next.core.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

/**
 * Fixes the type name kotlinx.serialization writes and matches for this class, whatever its
 * package.
 */
@SerialName("EndOfDayStatement")
@Serializable
class EndOfDayStatement : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatement>, PrinterDevice.Printable {

    @Serializable
    class EndOfDayStatementSummary : ToApiv3Convertable<cloud.apiv3.model.EndOfDayStatementSummary> {

        /**
         * Every field defaults to null, so decoding succeeds when a payload omits any of them.
         */
        @Serializable
        data class CashierSummary(
            val cancelledItems: CashierSummaryAmountCountData? = null,
            val cancelledReceipts: CashierSummaryAmountCountData? = null,
            val cashier: ModelReference? = null,
            val receipts: CashierSummaryAmountCountData? = null,
            val returns: CashierSummaryAmountCountData? = null,
            val voidedReceipts: CashierSummaryAmountCountData? = null,
        ) : ToApiv3Convertable<cloud.apiv3.model.CashierSummary> {

            override fun toApiv3(): cloud.apiv3.model.CashierSummary {
                return Companion.toApiv3(this)
            }

        }

    }

}
