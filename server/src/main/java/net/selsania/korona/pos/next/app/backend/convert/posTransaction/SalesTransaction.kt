/*
 * Converts a core SalesTransaction into the PosTransaction message model, field by field, turning
 * Java UUIDs, dates and decimals into their kotlinx counterparts. The main extension walks the
 * transaction's account transactions, coupons, promotions, payments and sales and hands each
 * element to a per-type converter, while model references become Identifier values through the
 * small helper above it. Besides the transaction itself, it reads two shared sources: the
 * Bootstrap configuration for the digital receipt link and the WebsocketPos registry for the
 * printing flag. Required values that are missing abort the whole conversion with a NextException
 * instead of yielding a partial message.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.datetime.toKotlinInstant
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.app.frontend.routes.v1.websocket.WebsocketPos
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.extensions.EPOCH_DATE_TIME_KOTLIN_INSTANT
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Copies id, number and name from the reference, converting only the id from java.util.UUID to the
 * kotlinx UUID type; number and name pass through unchanged.
 */
fun ModelReference.toIdentifier() = Identifier(id = id.toKotlinUUID(), number = number, name = name)

/**
 * activePosId is used only to look up the connected POS in WebsocketPos, so a null id or an id
 * with no registry entry gives automaticPrinting false. The conversion throws NextException with
 * GENERAL_ERROR when any of these is absent: an external coupon number, the organizational unit,
 * the POS, a promotion application's promotion, or a present signature's date or image. Other gaps
 * get defaults: a null deposit becomes zero, and a missing economic zone falls back to the
 * organizational unit's zone. The digital receipt URL is built from the studio base URL with a
 * trailing "/api/v3" removed, so ".../api/v3" becomes "...". toPay is whatever
 * calculateRemainingPayment returns.
 */
fun SalesTransaction.toPosTransaction(activePosId: UUID?) =
    PosTransaction(
        accountTransactions = accountTransactions.map { accountTransaction ->
            PosTransaction.AccountTransaction(
                producers = accountTransaction.producers.map { (it as Producer).toPosTransactionProducer() },
                id = accountTransaction.id.toKotlinUUID(),
                account = accountTransaction.account.toIdentifier(),
                amount = accountTransaction.amount.toKotlinBigDecimal(),
                serialNumbers = accountTransaction.serialNumbers,
                // missing booking times fall back to the epoch
                bookingTime = accountTransaction.bookingTime?.toInstant()?.toKotlinInstant() ?: EPOCH_DATE_TIME_KOTLIN_INSTANT,
                description = accountTransaction.description,
                temporaryExternalReferences = accountTransaction.temporaryExternalReferences,
                externalReferences = accountTransaction.externalReferences,
                infoTexts = accountTransaction.infoTexts.map { it.toPosTransactionInfoText() }
            )
        },
        automaticPrinting = activePosId?.let { WebsocketPos[it] }?.automaticPrinting == true,
        bookingTime = bookingTime?.toInstant()?.toKotlinInstant(),
        canceled = canceled,
        cashier = cashier?.toIdentifier(),
        customerGroup = customerGroup.toApiv3Reference().toIdentifierOrNull(),
        creationTime = creationTime.toInstant().toKotlinInstant(),
        currency = currency.toPosTransactionCurrency(),
        customer = customer?.let {
            // Built only when the transaction has a customer; a customer without an address keeps
            // a null address. The birthday is cut to its local date, so any time-of-day part is
            // dropped.
            PosTransaction.Customer(
                id = it.id.toKotlinUUID(),
                address = it.address?.let { address ->
                    PosTransaction.AddressInformation(
                        addressLine1 = address.addressLine1,
                        addressLine2 = address.addressLine2,
                        city = address.city,
                        company = address.company,
                        country = address.country,
                        department = address.department,
                        state = address.state,
                        zipCode = address.zipCode
                    )
                },
                birthday = it.birthday?.toLocalDate()?.toKotlinLocalDate(),
                company = it.company,
                createTime = it.createTime?.toKotlinLocalDate(),
                customerGroup = it.customerGroup?.toApiv3Reference().toIdentifierOrNull(),
                economicZone = it.economicZone?.toIdentifier(),
                email = it.email,
                externalId = it.externalId,
                firstname = it.firstname,
                gender = when (it.gender) {
                    // Only MALE and FEMALE are mapped; any other gender value yields a null gender
                    // rather than an error. A mapped value is wrapped in an EnumWrapper keyed by
                    // the enum constant's name.
                    Customer.Gender.MALE -> PosTransaction.Customer.GenderEnum.MALE
                    Customer.Gender.FEMALE -> PosTransaction.Customer.GenderEnum.FEMALE
                    else -> null
                }?.let { gender -> EnumWrapper(gender.name, arrayOf(gender), PosTransaction.Customer.GenderEnum::class) },
                lastReceiptTime = it.lastReceiptTime?.toKotlinLocalDate(),
                lastname = it.lastname,
                number = it.number,
                phone = it.phone
            )
        },
        deposit = (depositAmount ?: java.math.BigDecimal.ZERO).toKotlinBigDecimal(),
        digitalReceiptUrl = getDigitalReceiptUrl(Bootstrap.config.koronaStudio.baseUrl.removeSuffix("/api/v3"), Bootstrap.config.koronaStudio.accountId),
        economicZone = economicZone?.toIdentifier() ?: organizationalUnit.economicZone.toIdentifier(),
        externalCoupons = couponItems
            .filter { it.coupon.externalCouponNumber != null }
            .map { couponPosition ->
                PosTransaction.ExternalCoupon(
                    id = couponPosition.id.toKotlinUUID(),
                    redeemed = couponPosition.redeemed,
                    number = couponPosition.coupon.externalCouponNumber
                        ?: throw NextException("No value was present for type ${String::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    // promotions that triggered or selected the coupon, without duplicates
                    promotions = buildList {
                        // Null promotion sets count as empty, and triggering promotions are added
                        // before selecting ones.
                        addAll((couponPosition.triggeredByPromotions ?: emptySet()).map { it.toIdentifier() })
                        // distinct keeps the first occurrence of equal identifiers, so triggered
                        // {A} and selected {A, B} give [A, B], with A keeping its triggered
                        // position.
                        addAll((couponPosition.selectedByPromotions ?: emptySet()).map { it.toIdentifier() })
                    }.distinct()
                )
            },
        externalReferences = externalReferences,
        finishTime = finishTime?.toInstant()?.toKotlinInstant(),
        id = id.toKotlinUUID(),
        infoTexts = infoTexts.map { it.toPosTransactionInfoText() },
        number = number,
        orderNumber = orderNumber,
        organizationalUnit = organizationalUnit.toApiv3Reference().toIdentifierOrNull()
            ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
        payments = payments.map { it.toPosTransactionPayment() },
        pos = pos.toApiv3Reference().toIdentifierOrNull()
            ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
        promotionApplications = promotionApplications.map { promotionApplication ->
            PosTransaction.PromotionApplication(
                discountAmount = promotionApplication.discountAmount.toKotlinBigDecimal(),
                promotion = promotionApplication.promotion?.toIdentifier()
                    ?: throw NextException("No value was present for type ${ModelReference::class.simpleName}.", MessageKey.GENERAL_ERROR)
            )
        },
        reversal = reversal,
        sales = sales.map { it.toPosTransactionSaleBundle() },
        state = when (state) {
            // This when has no else branch, so a new SalesTransaction.TransactionState constant
            // stops this from compiling until it gets a mapping here; the result is wrapped in an
            // EnumWrapper like the gender.
            SalesTransaction.TransactionState.BOOKING -> PosTransaction.TransactionState.BOOKING
            SalesTransaction.TransactionState.PAYMENT -> PosTransaction.TransactionState.PAYMENT
        }.let { EnumWrapper(it.name, arrayOf(it), PosTransaction.TransactionState::class) },
        signature = signature?.let {
            // A signature is optional, but once present its date and image are mandatory, and
            // either being null throws; the transcription passes through as is.
            PosTransaction.Signature(
                date = it.date?.toInstant()?.toKotlinInstant()
                    ?: throw NextException("No value was present for type ${OffsetDateTime::class.simpleName}.", MessageKey.GENERAL_ERROR),
                image = it.image?.toAppImage()
                    ?: throw NextException("No value was present for type ${net.selsania.korona.pos.next.model.app.message.Image::class.simpleName}.", MessageKey.GENERAL_ERROR),
                transcription = it.transcription
            )
        },
        temporaryExternalReferences = temporaryExternalReferences,
        total = PosTransaction.Total(
            discount = total.discount.toKotlinBigDecimal(),
            gross = total.gross.toKotlinBigDecimal(),
            net = total.net.toKotlinBigDecimal(),
            tax = total.tax.toKotlinBigDecimal(),
            taxPayments = total.taxPayments.map { it.toPosTransactionTaxPayment() }
        ),
        void = voided,
        voucherTransactions = voucherTransactions.map { it.toPosTransactionVoucherTransaction() },
        warehouse = warehouse?.toIdentifier(),
        toPay = calculateRemainingPayment().toKotlinBigDecimal(),
        manualDiscounts = manualDiscounts.map { it.toPosTransactionManualDiscount() },
    )
