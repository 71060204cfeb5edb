/*
 * Prints each payment print document in list order as a PaymentTerminalReceipt built from its
 * lines, with automatic-printing consideration turned off.
 */
package net.selsania.korona.pos.next.core.manager

import java.util.UUID
import net.selsania.korona.pos.next.print.next.models.general.PaymentTerminalReceipt
import net.selsania.korona.pos.payment.misc.Payment
import org.koin.java.KoinJavaComponent

internal suspend fun DeviceManager.printPaymentDocuments(printDocuments: List<Payment.PrintDocument>, posId: UUID) {
    printDocuments.forEach {
        // For each document, a DeviceManager is fetched from Koin under posNext's qualifier, and
        // the print goes through that instance, not the receiver.
        val deviceManager = KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value
        // The printSync result is ignored, so an unsuccessful print doesn't stop the later
        // documents.
        deviceManager.printSync(posId, PaymentTerminalReceipt(it.lines.map { pdl -> pdl.line }), false)
    }
}
