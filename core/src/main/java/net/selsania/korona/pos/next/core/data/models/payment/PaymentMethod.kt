/*
 * Defines the point-of-sale payment method model and converts it to and from the cloud API model
 * and the calculations model. Reading from the API fills in defaults for missing values and
 * resolves the currency reference into a full Currency. It checks the shared object cache first,
 * then the master data database, and writes any database result back to the cache. Conversion to
 * the calculations model goes through the API form. Missing references can be replaced by fallback
 * objects when the caller asks for them.
 */
package net.selsania.korona.pos.next.core.data.models.payment

import cloud.apiv3.model.serializer.BigDecimalSerializer
import cloud.apiv3.model.serializer.UUIDSerializer
import cloud.apiv3.store.dao.PaymentMethodDao

import java.math.BigDecimal
import java.util.UUID

import kotlinx.serialization.Serializable

import net.selsania.korona.pos.calculations.apiv3.receipt.toCalculations
import net.selsania.korona.pos.next.core.PosNext
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Service
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.data.models.base.ToCalculationsConvertable
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.UUIDNIL
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Immutable payment method used inside the app. Id, name, number, active flag and currency are
 * required, while every other setting is nullable, so absent API values stay absent.
 */
@Serializable
data class PaymentMethod(
    val active: Boolean,
    @Serializable(with = BigDecimalSerializer::class)
    val allowedBalanceDifference: BigDecimal? = null,
    val attachPaymentTerminalDataToReceipt: Boolean? = null,
    val balance: Boolean? = null,
    val category: ModelReference? = null,
    val changeDue: Boolean? = null,
    val currency: Currency,
    val forceCustomerNumber: Boolean? = null,
    val forcePrint: Boolean? = null,
    @Serializable(with = BigDecimalSerializer::class)
    val maxPaymentSum: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class)
    val minimumReceiptAmount: BigDecimal? = null,
    override val name: String,
    override val number: String,
    val paymentService: Service? = null,
    val payout: Boolean? = null,
    val printCopies: Int? = null,
    val revenueAccount: ModelReference? = null,
    val tag: ModelReference? = null,
    val useCashDrawer: Boolean? = null,
    @Serializable(with = UUIDSerializer::class) override val id: UUID
) : IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PaymentMethod>,
    ToCalculationsConvertable<net.selsania.korona.pos.calculations.core.receipt.PaymentMethod> {
    /**
     * Delegates to the companion so that both directions of the mapping live in one place.
     */
    override fun toApiv3(): cloud.apiv3.model.PaymentMethod = PaymentMethod.toApiv3(this)

    /**
     * Builds the calculations object from the API form of this method, together with the API form
     * of its resolved currency.
     */
    override suspend fun toCalculations(posNext: PosNext): net.selsania.korona.pos.calculations.core.receipt.PaymentMethod =
        toApiv3().toCalculations(currency.toApiv3())

    /**
     * The companion is a reference converter bound to PaymentMethodDao, whose loader lambda
     * forwards each loaded API object to fromApiv3. It also implements the direct API conversion
     * in both directions.
     */
    companion object :
        ReferenceConverter<PaymentMethod, cloud.apiv3.model.PaymentMethod>(PaymentMethodDao, {
            it, database, useFallback ->
            PaymentMethod.fromApiv3(it, database, useFallback)
        }),
        Apiv3Converter<PaymentMethod, cloud.apiv3.model.PaymentMethod> {

        // Missing API values become defaults: active becomes false, and name and number become
        // empty strings. A missing id throws a NextException instead.
        override fun fromApiv3(input: cloud.apiv3.model.PaymentMethod, posNext: PosNext, useFallback: Boolean) =
            PaymentMethod(
                active = input.active ?: false,
                allowedBalanceDifference = input.allowedBalanceDifference,
                attachPaymentTerminalDataToReceipt = input.attachPaymentTerminalDataToReceipt,
                balance = input.balance,
                category = ModelReference.fromApiv3OrNull(input.category, posNext),
                changeDue = input.changeDue,
                currency = run {
                    val currencyReference = input.currency
                    val errorMessage =
                        "Currency needs to be present on a payment. Please update master data or contact support."
                    // Without fallback, a missing currency reference fails at once, before any
                    // lookup is tried.
                    if (currencyReference == null && !useFallback) {
                        throw NextException(errorMessage, MessageKey.GENERAL_ERROR)
                    }
                    // Look the currency up in the object cache first, otherwise load it from the master data
                    val resolved = currencyReference?.id?.let { currencyId ->
                        val dao = Currency.dao
                        // Only a non-null result from this block is passed on to
                        // Currency.apiConverter. Otherwise resolved stays null.
                        posNext.whenContains(cloud.apiv3.model.Currency::class) {
                            val currencyClass = cloud.apiv3.model.Currency::class
                            // The cache is consulted only when a cache is registered for the API
                            // Currency class. An entry of the wrong type is treated as a miss by
                            // the safe cast.
                            val cached = if (posNext.objectsToCache.containsKey(currencyClass)) {
                                posNext.objectsToCache[currencyClass]
                                    ?.getOrNull(currencyId) as? cloud.apiv3.model.Currency
                            } else {
                                null
                            }
                            // On a miss the currency is loaded from the master data database. A
                            // non-null result is stored under its id so later lookups hit the
                            // cache. A null result is not stored, so the same lookup will go to
                            // the database again.
                            cached ?: dao.getById(currencyId, posNext.masterDataDatabase).also { computed ->
                                if (posNext.objectsToCache.containsKey(currencyClass)) {
                                    val storedCache =
                                        posNext.objectsToCache[currencyClass]
                                    if (storedCache != null && computed != null) {
                                        storedCache.put(currencyId, computed)
                                    }
                                }
                            }
                        }?.let { Currency.apiConverter(it, posNext, useFallback) }
                    }
                    // Unresolved currencies are handled by mode. With fallback on, a null
                    // reference becomes an empty reference before Currency.toFallback is called.
                    // With fallback off, a reference whose id is null leaves resolved as null and
                    // throws here, even though the early check passed.
                    if (resolved == null && useFallback) {
                        Currency.toFallback(currencyReference ?: cloud.apiv3.model.ModelReference())
                    } else {
                        resolved ?: throw NextException(errorMessage, MessageKey.GENERAL_ERROR)
                    }
                },
                forceCustomerNumber = input.forceCustomerNumber,
                forcePrint = input.forcePrint,
                id = input.id ?: throw NextException(
                    "No value was present for type ${UUID::class.simpleName}.",
                    MessageKey.GENERAL_ERROR
                ),
                maxPaymentSum = input.maxPaymentSum,
                minimumReceiptAmount = input.minimumReceiptAmount,
                name = input.name ?: "",
                number = input.number ?: "",
                paymentService = input.paymentService?.let { Service.fromApiv3(it, posNext) },
                payout = input.payout,
                printCopies = input.printCopies,
                revenueAccount = ModelReference.fromApiv3OrNull(input.revenueAccount, posNext),
                tag = ModelReference.fromApiv3OrNull(input.tag, posNext),
                useCashDrawer = input.useCashDrawer,
            )

        // Maps every field back one-to-one. The currency is sent only as a reference, not as a
        // full object.
        override fun toApiv3(input: PaymentMethod): cloud.apiv3.model.PaymentMethod =
            cloud.apiv3.model.PaymentMethod(
                active = input.active,
                allowedBalanceDifference = input.allowedBalanceDifference,
                attachPaymentTerminalDataToReceipt = input.attachPaymentTerminalDataToReceipt,
                balance = input.balance,
                category = input.category?.toApiv3(),
                changeDue = input.changeDue,
                currency = input.currency.toApiv3Reference(),
                forceCustomerNumber = input.forceCustomerNumber,
                forcePrint = input.forcePrint,
                id = input.id,
                maxPaymentSum = input.maxPaymentSum,
                minimumReceiptAmount = input.minimumReceiptAmount,
                name = input.name,
                number = input.number,
                paymentService = input.paymentService?.toApiv3(),
                payout = input.payout,
                printCopies = input.printCopies,
                revenueAccount = input.revenueAccount?.toApiv3(),
                tag = input.tag?.toApiv3(),
                useCashDrawer = input.useCashDrawer,
            )

        // Builds a placeholder for a reference that cannot be resolved. It is inactive and uses
        // the fallback currency of the empty reference. Name and number default to "Deleted", and
        // a missing id becomes UUIDNIL.
        override fun toFallback(input: cloud.apiv3.model.ModelReference) =
            PaymentMethod(
                active = false,
                currency = Currency.toFallback(ReferenceConverter.EMPTY.toApiv3()),
                name = input.name ?: "Deleted",
                number = input.number ?: "Deleted",
                id = input.id ?: UUIDNIL
            )
    }
}
