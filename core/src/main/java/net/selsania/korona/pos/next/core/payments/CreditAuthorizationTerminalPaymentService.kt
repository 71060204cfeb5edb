/*
 * Sends sale, adjustment, tip and reversal requests for a sales transaction to the credit
 * authorization terminal of that transaction's POS, and turns the terminal's answer into an
 * updated Payment. Each process method finds the device, calls one authorize method on it, wraps
 * any failure in PaymentFailedException, and on success returns a copy of the payment with the
 * authorization and a fresh random UUID. processPayment also swaps the payment method for one
 * chosen from the card company data in the authorization. It matches against a key map built from
 * master-data payment methods of the terminal service type. saveSignatureOnTransaction stores a
 * hex-encoded PNG signature through TransactionManager.
 */
package net.selsania.korona.pos.next.core.payments

import cloud.apiv3.store.dao.PaymentMethodDao
import java.util.HexFormat
import java.util.UUID
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Image
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.devices.Device
import net.selsania.korona.pos.next.core.devices.payment.CreditAuthorizationTerminalDevice
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.exceptions.PaymentFailedException
import net.selsania.korona.pos.next.core.manager.DeviceManager
import net.selsania.korona.pos.next.core.manager.TransactionManager
import net.selsania.korona.pos.next.core.utils.extensions.wrap
import net.selsania.korona.pos.next.model.core.MessageKey
import org.koin.java.KoinJavaComponent

class CreditAuthorizationTerminalPaymentService(
    val posNext: PosNext,
) : PaymentTypeService {
    override val serviceType = Service.Type.CREDIT_AUTHORIZATION_TERMINAL

    override suspend fun processAdjustment(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        // When no device is found for the POS, or the one found is not a
        // CreditAuthorizationTerminalDevice, the result is DEVICE_NOT_FOUND and the terminal is
        // never called.
        val device = findCreditAuthorizationDevice(salesTransaction.pos)
            ?: return Result.failure(NextException(MessageKey.DEVICE_NOT_FOUND))

        val authResult =
            device.authorizeAdjustment(newPayment, oldPayment, salesTransaction, cashierNumber)
        if (authResult.isFailure) {
            // The terminal's own exception is kept as the cause, so callers see PAYMENT_FAILED but
            // can still reach the device error.
            return Result.failure(
                PaymentFailedException(
                    MessageKey.PAYMENT_FAILED,
                    authResult.exceptionOrNull()!!
                )
            )
        }

        // set a new uuid together with the authorization
        return Result.success(
            newPayment.copy(
                authorization = authResult.getOrThrow(),
                id = UUID.randomUUID()
            )
        )
    }

    override suspend fun processPayment(
        payment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        val device = findCreditAuthorizationDevice(salesTransaction.pos)
            ?: return Result.failure(NextException(MessageKey.DEVICE_NOT_FOUND))

        val authResult = device.authorizePayment(payment, salesTransaction, cashierNumber)
        if (authResult.isFailure) {
            return Result.failure(
                PaymentFailedException(
                    MessageKey.PAYMENT_FAILED,
                    authResult.exceptionOrNull()!!
                )
            )
        }

        // set the uuid and payment method
        val authorization = authResult.getOrThrow()
        // Every successful authorization gets a new random id rather than keeping the id of the
        // incoming payment.
        val id = UUID.randomUUID()
        val paymentMethod = payment.paymentMethod

        // Null card company fields become empty strings. Map keys are never empty, so the first
        // two lookups in remapPaymentMethod then miss and only the "cat…sale" forms can match.
        return Result.success(
            payment.copy(
                paymentMethod = remapPaymentMethod(
                    authorization.cardCompanyId ?: "",
                    authorization.cardCompanyName ?: "",
                    paymentMethod
                ),
                authorization = authResult.getOrThrow(),
                id = id
            )
        )
    }

    override suspend fun processTip(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        val device = findCreditAuthorizationDevice(salesTransaction.pos)
            ?: return Result.failure(NextException(MessageKey.DEVICE_NOT_FOUND))

        // The tip request passes only the new payment's amount plus the old payment, not the whole
        // new payment.
        val authResult = device.authorizeTip(
            newPayment.amount,
            oldPayment,
            salesTransaction,
            cashierNumber
        )
        if (authResult.isFailure) {
            return Result.failure(
                PaymentFailedException(
                    MessageKey.PAYMENT_FAILED,
                    authResult.exceptionOrNull()!!
                )
            )
        }

        // set a new uuid together with the authorization
        return Result.success(
            newPayment.copy(
                authorization = authResult.getOrThrow(),
                id = UUID.randomUUID()
            )
        )
    }

    override suspend fun processReversal(
        newPayment: Payment,
        oldPayment: Payment,
        salesTransaction: SalesTransaction,
        cashierNumber: String?
    ): Result<Payment> {
        val device = findCreditAuthorizationDevice(salesTransaction.pos)
            ?: return Result.failure(NextException(MessageKey.DEVICE_NOT_FOUND))

        val authResult =
            device.authorizeReversal(newPayment, oldPayment, salesTransaction, cashierNumber)
        if (authResult.isFailure) {
            // Reversal failures are reported under GENERAL_ERROR, unlike the other three
            // operations, which use PAYMENT_FAILED.
            return Result.failure(
                PaymentFailedException(
                    MessageKey.GENERAL_ERROR,
                    authResult.exceptionOrNull()!!
                )
            )
        }

        // set a new uuid together with the authorization
        return Result.success(
            newPayment.copy(
                authorization = authResult.getOrThrow(),
                id = UUID.randomUUID()
            )
        )
    }

    /**
     * parseHex needs an even-length string of hex digits and throws IllegalArgumentException
     * otherwise, before anything is stored. The bytes are always tagged as PNG.
     */
    fun saveSignatureOnTransaction(hexImage: String, salesTransaction: SalesTransaction) {
        val imageAsByte =
            HexFormat.of().parseHex(hexImage)

        val transactionManager =
            KoinJavaComponent.inject<TransactionManager>(TransactionManager::class.java, posNext.qualifier)
        transactionManager.value.setDigitalSignatureOnSalesTransaction(
            Image(imageAsByte.wrap(), Image.Type.PNG),
            null,
            salesTransaction
        )
    }

    /**
     * DeviceManager is resolved from Koin with this PosNext's qualifier on every call. The safe
     * cast returns null when the device registered under this category has another type.
     */
    private suspend fun findCreditAuthorizationDevice(pos: Pos): CreditAuthorizationTerminalDevice? {
        val deviceManager =
            KoinJavaComponent.inject<DeviceManager>(DeviceManager::class.java, posNext.qualifier)
        return deviceManager.value.findDeviceForPOSByCategory(
            pos.id,
            Device.Category.CREDIT_AUTHORIZATION_TERMINAL
        ) as? CreditAuthorizationTerminalDevice
    }

    /**
     * remaps the selected payment method based on the card company and card type id.
     * only works for terminals
     *
     * @param cardTypeId card type id of the card company
     * @param cardCompany card company of this transaction
     * @param currentPaymentMethod last selected payment method
     * @return PaymentMethod
     */
    private fun remapPaymentMethod(
        cardTypeId: String,
        cardCompany: String,
        currentPaymentMethod: PaymentMethod
    ): PaymentMethod {
        posNext.log.debug(
            "Trying to remap payment method with card type id: $cardTypeId and card company: $cardCompany"
        )

        val mapping = buildPaymentMethodMapping()

        // Lookups run from most to least specific, and the first hit wins. Map keys are lowercase
        // letters and digits only, so the raw values hit only when the terminal already sends them
        // in that form. For cardCompany "Visa" the fourth lookup is "catvisasale". If nothing
        // matches, the cashier's selected method is kept.
        return mapping[cardTypeId]
            ?: mapping[cardCompany]
            ?: mapping["cat${cardTypeId.lowercase()}sale"]
            ?: mapping["cat${cardCompany.lowercase()}sale"]
            ?: currentPaymentMethod
    }

    /**
     * The map is rebuilt from the master data database on each remap, so changes to payment
     * methods are seen on the next payment.
     */
    private fun buildPaymentMethodMapping(): Map<String, PaymentMethod> {
        // Keys may be separated by any run of commas, semicolons, colons, pipes or whitespace.
        val delimiters = Regex("[,;:|\\s]+")

        // toMap keeps the last pair for a duplicate key, so when two payment methods list the same
        // key, the one later in the list wins.
        return PaymentMethodDao.getAll(false, posNext.masterDataDatabase)
            .filter { it.paymentService?.type?.knownValue == cloud.apiv3.model.Service.TypeEnum.CREDIT_AUTHORIZATION_TERMINAL }
            .map { PaymentMethod.fromApiv3(it, posNext) }
            .filter { !it.paymentService?.parameter.isNullOrEmpty() }
            .flatMap { paymentMethod ->
                val parameter = paymentMethod.paymentService?.parameter ?: return@flatMap emptyList()
                // The suffix is appended straight to the parameter with no delimiter, so it joins
                // the last token. For parameter "visa, mc" in DEFAULT_PAYMENT_PROCESSING mode, the
                // string becomes "visa, mcsale". The resulting keys are "visa" and "mcsale".
                val keyModifier = when (paymentMethod.paymentService?.processingMode) {
                    Service.ProcessingMode.GENIUS -> "sale_genius"
                    Service.ProcessingMode.PRE_AUTH -> "preAuth"
                    Service.ProcessingMode.WEB_KEYED -> "web_keyed"
                    Service.ProcessingMode.WEB_SWIPED -> "web_swiped"
                    Service.ProcessingMode.DEFAULT_PAYMENT_PROCESSING -> "sale"
                    Service.ProcessingMode.NONE -> ""
                    null -> ""
                }
                (parameter + keyModifier).split(delimiters)
                    .map { it.filter(Char::isLetterOrDigit).lowercase() }
                    .filter { it.isNotEmpty() }
                    .map { it to paymentMethod }
            }
            .toMap()
    }

}
