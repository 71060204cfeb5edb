/*
 * Prints a gift receipt for one POS. The DeviceManager finds that POS's printer, the current
 * transaction is turned into a print object marked as a gift receipt, and the printer prints it.
 * Any exception thrown inside the runCatching block goes to handleError. Only a successful print
 * sends a TransactionUpdate with this message's contextId back to the POS.
 */
package net.selsania.korona.pos.next.app.backend.websocket.messages

import java.util.UUID

import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.posTransaction.toPosTransaction
import net.selsania.korona.pos.next.app.backend.utils.handleError
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.devices.print.PrinterDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.model.app.message.PrintGiftReceiptAction
import net.selsania.korona.pos.next.model.app.message.TransactionUpdate
import net.selsania.korona.pos.next.model.core.MessageKey
import net.selsania.korona.pos.next.print.next.models.receipt.ReceiptType

suspend fun PrintGiftReceiptAction.handle(posId: UUID, currentTransaction: SalesTransaction) {
    val result = runCatching {
        val deviceManager = Bootstrap.posNext.get<DeviceManager>()
        // The as? cast means a missing device and a device that is not a PrinterDevice both end in
        // the same NextException with NO_PRINTER_FOUND.
        val printerDevice: PrinterDevice =
            deviceManager.findDeviceForPOSByCategory(
                posId,
                Device.Category.PRINTER
            ) as? PrinterDevice
                ?: throw NextException("No printer found for POS $posId", MessageKey.NO_PRINTER_FOUND)

        // Only the receipt type is changed on the converted object, and everything else stays as
        // toPrintObject built it.
        val printObject =
            currentTransaction.toPrintObject(
                emptyMap(),
                Bootstrap.posNext
            ).copy(type = ReceiptType.GIFT)

        printerDevice.print(printObject)
    }
    result.exceptionOrNull()?.let { handleError(this, it, posId) }
    // The update carries the transaction as it was passed in, because printing does not change it.
    if (result.isSuccess) WebsocketPos.send(
        posId,
        TransactionUpdate(contextId, currentTransaction.toPosTransaction(posId))
    )
}
