/*
 * Prints the payment terminal documents of a finalized transaction. Each payment's authorization
 * print documents are turned into printer HTML, in payment order. Each document is then sent on
 * its own, as a single-document PaymentTerminalReceipt, to the device manager for the current
 * transaction's POS.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.next.print.next.models.general.PaymentTerminalReceipt
import org.koin.java.KoinJavaComponent

internal class PaymentTerminalReceiptPrinter(
    private val finalizedTransaction : SalesTransaction,
    private val salesTransaction : SalesTransaction,
    private val manager: TransactionManager
) {

    suspend fun print() {
        finalizedTransaction
            .payments
            .mapNotNull { payment ->
                payment.authorization?.printDocuments
                    ?.mapNotNull {
                        // A merchant receipt is skipped when its payment method attaches terminal
                        // data to the receipt. A payment with no authorization or no print
                        // documents adds nothing.
                        if(it.type == CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.MERCHANT_RECEIPT && payment.paymentMethod.attachPaymentTerminalDataToReceipt == true) {
                            return@mapNotNull null
                        }
                        it.toPrinterHTML()
                    }
            }.flatten().forEach {
                // The DeviceManager is resolved through Koin with the posNext qualifier once for
                // every document printed.
                KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, manager.posNext.qualifier).value.printSync(
                    salesTransaction.pos.id,
                    PaymentTerminalReceipt(listOf(it)),
                    true
                )
            }
    }

}
