/*
 * Reprints the payment-terminal receipts stored on a sales transaction's payment authorizations.
 * The mode chooses customer receipts, merchant receipts, both or none. Each selected document is
 * turned into printer HTML and printed as its own receipt through the DeviceManager that Koin
 * resolves for this POS instance.
 */
package net.selsania.korona.pos.next.core.manager

import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.next.print.next.models.general.PaymentTerminalReceipt

import org.koin.java.KoinJavaComponent

suspend fun TransactionManager.reprintPaymentReceipts(salesTransaction: SalesTransaction, mode: TransactionManager.PaymentTerminalReceiptPrintMode) {
    // mapNotNull drops payments that have no authorization or no print documents. The per-payment
    // lists are then flattened, so printing follows payment order and then document order.
    salesTransaction.payments.mapNotNull { payment ->
        payment.authorization?.printDocuments?.mapNotNull { document ->
            when (mode) {
                // NONE selects no documents, so nothing is printed.
                TransactionManager.PaymentTerminalReceiptPrintMode.NONE -> null
                TransactionManager.PaymentTerminalReceiptPrintMode.CUSTOMER_RECEIPT -> {
                    if (document.type == CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.CUSTOMER_RECEIPT) {
                        document.toPrinterHTML()
                    } else {
                        null
                    }
                }
                TransactionManager.PaymentTerminalReceiptPrintMode.MERCHANT_RECEIPT -> {
                    if (document.type == CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.MERCHANT_RECEIPT) {
                        document.toPrinterHTML()
                    } else {
                        null
                    }
                }
                // BOTH prints every stored document, whatever its type.
                TransactionManager.PaymentTerminalReceiptPrintMode.BOTH -> {
                    document.toPrinterHTML()
                }
            }
        }
    }.flatten().forEach {
        // DeviceManager is resolved again for each document. Each print is a synchronous call
        // addressed to the transaction's POS, with the last argument passed as false.
        KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier).value.printSync(
            salesTransaction.pos.id,
            PaymentTerminalReceipt(
                listOf(it)
            ),
            false
        )
    }
}
