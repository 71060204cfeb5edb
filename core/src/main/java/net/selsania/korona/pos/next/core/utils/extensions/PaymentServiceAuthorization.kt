/*
 * Maps a payment-library authorization onto the terminal device's authorization model field by
 * field, with no lookups and no shared state. Enum values are translated one to one by name, and
 * the cent amounts move from the bignum library's integer type to java.math.BigInteger. Each print
 * document, and each line within it, is mapped in list order. The when on each line tests Barcode
 * first, so barcode lines stay device barcodes and all other lines become plain device print
 * lines.
 */
package net.selsania.korona.pos.next.core.utils.extensions

import com.ionspin.kotlin.bignum.integer.base63.toJavaBigInteger
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.payment.misc.Payment
import net.selsania.korona.pos.payment.misc.util.toJavaOffsetDateTime
import java.time.ZoneOffset

/**
 * Converts a payment-library authorization into the device model. dateTime is read with a UTC
 * offset. A null settledAmountCent stays null, while tipAmountCent is always converted. The device
 * model has a single bold flag per line, so either double width or double height on a line sets
 * it.
 */
fun Payment.Authorization.toCoreAuthorization(): CreditAuthorizationTerminalDevice.Authorization = CreditAuthorizationTerminalDevice.Authorization(
    accountNumber = accountNumber,
    additionalSecurityInformation = additionalSecurityInformation,
    approvalCode = approvalCode,
    cardCompanyId = cardCompanyId,
    cardCompanyName = cardCompanyName,
    dateTime = dateTime.toJavaOffsetDateTime(ZoneOffset.UTC),
    final = final,
    settledAmountCent = settledAmountCent?.toJavaBigInteger(),
    slipNumber = slipNumber,
    terminalId = terminalId,
    tipAmountCent = tipAmountCent.toJavaBigInteger(),
    transactionNumber = transactionNumber,
    transactionType = when (transactionType) {
        // None of these when expressions has an else branch, so a new transaction type, document
        // type or print-line subtype in the library must get a mapping here before the code
        // builds.
        Payment.Authorization.TransactionType.PRE_AUTH -> CreditAuthorizationTerminalDevice.Authorization.TransactionType.PRE_AUTH
        Payment.Authorization.TransactionType.REFUND -> CreditAuthorizationTerminalDevice.Authorization.TransactionType.REFUND
        Payment.Authorization.TransactionType.SALES -> CreditAuthorizationTerminalDevice.Authorization.TransactionType.SALES
        // VOID keeps its own device type rather than being folded into REFUND.
        Payment.Authorization.TransactionType.VOID -> CreditAuthorizationTerminalDevice.Authorization.TransactionType.VOID
    },
    printDocuments = printDocuments.map { printDocument ->
        CreditAuthorizationTerminalDevice.Authorization.PrintDocument(
            type = when (printDocument.documentType) {
                // Document types map by name, so the device model keeps the same merchant,
                // customer and other split as the library's document.
                Payment.PrintDocument.DocumentType.MERCHANT_RECEIPT -> CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.MERCHANT_RECEIPT
                Payment.PrintDocument.DocumentType.CUSTOMER_RECEIPT -> CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.CUSTOMER_RECEIPT
                Payment.PrintDocument.DocumentType.OTHER -> CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Type.OTHER
            },
            printLines = printDocument.lines.map { printLine ->
                when (printLine) {
                    is Payment.PrintDocument.Barcode -> CreditAuthorizationTerminalDevice.Authorization.PrintDocument.Barcode(
                        line = printLine.line,
                        bold =
                            printLine.doubleWidth ||
                                    printLine.doubleHeight,
                    )
                    is Payment.PrintDocument.PrintLine -> CreditAuthorizationTerminalDevice.Authorization.PrintDocument.PrintLine(
                        line = printLine.line,
                        bold =
                            printLine.doubleWidth ||
                                    printLine.doubleHeight,
                    )
                }
            }
        )
    }
)
