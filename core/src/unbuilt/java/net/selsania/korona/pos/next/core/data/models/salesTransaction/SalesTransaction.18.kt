/*
 * Models a sales transaction bound to a Pos, declared convertible to both the API and the
 * calculations receipt, numbered by IdNumberModel and printable, with nested serializable types
 * for a lock and the transaction state.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import cloud.apiv3.model.Receipt
import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.calculations.core.receipt.Receipt as ReceiptCalculations
import net.selsania.korona.pos.next.core.data.models.base.IdNumberModel
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice

@Serializable
class SalesTransaction(
    private val pos: Pos
) : ToApiv3Convertable<Receipt>, ToCalculationsConvertable<ReceiptCalculations>,
    IdNumberModel, PrinterDevice.Printable {

    /**
     * lockedPosId names UUIDSerializer because kotlinx.serialization has no built-in serializer
     * for java.util.UUID.
     */
    @Serializable
    data class SalesTransactionLock(
        @Serializable(with = UUIDSerializer::class)
        val lockedPosId: UUID
    )

    /**
     * Constants serialize by name by default, so renaming BOOKING or PAYMENT changes the encoded
     * values.
     */
    @Serializable
    enum class TransactionState {
        BOOKING,
        PAYMENT,
    }
}
