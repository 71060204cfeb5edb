/*
 * Converts a sales transaction into a plugin API request and records, for each item that gets a
 * modifier number, the entity id and temporary references it came from. The public entry point
 * creates an empty map, passes it to the request builder, and returns it with the request and the
 * original transaction. The receipt builder is the only code that writes to the map, numbering
 * sales, additional sales, account transactions, payments and voucher transactions from one local
 * counter. The other functions map a core model to its PluginApiInterface counterpart, converting
 * decimals and instants and turning absent nullable references into null. Canceled sales are
 * converted without a modifier or cashier and never enter the map.
 */
package net.selsania.korona.pos.next.app.backend.convert.pluginApi

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import io.ktor.util.encodeBase64
import kotlinx.uuid.toKotlinUUID
import net.selsania.korona.pos.cloud.integration.pos.PluginApiInterface
import net.selsania.korona.pos.next.app.Bootstrap
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinBigDecimal
import net.selsania.korona.pos.next.app.backend.convert.utils.toKotlinInstant
import net.selsania.korona.pos.next.core.data.models.AddressInformation
import net.selsania.korona.pos.next.core.data.models.Currency
import net.selsania.korona.pos.next.core.data.models.InfoText
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.OrganizationalUnit
import net.selsania.korona.pos.next.core.data.models.Producer
import net.selsania.korona.pos.next.core.data.models.account.AccountTransaction
import net.selsania.korona.pos.next.core.data.models.additionalInfo.AdditionalInfo
import net.selsania.korona.pos.next.core.data.models.customer.Customer
import net.selsania.korona.pos.next.core.data.models.customer.CustomerGroup
import net.selsania.korona.pos.next.core.data.models.discount.Discount
import net.selsania.korona.pos.next.core.data.models.fiscal.FiscalTransaction
import net.selsania.korona.pos.next.core.data.models.payment.Payment
import net.selsania.korona.pos.next.core.data.models.payment.PaymentMethod
import net.selsania.korona.pos.next.core.data.models.pos.Pos
import net.selsania.korona.pos.next.core.data.models.price.TotalPrice
import net.selsania.korona.pos.next.core.data.models.promotion.Coupon
import net.selsania.korona.pos.next.core.data.models.promotion.CouponPosition
import net.selsania.korona.pos.next.core.data.models.promotion.PromotionApplication
import net.selsania.korona.pos.next.core.data.models.receipt.ReceiptTotal
import net.selsania.korona.pos.next.core.data.models.sale.Sale
import net.selsania.korona.pos.next.core.data.models.salesTransaction.SalesTransaction
import net.selsania.korona.pos.next.core.data.models.sector.Sector
import net.selsania.korona.pos.next.core.data.models.tax.TaxPayment
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherConfiguration
import net.selsania.korona.pos.next.core.data.models.voucher.VoucherTransaction

/**
 * Builds the request and records which entity each modifier number stands for. The map is filled
 * while the request is converted, so it is complete once this returns. Modifier numbers in a
 * response can then be resolved back to entity ids through the result.
 */
fun SalesTransaction.toPluginApiRequest(): PluginApiRequestResult {
    // The map starts empty on every call. Its keys are the numbers the receipt builder hands out
    // from zero upward, one per registered item, so they are contiguous and never repeat.
    val modifierReferences = mutableMapOf<Int, ModifierInformation>()
    // The request is built while the arguments are evaluated, before the result's constructor
    // runs. The map is listed first, but it already holds every entry by the time the result is
    // created.
    return PluginApiRequestResult(
        modifierReferences,
        toPluginApiInterfaceRequest(modifierReferences),
        this,
    )
}

/**
 * Title and version come from JVM system properties and fall back to built-in defaults when those
 * are unset. The cashier, currency, organizational unit and POS are converted here and again
 * inside the receipt, so each appears twice in the request. zCounter is passed through unchanged.
 */
private fun SalesTransaction.toPluginApiInterfaceRequest(modifierReferences: MutableMap<Int, ModifierInformation>) = PluginApiInterface.Request(
    application = PluginApiInterface.Application(
        title = System.getProperty("pos.next.title", "KORONA.pos-next Server"),
        version = System.getProperty("pos.next.version", "0.41.0"),
    ),
    cashier = cashier.toPluginApiInterfaceCashier(),
    currency = currency.toPluginApiInterfaceCurrency(),
    organizationalUnit = organizationalUnit.toPluginApiInterfaceOrganizationalUnit(),
    pos = pos.toPluginApiInterfacePos(),
    receipt = toPluginApiInterfaceReceipt(modifierReferences),
    zCounter = zCounter,
)

/**
 * run lets the counter live as a local var. Because the counter starts at 0 on every call,
 * modifier numbers are unique only within one request.
 */
private fun SalesTransaction.toPluginApiInterfaceReceipt(modifierReferences: MutableMap<Int, ModifierInformation>) = run {
    // One counter numbers sales, additional sales, account transactions, payments and voucher
    // transactions. Named arguments are evaluated in source order, so the numbering follows the
    // order of the arguments below. Example: two sales, the first with one additional sale, then
    // one account transaction and one payment gives 0, 1 (additional), 2, 3 and 4. Reordering
    // these arguments renumbers the items.
    var modifier = 0
    // Converted once and shared by the receipt and by every sale, account transaction, payment and
    // voucher transaction built here.
    val cashier = cashier.toPluginApiInterfaceCashier()
    // The digital receipt URL uses the configured studio base URL with its trailing API path
    // removed. A base URL that does not end in that path is used as it is, and the account id
    // serves as the client id.
    PluginApiInterface.Receipt(
        creationTime = creationTime.toKotlinInstant(),
        currency = currency.toPluginApiInterfaceCurrency(),
        digitalReceiptUrl = getDigitalReceiptUrl(
            baseUrl = Bootstrap.config.koronaStudio.baseUrl.removeSuffix("/web/api/v3"),
            clientId = Bootstrap.config.koronaStudio.accountId,
        ),
        finishTime = finishTime.toKotlinInstant(),
        infoTexts = infoTexts.toPluginApiInterfaceInfotexts(),
        number = number,
        orderNumber = orderNumber,
        organizationalUnit = organizationalUnit.toPluginApiInterfaceOrganizationalUnit(),
        pos = pos.toPluginApiInterfacePos(),
        sales = sales.flatMap { saleBundle ->
            val modifierCurrent = modifier++
            modifierReferences[modifierCurrent] = ModifierInformation(
                id = saleBundle.id,
                temporaryExternalReferences = saleBundle.sale.temporaryExternalReferences,
            )
            // The bundle's sale is registered before its additional sales, so its number is always
            // lower than theirs.
            val sale = saleBundle.sale.toPluginApiInterfaceSale(modifierCurrent, cashier)
            // Additional sales get a modifier reference and follow their bundle's sale in the receipt.
            val additionalSales = saleBundle.additionalSales.map { bundle ->
                val modifierInner = modifier++
                modifierReferences[modifierInner] = ModifierInformation(
                    id = bundle.id,
                    temporaryExternalReferences = bundle.temporaryExternalReferences,
                )
                // Each additional sale still takes the next number, so the numbers that follow
                // shift by one per additional sale.
                bundle.toPluginApiInterfaceSale(modifierInner, cashier)
            }
            // A bundle's main sale is registered under the bundle's id, but each additional sale
            // is registered under its own id. Resolving a modifier therefore gives a bundle id for
            // the first sale of a bundle and a sale id for the others. flatMap merges all bundles
            // into one list, so the request does not show where a bundle ends.
            listOf(sale) + additionalSales
        },
        fiscalTransaction = startFiscalTransaction?.toPluginApiInterfaceFiscalTransaction(),
        total = total.toPluginApiInterfaceTotal(),
        additionalInfos = additionalInfos.map { it.toPluginApiInterfaceAdditionalReceiptInfo() },
        cashier = cashier,
        customerGroup = customerGroup.toPluginApiInterfaceCustomerGroup(),
        customReferences = externalReferences.toPluginApiInterfaceCustomReferences(),
        accountTransactions = accountTransactions.map { accountTransaction ->
            val modifierCurrent = modifier++
            modifierReferences[modifierCurrent] = ModifierInformation(
                id = accountTransaction.id,
                temporaryExternalReferences = accountTransaction.temporaryExternalReferences,
            )
            // Account transactions continue the count after the last sale. With no sales at all,
            // the first account transaction gets 0, and each sale or additional sale before it
            // raises that number by one.
            accountTransaction.toPluginApiInterfaceAccountTransaction(modifierCurrent, cashier)
        },
        payments = payments.map { payment ->
            val modifierCurrent = modifier++
            modifierReferences[modifierCurrent] = ModifierInformation(
                id = payment.id,
                emptyMap(),
            )
            // Payments are numbered after all account transactions. They are recorded with an
            // empty map of temporary references, so resolving a payment modifier yields only the
            // payment id, even though the payment's customData is still sent in the request.
            payment.toPluginApiInterfacePayment(modifierCurrent, cashier)
        },
        promotionApplications = promotionApplications.map { it.toPluginApiInterfacePromotionApplication() },
        couponItems = couponItems.map { it.toPluginApiInterfaceCouponItem() },
        customData = temporaryExternalReferences["customData"],
        customer = customer.toPluginApiInterfaceCustomer(),
        voided = voided,
        canceledSales = canceledSaleBundles.flatMap { bundle ->
            listOf(bundle.sale.toPluginApiInterfaceSale(null, null)) + bundle.additionalSales.map { it.toPluginApiInterfaceSale(null, null) }
        },
        voucherTransactions = voucherTransactions.map { voucherTransaction ->
            val modifierCurrent = modifier++
            modifierReferences[modifierCurrent] = ModifierInformation(
                id = voucherTransaction.id,
                emptyMap(),
            )
            // Voucher transactions are numbered last. Canceled sales take no number, so they never
            // shift these numbers. Like payments, voucher transactions are recorded with an empty
            // map of temporary references.
            voucherTransaction.toPluginApiInterfaceVoucherTransaction(modifierCurrent, cashier)
        },
    )
}

/**
 * Only the transaction's start fiscal transaction is sent, and a missing one leaves the receipt's
 * fiscalTransaction null. The signature bytes are Base64 encoded, and a missing signature or byte
 * array gives null.
 */
private fun FiscalTransaction.toPluginApiInterfaceFiscalTransaction() = PluginApiInterface.FiscalTransaction(
    errorDescription = errorDescription,
    failed = failed,
    finishTime = finishTime.toKotlinInstant(),
    firstProcessTime = firstProcessTime.toKotlinInstant(),
    fiscalUnit = fiscalUnit.toPluginApiInterfaceFiscalUnitData(),
    number = number,
    printLink = printLink,
    printQrCode = printQrCode,
    printTexts = printTexts,
    processData = processData,
    processType = processType,
    signature = signature?.byteArray?.encodeBase64(),
    signatureCounter = signatureCounter,
    startTime = startTime.toKotlinInstant(),
)

/**
 * Modifier and cashier are null for canceled sales. The price is the gross unit price, and the
 * total carries the line amount.
 */
private fun Sale.toPluginApiInterfaceSale(modifier: Int?, cashier: PluginApiInterface.Cashier?) = PluginApiInterface.Sale(
    bookingTime = bookingTime.toKotlinInstant(),
    cashier = cashier,
    discounts = discounts.map { it.toPluginApiInterfaceDiscount() },
    customData = temporaryExternalReferences["customData"],
    customReferences = externalReferences.toPluginApiInterfaceCustomReferences(),
    description = description,
    infoTexts = infoTexts.toPluginApiInterfaceInfotexts(),
    modifier = modifier,
    price = unitPrice.gross.toKotlinBigDecimal(),
    product = productReference.toPluginApiInterfaceProduct(),
    producers = producers.toPluginApiInterfaceProductionRequest(),
    quantity = quantity.toKotlinBigDecimal(),
    sector = sectorSelectionReference.toPluginApiInterfaceSector(),
    serialNumbers = serialNumbers.toList(),
    specialPriceConfiguration = specialPriceConfigurationReference.toPluginApiInterfaceSpecialPriceConfiguration(),
    taxPayments = total.taxPayments.map { it.toPluginApiInterfaceTaxPayment() },
    total = total.toPluginApiInterfaceTotal(),
)

/**
 * Derives one production request from all producers. An empty list gives no request at all. If
 * every producer is in the same state, INIT becomes CREATE, CREATED becomes DESTROY, and DESTROYED
 * gives a request whose type is null. If the states are mixed, only the first producer decides:
 * INIT or CREATED becomes CREATE and DESTROYED becomes DESTROY. Example: [CREATED, CREATED] gives
 * DESTROY, but [CREATED, INIT] gives CREATE.
 */
private fun List<Producer>.toPluginApiInterfaceProductionRequest(): PluginApiInterface.ProductionRequest? {
    val firstProducer = firstOrNull() ?: return null
    // The first producer is also compared with itself, so a single producer always counts as all
    // in the same state. For example, [CREATED] gives DESTROY and [INIT] gives CREATE.
    val allSameState = all { it.state == firstProducer.state }
    return PluginApiInterface.ProductionRequest(
        type = if (allSameState) {
            when (firstProducer.state) {
                Producer.ProducerState.INIT -> PluginApiInterface.ProductionRequestType.CREATE
                Producer.ProducerState.CREATED -> PluginApiInterface.ProductionRequestType.DESTROY
                Producer.ProducerState.DESTROYED -> null
            }
        } else {
            // In the mixed case, entries after the first never affect the type. For example,
            // [INIT, DESTROYED] and [INIT, CREATED] both give CREATE.
            when (firstProducer.state) {
                Producer.ProducerState.INIT -> PluginApiInterface.ProductionRequestType.CREATE
                Producer.ProducerState.CREATED -> PluginApiInterface.ProductionRequestType.CREATE
                Producer.ProducerState.DESTROYED -> PluginApiInterface.ProductionRequestType.DESTROY
            }
        },
    )
}

/**
 * The discount's label is sent as the marker. A discount without a promotion gets a null coupon,
 * because the ModelReference overload passes null through.
 */
private fun Discount.toPluginApiInterfaceDiscount() = PluginApiInterface.Discount(
    marker = label,
    level = level,
    receiptDiscount = receiptDiscount,
    value = value.toKotlinBigDecimal(),
    coupon = promotion.toPluginApiInterfaceCouponingCampaign(),
)

/**
 * Sales use this per-element form. The list overload further down applies the same mapping to
 * voucher transactions.
 */
private fun TaxPayment.toPluginApiInterfaceTaxPayment() = PluginApiInterface.TaxPayment(
    amount = amount.toKotlinBigDecimal(),
    taxRate = taxRate.toKotlinBigDecimal(),
)

/**
 * Kotlin picks this overload by receiver type. Unlike the ReceiptTotal overload further down, it
 * keeps the base value.
 */
private fun TotalPrice.toPluginApiInterfaceTotal() = PluginApiInterface.Total(
    discount = discount.toKotlinBigDecimal(),
    gross = gross.toKotlinBigDecimal(),
    net = net.toKotlinBigDecimal(),
    base = base.toKotlinBigDecimal(),
)

/**
 * This when expression has no else branch and must be exhaustive. Adding a constant to the core
 * enum therefore stops compilation until the constant is mapped here.
 */
private fun VoucherTransaction.Type.toPluginApiInterfaceVoucherTransactionType() = when (this) {
    VoucherTransaction.Type.CREDIT -> PluginApiInterface.VoucherTransactionType.CREDIT
    VoucherTransaction.Type.DEBIT -> PluginApiInterface.VoucherTransactionType.DEBIT
}

/**
 * The same exhaustiveness rule applies. Each of the three voucher types maps to the API type of
 * the same name.
 */
private fun VoucherConfiguration.Type.toPluginApiInterfaceVoucherType() = when (this) {
    VoucherConfiguration.Type.DEPOSIT -> PluginApiInterface.VoucherType.DEPOSIT
    VoucherConfiguration.Type.GOODS -> PluginApiInterface.VoucherType.GOODS
    VoucherConfiguration.Type.VALUE -> PluginApiInterface.VoucherType.VALUE
}

private fun VoucherConfiguration.toPluginApiInterfaceVoucherDefinition() = PluginApiInterface.VoucherDefinition(
    name = name,
    number = number,
    type = type.toPluginApiInterfaceVoucherType(),
)

/**
 * Unlike sales, which send the gross unit price, the price here is the gross of the whole total,
 * and the multiplier is always one. voucherId is the transaction's own id, while voucherNumber and
 * voucherValue come from the voucher. voucherValue is null when the voucher has no amount, and the
 * sector is null when the configuration has none.
 */
private fun VoucherTransaction.toPluginApiInterfaceVoucherTransaction(
    modifier: Int?,
    cashier: PluginApiInterface.Cashier?,
) = PluginApiInterface.VoucherTransaction(
    amount = amount.toKotlinBigDecimal(),
    appliedDiscounts = discounts.map { it.toPluginApiInterfaceDiscount() },
    price = total.gross.toKotlinBigDecimal(),
    priceMultiplier = BigDecimal.ONE,
    sector = voucher.voucherConfiguration.sector?.toPluginApiInterfaceSector(),
    taxPayments = total.taxPayments.toPluginApiInterfaceTaxPayments(),
    total = total.toPluginApiInterfaceTotal(),
    type = type.toPluginApiInterfaceVoucherTransactionType(),
    voucherId = id.toKotlinUUID(),
    voucherValue = voucher.amount?.toKotlinBigDecimal(),
    voucherDefinition = voucher.voucherConfiguration.toPluginApiInterfaceVoucherDefinition(),
    voucherNumber = voucher.number,
    modifier = modifier,
    bookingTime = bookingTime?.toKotlinInstant(),
    cashier = cashier,
    customReferences = externalReferences.toPluginApiInterfaceCustomReferences(),
    customData = temporaryExternalReferences["customData"],
)

/**
 * The per-item mapping matches toPluginApiInterfaceTaxPayment, and an empty list gives an empty
 * list.
 */
private fun List<TaxPayment>.toPluginApiInterfaceTaxPayments() = map {
    PluginApiInterface.TaxPayment(
        amount = it.amount.toKotlinBigDecimal(),
        taxRate = it.taxRate.toKotlinBigDecimal(),
    )
}

/**
 * This non-null Sector overload serves a voucher configuration's sector. The ModelReference
 * overload further down builds the same shape for a sale's sector selection.
 */
private fun Sector.toPluginApiInterfaceSector() = PluginApiInterface.Sector(
    name = name,
    number = number,
)

/**
 * The promotion becomes a couponing campaign, or null when it is absent. iterations is passed
 * through unchanged.
 */
private fun PromotionApplication.toPluginApiInterfacePromotionApplication() = PluginApiInterface.CouponingCampaignApplication(
    promotion = promotion.toPluginApiInterfaceCouponingCampaign(),
    discountAmount = discountAmount.toKotlinBigDecimal(),
    iterations = iterations,
)

/**
 * The coupon's external coupon number is sent as externalNumber.
 */
private fun Coupon.toPluginApiInterfaceCoupon() = PluginApiInterface.Coupon(
    campaign = promotion.toPluginApiInterfaceCouponingCampaign(),
    externalNumber = externalCouponNumber,
    redemptionCount = redemptionCount,
)

/**
 * A null trigger or selection list stays null. mapNotNull drops null campaigns inside a list, so a
 * list sent here can be shorter than its source.
 */
private fun CouponPosition.toPluginApiInterfaceCouponItem() = PluginApiInterface.CouponItem(
    coupon = coupon.toPluginApiInterfaceCoupon(),
    triggeredByPromotions = triggeredByPromotions?.mapNotNull { it.toPluginApiInterfaceCouponingCampaign() },
    selectedByPromotions = selectedByPromotions?.mapNotNull { it.toPluginApiInterfaceCouponingCampaign() },
    autoGenerated = autoGenerated,
    redeemed = redeemed,
)

/**
 * The type reference keeps only its number, and a missing type gives a null type. The info's text
 * is sent as the value.
 */
private fun AdditionalInfo.toPluginApiInterfaceAdditionalReceiptInfo() = PluginApiInterface.AdditionalReceiptInfo(
    type = type.toPluginApiInterfaceAdditionalReceiptInfoType(),
    value = text,
)

private fun CustomerGroup.toPluginApiInterfaceCustomerGroup() = PluginApiInterface.CustomerGroup(
    name = name,
    number = number,
)

/**
 * Only the name and number are sent, as for customer groups and POS.
 */
private fun OrganizationalUnit.toPluginApiInterfaceOrganizationalUnit() = PluginApiInterface.OrganizationalUnit(
    name = name,
    number = number,
)

private fun Pos.toPluginApiInterfacePos() = PluginApiInterface.Pos(
    name = name,
    number = number,
)

/**
 * Only the text of each info text is passed on.
 */
private fun List<InfoText>.toPluginApiInterfaceInfotexts() = map { it.text }

/**
 * Each map entry becomes one reference. The key is the external system and the value is the
 * reference value. An empty map gives an empty list.
 */
private fun Map<String, String>.toPluginApiInterfaceCustomReferences() = map {
    PluginApiInterface.CustomReference(
        ref = it.value,
        type = it.key,
    )
}

/**
 * A receipt total has no base value, so base is always null.
 */
private fun ReceiptTotal.toPluginApiInterfaceTotal() = PluginApiInterface.Total(
    gross = gross.toKotlinBigDecimal(),
    net = net.toKotlinBigDecimal(),
    discount = discount.toKotlinBigDecimal(),
    base = null,
)

private fun PaymentMethod.toPluginApiInterfacePaymentMethod() = PluginApiInterface.PaymentMethod(
    name = name,
    number = number,
)

/**
 * Unlike sales, payments always carry a number, because the modifier parameter is a non-null Int.
 * inputAmount stays null when absent. Each payment's currency goes through the null-passing
 * Currency overload.
 */
private fun Payment.toPluginApiInterfacePayment(modifier: Int, cashier: PluginApiInterface.Cashier?) = PluginApiInterface.Payment(
    amount = amount.toKotlinBigDecimal(),
    cashier = cashier,
    customReferences = externalReferences.toPluginApiInterfaceCustomReferences(),
    customData = temporaryExternalReferences["customData"],
    modifier = modifier,
    paymentMethod = paymentMethod.toPluginApiInterfacePaymentMethod(),
    inputAmount = inputAmount?.toKotlinBigDecimal(),
    currency = currency.toPluginApiInterfaceCurrency(),
)

/**
 * Account transactions always carry a number, like payments. Their producers are reduced to one
 * production request by the same rules as for sales, and serialNumbers are passed on as they are.
 */
private fun AccountTransaction.toPluginApiInterfaceAccountTransaction(modifier: Int, cashier: PluginApiInterface.Cashier?) = PluginApiInterface.AccountTransaction(
    account = account.toPluginApiInterfaceAccount(),
    amount = amount.toKotlinBigDecimal(),
    bookingTime = bookingTime.toKotlinInstant(),
    cashier = cashier,
    customReferences = externalReferences.toPluginApiInterfaceCustomReferences(),
    customData = temporaryExternalReferences["customData"],
    modifier = modifier,
    description = description,
    infoTexts = infoTexts.toPluginApiInterfaceInfotexts(),
    producers = producers.toPluginApiInterfaceProductionRequest(),
    serialNumbers = serialNumbers,
)

/**
 * Each nullable reference maps to null when absent, so the optional fields of the request stay
 * empty.
 */
private fun ModelReference?.toPluginApiInterfaceFiscalUnitData() = this?.let {
    PluginApiInterface.FiscalUnitData(
        name = name,
    )
}

/**
 * A sale without a special price configuration sends null here.
 */
private fun ModelReference?.toPluginApiInterfaceSpecialPriceConfiguration() = this?.let {
    PluginApiInterface.SpecialPriceConfiguration(
        name = name,
        number = number,
    )
}

/**
 * This overload serves a sale's sector selection reference, which may be absent.
 */
private fun ModelReference?.toPluginApiInterfaceSector() = this?.let {
    PluginApiInterface.Sector(
        name = name,
        number = number,
    )
}

/**
 * A sale without a product reference sends a null product.
 */
private fun ModelReference?.toPluginApiInterfaceProduct() = this?.let {
    PluginApiInterface.Product(
        name = name,
        number = number,
    )
}

private fun ModelReference?.toPluginApiInterfaceCouponingCampaign() = this?.let {
    PluginApiInterface.CouponingCampaign(
        name = name,
        number = number,
    )
}

/**
 * Only the number is kept, because the API info type has no name.
 */
private fun ModelReference?.toPluginApiInterfaceAdditionalReceiptInfoType() = this?.let {
    PluginApiInterface.AdditionalReceiptInfoType(
        number = number,
    )
}

/**
 * This overload is used for the request, the receipt and each payment. A null currency gives null
 * in each of these places.
 */
private fun Currency?.toPluginApiInterfaceCurrency() = this?.let {
    PluginApiInterface.Currency(
        name = name,
        number = number,
    )
}

/**
 * All six address fields are copied by name, and a customer without an address sends null.
 */
private fun AddressInformation?.toPluginApiInterfaceAddressInformation() = this?.let {
    PluginApiInterface.Address(
        city = city,
        country = country,
        addressLine1 = addressLine1,
        addressLine2 = addressLine2,
        zipCode = zipCode,
        state = state,
    )
}

/**
 * Genders are matched by enum constant name. A name with no counterpart gives null instead of
 * failing.
 */
private fun Customer.Gender?.toPluginApiInterfaceGender() = this?.let {
    PluginApiInterface.Gender.entries.firstOrNull { it.name == name }
}

/**
 * A transaction without a customer sends no customer. The birthday is converted only when present,
 * and the gender goes through the name match above.
 */
private fun Customer?.toPluginApiInterfaceCustomer() = this?.let {
    PluginApiInterface.Customer(
        address = address.toPluginApiInterfaceAddressInformation(),
        birthday = birthday?.toKotlinInstant(),
        company = company,
        email = email,
        firstname = firstname,
        gender = gender.toPluginApiInterfaceGender(),
        lastname = lastname,
        number = number,
        phone = phone,
    )
}

/**
 * This overload serves an account transaction's account, and null passes through.
 */
private fun ModelReference?.toPluginApiInterfaceAccount() = this?.let {
    PluginApiInterface.Account(
        name = name,
        number = number,
    )
}

/**
 * Each call builds a new Cashier. The transaction's cashier is converted once for the request and
 * once for the receipt, and the receipt's copy is then shared by its items.
 */
private fun ModelReference?.toPluginApiInterfaceCashier() = this?.let {
    PluginApiInterface.Cashier(
        name = name,
        number = number,
    )
}
