/*
 * Converts a cloud customer order into a CustomerOrderResult that wraps a PosTransaction in the
 * BOOKING state for the given POS. Order totals are summed from the items, and deposits are
 * subtracted from gross and net and also turned into account transactions. The customer and the
 * POS default payment method are looked up first in the shared Bootstrap.posNext object cache and
 * then in the master data database. Items are grouped into sale bundles whose first item becomes
 * the main sale, and toSale converts each item. Missing required references raise NextException
 * with GENERAL_ERROR.
 */
package net.selsania.korona.pos.next.app.backend.convert.posTransaction

import cloud.apiv3.model.Customer
import cloud.apiv3.model.CustomerOrder
import cloud.apiv3.model.CustomerOrderItem
import cloud.apiv3.store.dao.CustomerDao

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import com.ionspin.kotlin.bignum.decimal.toJavaBigDecimal

import java.time.OffsetDateTime
import java.util.UUID

import kotlinx.datetime.toKotlinInstant
import kotlinx.datetime.toKotlinLocalDate
import kotlinx.uuid.toKotlinUUID

import net.selsania.korona.pos.next.EnumWrapper
import net.selsania.korona.pos.next.app.backend.convert.utils.sumOf
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifier
import net.selsania.korona.pos.next.app.backend.convert.utils.toIdentifierOrNull
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinInstant
import net.selsania.korona.pos.next.app.frontend.routes.v1.service.models.CustomerOrderResult
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.exceptions.NextException
import net.selsania.korona.pos.next.core.utils.groupItems
import net.selsania.korona.pos.next.core.utils.extensions.posDivide
import net.selsania.korona.pos.next.core.utils.extensions.whenContains
import net.selsania.korona.pos.next.model.app.message.Identifier
import net.selsania.korona.pos.next.model.app.message.PosTransaction
import net.selsania.korona.pos.next.model.core.MessageKey

/**
 * Reads the global Bootstrap.posNext for caches and the database, so it must run after that is set
 * up. The pos argument supplies the default payment method, the POS identifier and the
 * organizational unit with its economic zone.
 */
fun CustomerOrder.toCustomerOrderResult(
    pos: Pos,
): CustomerOrderResult {

    // A null item list or a null discount counts as zero. Deposits are not deducted here, unlike
    // in the gross and net totals.
    val discountTotal = items?.sumOf { it.total?.discount?.toKotlinBigDecimal() ?: BigDecimal.ZERO } ?: BigDecimal.ZERO

    // Sums the item gross totals and subtracts the summed deposit amounts. For example, items with
    // gross 30 and 20 and one deposit of 10 give 40.
    val grossTotal =
        (items?.sumOf { it.total?.gross?.toKotlinBigDecimal() ?: BigDecimal.ZERO } ?: BigDecimal.ZERO) - (deposits?.sumOf { it.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO }
            ?: BigDecimal.ZERO)

    // The same deposit sum is subtracted as for gross, so deposits cancel out of the tax
    // difference below.
    val netTotal =
        (items?.sumOf { it.total?.net?.toKotlinBigDecimal() ?: BigDecimal.ZERO } ?: BigDecimal.ZERO) - (deposits?.sumOf { it.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO }
            ?: BigDecimal.ZERO)

    // For example, items with gross 50 and net 43.60 and a deposit of 10 give gross 40, net 33.60
    // and tax 6.40, the same tax as without the deposit.
    val taxTotal = grossTotal - netTotal

    // Tax entries of all items are flattened and grouped by their sales tax. Amounts are summed
    // per group, while included and taxRate come from the group's first entry. For example,
    // entries of 1.90 and 3.80 on the same sales tax become one payment of 5.70. An entry without
    // a convertible sales tax throws.
    val taxPayments =
        ((this.items?.map { it.total?.taxPayments ?: emptyList() } ?: emptyList()).flatten().groupBy { it.salesTax }.map { taxPayments ->
            PosTransaction.TaxPayment(
                amount = taxPayments.value.sumOf { it.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO },
                included = taxPayments.value.firstOrNull()?.included ?: false,
                salesTaxReference = taxPayments.key?.toIdentifierOrNull()
                    ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
                taxRate = taxPayments.value.firstOrNull()?.taxRate?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            )
        })

    val total = PosTransaction.Total(
        discount = discountTotal,
        gross = grossTotal,
        net = netTotal,
        tax = taxTotal,
        taxPayments = taxPayments,
    )

    // Only the order id is mandatory. The other header fields fall back to an empty number, an
    // empty comment, not ready, revision 0 and a pickup time of now.
    val customerOrderId = id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)
    val customerOrderNumber = number ?: ""
    val customerOrderPickupTime = pickUpTime ?: OffsetDateTime.now()
    val customerOrderComment = comment ?: ""
    val customerOrderReadyForPickup = readyForPickUp ?: false
    val customerOrderRevision = revision ?: 0

    // Each deposit becomes an account transaction with a NIL id, stamped with the current time. A
    // deposit without an account throws, and a null amount becomes zero. No deposits give an empty
    // list.
    val accountTransactions = deposits?.map { deposit ->
        PosTransaction.AccountTransaction(
            id = kotlinx.uuid.UUID.NIL,
            account = deposit.account?.toIdentifierOrNull()
                ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
            amount = deposit.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            bookingTime = java.util.Date().toInstant().toKotlinInstant(),
        )
    } ?: listOf()

    // Stays null when the order has no cashier.
    val cashier = this.cashier?.toIdentifierOrNull()

    // This single timestamp serves as both bookingTime and creationTime of the transaction.
    val bookingTime = java.util.Date().toInstant().toKotlinInstant()

    // The customer is null when the order carries no customer reference. When a reference exists,
    // it must have an id.
    val customer = this.customer?.let { customer ->
        val posNext = Bootstrap.posNext
        val customerId = customer.id ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR)

        // Look the customer up in the object cache first, then in the master data database
        val resolvedCustomer = posNext.whenContains(Customer::class) {
            val cachedCustomer = if (posNext.objectsToCache.containsKey(Customer::class)) {
                posNext.objectsToCache[Customer::class]?.getOrNull(customerId) as? Customer
            } else {
                null
            }
            // On a cache miss the database result is stored back only if a Customer cache exists
            // and a row was found. A customer that is not found is therefore never cached and is
            // queried again each time.
            cachedCustomer ?: CustomerDao.getById(customerId, posNext.masterDataDatabase).also { computed ->
                if (posNext.objectsToCache.containsKey(Customer::class)) {
                    val storedCache = posNext.objectsToCache[Customer::class]
                    if (storedCache != null && computed != null) {
                        storedCache.put(customerId, computed)
                    }
                }
            }
        }

        // A customer id that resolves to nothing leaves the transaction without a customer instead
        // of failing.
        resolvedCustomer?.let {

            // The id is taken from the resolved record rather than the order's reference and must
            // be present.
            PosTransaction.Customer(
                id = it.id?.toKotlinUUID()
                    ?: throw NextException("No value was present for type ${UUID::class.simpleName}.", MessageKey.GENERAL_ERROR),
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
                customerGroup = it.customerGroup?.toIdentifierOrNull(),
                economicZone = it.economicZone?.toIdentifierOrNull(),
                email = it.email,
                externalId = it.externalId,
                firstname = it.firstname,
                gender = when (it.gender?.knownValue) {
                    // Only MALE and FEMALE are mapped, so any other or unknown gender results in a
                    // null gender.
                    Customer.GenderEnum.MALE -> PosTransaction.Customer.GenderEnum.MALE
                    Customer.GenderEnum.FEMALE -> PosTransaction.Customer.GenderEnum.FEMALE
                    else -> null
                }?.let {
                    // The mapped value is wrapped with a one-element values array, the same
                    // pattern used for the bundle visibility and the transaction state.
                    EnumWrapper(
                        name = it.name,
                        values = arrayOf(it),
                        kClass = PosTransaction.Customer.GenderEnum::class,
                    )
                },
                lastReceiptTime = it.lastReceiptTime?.toKotlinLocalDate(),
                lastname = it.lastname,
                number = it.number ?: "",
                phone = it.phone,
            )
        }
    }

    // The default payment method uses the same cache-then-database lookup as the customer, with
    // the same write-back rule.
    val posNext = Bootstrap.posNext
    val paymentMethodId = pos.defaultPaymentMethod.id
    val paymentMethodDao = PaymentMethod.dao

    // Look the default payment method up in the object cache first, then in the master data database
    val cachedPaymentMethod = if (posNext.objectsToCache.containsKey(cloud.apiv3.model.PaymentMethod::class)) {
        posNext.objectsToCache[cloud.apiv3.model.PaymentMethod::class]?.getOrNull(paymentMethodId) as? cloud.apiv3.model.PaymentMethod
    } else {
        null
    }
    // Unlike the customer, a missing payment method is an error, and the message names the id and
    // the table.
    val paymentMethod = cachedPaymentMethod ?: paymentMethodDao.getById(paymentMethodId, posNext.masterDataDatabase).also { computed ->
        if (posNext.objectsToCache.containsKey(cloud.apiv3.model.PaymentMethod::class)) {
            val storedCache = posNext.objectsToCache[cloud.apiv3.model.PaymentMethod::class]
            if (storedCache != null && computed != null) {
                storedCache.put(paymentMethodId, computed)
            }
        }
    } ?: throw NextException("Entry with $paymentMethodId not found in table ${paymentMethodDao.tableName}", MessageKey.GENERAL_ERROR)

    // The transaction currency is taken from the converted default payment method, not from the
    // order.
    val currency = PaymentMethod.apiConverter(paymentMethod, posNext, false).currency.toPosTransactionCurrency()

    val identifier = Identifier(
        id = pos.id.toKotlinUUID(),
        name = pos.name,
        number = pos.number,
    )

    // Each group must be non-empty, because removeAt(0) throws on an empty list. After the
    // removal, the list holds only the group's sub items.
    val saleBundles = (this.items ?: emptyList()).groupItems().map { itemList ->
        val mutableItemList = itemList.toMutableList()

        val mainItem = mutableItemList.removeAt(0)

        // The bundle total is taken from the main item alone; sub items are not added in. Tax is
        // gross minus net, so gross 11.90 and net 10.00 give 1.90.
        val totalPrice = PosTransaction.TotalPrice(
            base = mainItem.total?.base?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            discount = mainItem.total?.discount?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            gross = mainItem.total?.gross?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            net = mainItem.total?.net?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            tax = mainItem.total?.gross?.subtract(mainItem.total?.net ?: java.math.BigDecimal.ZERO)?.toKotlinBigDecimal()
                ?: BigDecimal.ZERO,
            taxPayments = mainItem.total?.taxPayments?.map {
                // Each tax entry is copied one to one, and an entry without a sales tax throws.
                PosTransaction.TaxPayment(
                    amount = it.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
                    included = it.included ?: false,
                    salesTaxReference = it.salesTax?.toIdentifierOrNull()
                        ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    taxRate = it.taxRate?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
                )
            } ?: listOf()
        )

        // The main sale is converted without a reference sale, so its quantity stays absolute. Sub
        // items below are passed mainSale so their quantities become relative to it.
        val mainSale = mainItem.toSale(this)

        // Bundles get a NIL id and always show their additional sales.
        PosTransaction.SaleBundle(
            total = totalPrice,
            id = kotlinx.uuid.UUID.NIL,
            sale = mainSale,
            additionalSales = mutableItemList.map { it.toSale(this, mainSale) },
            additionalSalesVisibility = PosTransaction.SaleBundle.AdditionalSalesVisibility.VISIBLE.let { visibility ->
                EnumWrapper(visibility.name, arrayOf(visibility), PosTransaction.SaleBundle.AdditionalSalesVisibility::class)
            },
        )
    }

    // The transaction is built in the BOOKING state with nothing left to pay (toPay stays 0); the
    // gross total already has the deposits deducted.
    val transaction = PosTransaction(
        accountTransactions = accountTransactions,
        bookingTime = bookingTime,
        cashier = cashier,
        currency = currency,
        customer = customer,
        economicZone = pos.organizationalUnit.economicZone.toIdentifier(),
        id = kotlinx.uuid.UUID.NIL,
        number = customerOrderNumber,
        creationTime = bookingTime,
        organizationalUnit = pos.organizationalUnit.toModelReference().toIdentifier(),
        pos = identifier,
        sales = saleBundles,
        state = PosTransaction.TransactionState.BOOKING.let { state ->
            EnumWrapper(
                name = state.name,
                values = arrayOf(state),
                kClass = PosTransaction.TransactionState::class,
            )
        },
        total = total,
    )

    // The header values resolved earlier go next to the transaction, since PosTransaction itself
    // keeps only the order number.
    val customerOrderResult = CustomerOrderResult(
        transaction = transaction,
        id = customerOrderId,
        number = customerOrderNumber,
        pickUpTime = customerOrderPickupTime,
        comment = customerOrderComment,
        revision = customerOrderRevision,
        readyForPickup = customerOrderReadyForPickup,
    )

    return customerOrderResult
}

/**
 * Builds one sale from an item. The line total is kept whole, while the unit price divides every
 * total by the item's own quantity through posDivide. A missing quantity counts as one.
 */
private fun CustomerOrderItem.toSale(customerOrder: CustomerOrder, mainSale: PosTransaction.SaleBundle.Sale? = null): PosTransaction.SaleBundle.Sale {
    // Sub items carry their quantity relative to the main sale of the bundle
    val quantity = (this.quantity ?: java.math.BigDecimal.ONE).let { quantity ->
        if (mainSale == null) quantity else quantity.posDivide(mainSale.quantity.toJavaBigDecimal())
    }
    // Unit prices divide the item total by the item's full quantity
    val unitPriceQuantity = this.quantity ?: java.math.BigDecimal.ONE

    // The sale total is the item's full line total, with tax derived as gross minus net, matching
    // the bundle total.
    val saleTotal = PosTransaction.TotalPrice(
        base = total?.base?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
        discount = total?.discount?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
        gross = total?.gross?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
        net = total?.net?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
        tax = total?.gross?.subtract(total?.net ?: java.math.BigDecimal.ZERO)?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
        taxPayments = total?.taxPayments?.map {
            PosTransaction.TaxPayment(
                amount = it.amount?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
                included = it.included ?: false,
                salesTaxReference = it.salesTax?.toIdentifierOrNull()
                    ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
                taxRate = it.taxRate?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            )
        } ?: listOf()
    )

    // Every item needs a product, and the error names the order's id and number.
    val product = this.product
        ?: throw NextException("Customer order ${customerOrder.id} with number ${customerOrder.number} has item without product", MessageKey.GENERAL_ERROR)

    // For example, a sub item with quantity 6 under a main sale of quantity 2 gets quantity 3. Its
    // unit price still divides by 6, so a gross of 12 gives a unit gross of 2. The booking time
    // falls back to now, and bundleQuantity and indent are always 1 and 0.
    return PosTransaction.SaleBundle.Sale(
        id = kotlinx.uuid.UUID.NIL,
        number = product.number ?: "",
        bookingTime = bookingTime.toKotlinInstant() ?: java.util.Date().toInstant().toKotlinInstant(),
        description = description,
        quantity = quantity.toKotlinBigDecimal(),
        name = product.name ?: "",
        discounts = discounts?.map {
            // Missing discount fields default to an empty label, not a receipt discount, a zero
            // value and level 0.
            PosTransaction.Discount(
                label = it.label ?: "",
                promotion = it.promotion.toIdentifierOrNull(),
                receiptDiscount = it.receiptDiscount ?: false,
                value = (it.value ?: java.math.BigDecimal.ZERO).toKotlinBigDecimal(),
                level = it.level ?: 0,
            )
        } ?: listOf(),
        unitPrice = PosTransaction.TotalPrice(
            base = total?.base?.posDivide(unitPriceQuantity)?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            discount = total?.discount?.posDivide(unitPriceQuantity)?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            gross = total?.gross?.posDivide(unitPriceQuantity)?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            net = total?.net?.posDivide(unitPriceQuantity)?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
            tax = total?.gross?.posDivide(unitPriceQuantity)?.subtract(total?.net?.posDivide(unitPriceQuantity) ?: java.math.BigDecimal.ZERO)?.toKotlinBigDecimal()
                ?: BigDecimal.ZERO,
            taxPayments = total?.taxPayments?.map {
                // Only the amount is divided per unit; the tax rate and included flag are copied
                // unchanged.
                PosTransaction.TaxPayment(
                    amount = it.amount?.posDivide(unitPriceQuantity)?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
                    included = it.included ?: false,
                    salesTaxReference = it.salesTax?.toIdentifierOrNull()
                        ?: throw NextException("No value was present for type ${Identifier::class.simpleName}.", MessageKey.GENERAL_ERROR),
                    taxRate = it.taxRate?.toKotlinBigDecimal() ?: BigDecimal.ZERO,
                )
            } ?: listOf()
        ),
        bundleQuantity = BigDecimal.ONE,
        productReference = product.toIdentifier(),
        indent = 0,
        total = saleTotal,
    )
}
