/*
 * Defines the JSON model of the plug-in exchange with kotlinx.serialization. A Request describes
 * the current receipt and its context, and a Response carries a list of actions. Request nests
 * Receipt, which nests sales, transactions, payments, coupons and the fiscal transaction; most
 * leaf types are small name and number references. The actions form a sealed hierarchy, so each
 * one is written with a class discriminator whose value is its @SerialName, except where a
 * concrete action type is declared directly, as in ProduceDirectAction's lists, which carry no
 * discriminator. Nearly every field is nullable with a null default, so missing keys decode. The
 * file-wide serializer covers every BigDecimal here.
 */
@file:UseSerializers(BigDecimalSerializer::class)

package net.selsania.korona.pos.cloud.integration.pos

import com.ionspin.kotlin.bignum.decimal.BigDecimal
import kotlinx.datetime.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import kotlinx.uuid.Serializer
import kotlinx.uuid.UUID

/**
 * The plug-in API: the JSON that the pos posts to an external system for the current receipt
 * (Request) and the actions the system answers with (Response). Amounts are JSON numbers.
 */
object PluginApiInterface {

    /**
     * application and receipt have no default, so decoding a request that lacks either fails with
     * a missing-field error. Every other part may be absent.
     */
    @Serializable
    @SerialName("Request")
    data class Request(
        val application: Application,
        val cashier: Cashier? = null,
        val currency: Currency? = null,
        val organizationalUnit: OrganizationalUnit? = null,
        val pos: Pos? = null,
        val receipt: Receipt,
        val zCounter: Long? = null,
    )

    /**
     * Each entry is decoded through Action, so its discriminator must name one of the subclasses
     * below; an unknown value makes decoding of the whole response fail.
     */
    @Serializable
    @SerialName("Response")
    data class Response(
        val actions: List<Action>? = null,
    )

    /**
     * Both fields are required, unlike those of the name and number reference types that follow.
     */
    @Serializable
    data class Application(val title: String, val version: String)

    /**
     * Cashier and the classes after it up to Account share one shape: an optional name and an
     * optional number, both plain strings.
     */
    @Serializable
    data class Cashier(val name: String? = null, val number: String? = null)

    @Serializable
    data class Currency(val name: String? = null, val number: String? = null)

    @Serializable
    data class OrganizationalUnit(val name: String? = null, val number: String? = null)

    @Serializable
    data class Pos(val name: String? = null, val number: String? = null)

    @Serializable
    data class CustomerGroup(val name: String? = null, val number: String? = null)

    @Serializable
    data class Sector(val name: String? = null, val number: String? = null)

    @Serializable
    data class Product(val name: String? = null, val number: String? = null)

    @Serializable
    data class CouponingCampaign(val name: String? = null, val number: String? = null)

    @Serializable
    data class SpecialPriceConfiguration(val name: String? = null, val number: String? = null)

    @Serializable
    data class PaymentMethod(val name: String? = null, val number: String? = null)

    @Serializable
    data class Account(val name: String? = null, val number: String? = null)

    /**
     * Carries only a name, with no number.
     */
    @Serializable
    data class FiscalUnitData(val name: String? = null)

    /**
     * Identified by number only.
     */
    @Serializable
    data class AdditionalReceiptInfoType(val number: String? = null)

    /**
     * One additional info value, tagged with its type; both parts are optional.
     */
    @Serializable
    data class AdditionalReceiptInfo(val type: AdditionalReceiptInfoType? = null, val value: String? = null)

    /**
     * A reference of the receipt or a position in an external system: the system (type) and the
     * reference there (ref).
     */
    @Serializable
    data class CustomReference(val type: String? = null, val ref: String? = null)

    /**
     * Every address part is an optional plain string, with no format enforced here.
     */
    @Serializable
    data class Address(
        val addressLine1: String? = null,
        val addressLine2: String? = null,
        val city: String? = null,
        val country: String? = null,
        val state: String? = null,
        val zipCode: String? = null,
    )

    /**
     * Enums are written by constant name, for example "MALE".
     */
    @Serializable
    enum class Gender { MALE, FEMALE }

    /**
     * birthday is a kotlinx.datetime Instant, written as ISO-8601 text by its default serializer,
     * while the other fields are plain strings.
     */
    @Serializable
    data class Customer(
        val number: String? = null,
        val firstname: String? = null,
        val lastname: String? = null,
        val company: String? = null,
        val email: String? = null,
        val phone: String? = null,
        val gender: Gender? = null,
        val birthday: Instant? = null,
        val address: Address? = null,
    )

    /**
     * Used for positions, voucher transactions and the receipt alike; any of the four amounts may
     * be missing.
     */
    @Serializable
    data class Total(
        val gross: BigDecimal? = null,
        val net: BigDecimal? = null,
        val discount: BigDecimal? = null,
        val base: BigDecimal? = null,
    )

    /**
     * One tax amount paired with its rate, both as JSON numbers.
     */
    @Serializable
    data class TaxPayment(val amount: BigDecimal? = null, val taxRate: BigDecimal? = null)

    /**
     * The element type of Sale.discounts and VoucherTransaction.appliedDiscounts; coupon is a name
     * and number reference to a campaign.
     */
    @Serializable
    data class Discount(
        val marker: String? = null,
        val level: Int? = null,
        val receiptDiscount: Boolean? = null,
        val value: BigDecimal? = null,
        val coupon: CouponingCampaign? = null,
    )

    /**
     * Written as "CREATE" or "DESTROY".
     */
    @Serializable
    enum class ProductionRequestType { CREATE, DESTROY }

    /**
     * What the external system is asked to do with the production of a position.
     */
    @Serializable
    data class ProductionRequest(val type: ProductionRequestType? = null)

    /**
     * A position of the receipt. modifier is the number an action uses to address it.
     */
    @Serializable
    data class Sale(
        val modifier: Int? = null,
        val product: Product? = null,
        val description: String? = null,
        val quantity: BigDecimal? = null,
        val price: BigDecimal? = null,
        val total: Total? = null,
        val taxPayments: List<TaxPayment>? = null,
        val discounts: List<Discount>? = null,
        val sector: Sector? = null,
        val specialPriceConfiguration: SpecialPriceConfiguration? = null,
        val serialNumbers: List<String>? = null,
        val infoTexts: List<String>? = null,
        val producers: ProductionRequest? = null,
        val bookingTime: Instant? = null,
        val cashier: Cashier? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    )

    /**
     * Carries the same modifier, booking, cashier and custom fields as Sale, but with an account
     * and an amount in place of a product, quantity and price.
     */
    @Serializable
    data class AccountTransaction(
        val modifier: Int? = null,
        val account: Account? = null,
        val amount: BigDecimal? = null,
        val description: String? = null,
        val serialNumbers: List<String>? = null,
        val infoTexts: List<String>? = null,
        val producers: ProductionRequest? = null,
        val bookingTime: Instant? = null,
        val cashier: Cashier? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    )

    /**
     * Holds amount and inputAmount as separate fields, plus a modifier as in Sale.
     */
    @Serializable
    data class Payment(
        val modifier: Int? = null,
        val paymentMethod: PaymentMethod? = null,
        val currency: Currency? = null,
        val amount: BigDecimal? = null,
        val inputAmount: BigDecimal? = null,
        val cashier: Cashier? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    )

    /**
     * Written as "CREDIT" or "DEBIT".
     */
    @Serializable
    enum class VoucherTransactionType { CREDIT, DEBIT }

    /**
     * Written as "DEPOSIT", "GOODS" or "VALUE".
     */
    @Serializable
    enum class VoucherType { DEPOSIT, GOODS, VALUE }

    @Serializable
    data class VoucherDefinition(val name: String? = null, val number: String? = null, val type: VoucherType? = null)

    /**
     * voucherId uses the UUID library's Default serializer explicitly, as CancelVoucherAction.uid
     * does.
     */
    @Serializable
    data class VoucherTransaction(
        val modifier: Int? = null,
        @Serializable(with = Serializer.Default::class)
        val voucherId: UUID? = null,
        val voucherNumber: String? = null,
        val voucherDefinition: VoucherDefinition? = null,
        val voucherValue: BigDecimal? = null,
        val type: VoucherTransactionType? = null,
        val amount: BigDecimal? = null,
        val price: BigDecimal? = null,
        val priceMultiplier: BigDecimal? = null,
        val total: Total? = null,
        val taxPayments: List<TaxPayment>? = null,
        val appliedDiscounts: List<Discount>? = null,
        val sector: Sector? = null,
        val bookingTime: Instant? = null,
        val cashier: Cashier? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    )

    /**
     * A campaign together with its discount amount and iteration count.
     */
    @Serializable
    data class CouponingCampaignApplication(
        val promotion: CouponingCampaign? = null,
        val discountAmount: BigDecimal? = null,
        val iterations: Int? = null,
    )

    /**
     * A coupon of a campaign, with its external number and redemption count.
     */
    @Serializable
    data class Coupon(
        val campaign: CouponingCampaign? = null,
        val externalNumber: String? = null,
        val redemptionCount: Int? = null,
    )

    /**
     * The coupon plus the campaigns listed as triggering and as selecting it, and two flags.
     */
    @Serializable
    data class CouponItem(
        val coupon: Coupon? = null,
        val triggeredByPromotions: List<CouponingCampaign>? = null,
        val selectedByPromotions: List<CouponingCampaign>? = null,
        val autoGenerated: Boolean? = null,
        val redeemed: Boolean? = null,
    )

    /**
     * processType and processData are carried as plain strings, with no structure imposed here.
     */
    @Serializable
    data class FiscalTransaction(
        val number: Long? = null,
        val fiscalUnit: FiscalUnitData? = null,
        val processType: String? = null,
        val processData: String? = null,
        val startTime: Instant? = null,
        val finishTime: Instant? = null,
        val firstProcessTime: Instant? = null,
        val signature: String? = null,
        val signatureCounter: Long? = null,
        val failed: Boolean? = null,
        val errorDescription: String? = null,
        val printLink: String? = null,
        val printQrCode: String? = null,
        val printTexts: List<String>? = null,
    )

    /**
     * sales and canceledSales share the Sale type. Each list may be null instead of empty, so
     * readers must handle both.
     */
    @Serializable
    data class Receipt(
        val number: String? = null,
        val orderNumber: String? = null,
        val creationTime: Instant? = null,
        val finishTime: Instant? = null,
        val voided: Boolean? = null,
        val pos: Pos? = null,
        val organizationalUnit: OrganizationalUnit? = null,
        val cashier: Cashier? = null,
        val currency: Currency? = null,
        val customer: Customer? = null,
        val customerGroup: CustomerGroup? = null,
        val sales: List<Sale>? = null,
        val canceledSales: List<Sale>? = null,
        val accountTransactions: List<AccountTransaction>? = null,
        val voucherTransactions: List<VoucherTransaction>? = null,
        val payments: List<Payment>? = null,
        val promotionApplications: List<CouponingCampaignApplication>? = null,
        val couponItems: List<CouponItem>? = null,
        val additionalInfos: List<AdditionalReceiptInfo>? = null,
        val fiscalTransaction: FiscalTransaction? = null,
        val total: Total? = null,
        val infoTexts: List<String>? = null,
        val digitalReceiptUrl: String? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    )

    // --- Response actions ---

    /**
     * An action of the response; its "type" names the class.
     */
    @Serializable
    sealed interface Action

    /**
     * A manual discount to give, absolute unless percent is true.
     */
    @Serializable
    data class DiscountAction(
        val label: String? = null,
        val amount: BigDecimal? = null,
        val percent: Boolean? = null,
        val level: Int? = null,
    )

    /**
     * Not an Action. It is nested in AddSaleAction.bundledSales under a concrete type, so it is
     * written without a discriminator.
     */
    @Serializable
    data class BundledSaleAction(
        val recognitionCode: String,
        val price: BigDecimal? = null,
        val quantity: BigDecimal? = null,
        val infoTexts: List<String>? = null,
        val serialNumbers: List<String>? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    )

    /**
     * recognitionCode is the only mandatory field; bundled sales and a discount may ride along.
     */
    @Serializable
    @SerialName("AddSaleAction")
    data class AddSaleAction(
        val recognitionCode: String,
        val price: BigDecimal? = null,
        val quantity: BigDecimal? = null,
        val infoTexts: List<String>? = null,
        val serialNumbers: List<String>? = null,
        val bundledSales: List<BundledSaleAction>? = null,
        val discount: DiscountAction? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * modifier is mandatory here and picks the position, as the Sale comment describes.
     */
    @Serializable
    @SerialName("ModifySaleAction")
    data class ModifySaleAction(
        val modifier: Int,
        val price: BigDecimal? = null,
        val quantity: BigDecimal? = null,
        val infoTexts: List<String>? = null,
        val serialNumbers: List<String>? = null,
        val discount: DiscountAction? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * accountNumber is mandatory; everything else may be left out.
     */
    @Serializable
    @SerialName("AddAccountTransactionAction")
    data class AddAccountTransactionAction(
        val accountNumber: String,
        val amount: BigDecimal? = null,
        val infoTexts: List<String>? = null,
        val serialNumbers: List<String>? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * Follows the same modifier rule as ModifySaleAction, with an amount in place of price and
     * quantity.
     */
    @Serializable
    @SerialName("ModifyAccountTransactionAction")
    data class ModifyAccountTransactionAction(
        val modifier: Int,
        val amount: BigDecimal? = null,
        val infoTexts: List<String>? = null,
        val serialNumbers: List<String>? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * Every field is optional, even the payment method number.
     */
    @Serializable
    @SerialName("AddPaymentAction")
    data class AddPaymentAction(
        val paymentMethodNumber: String? = null,
        val inputAmount: BigDecimal? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * Besides the mandatory modifier, only custom data and references can be given.
     */
    @Serializable
    @SerialName("ModifyPaymentAction")
    data class ModifyPaymentAction(
        val modifier: Int,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * Every field is optional; the discount reuses DiscountAction.
     */
    @Serializable
    @SerialName("ModifyReceiptAction")
    data class ModifyReceiptAction(
        val infoTexts: List<String>? = null,
        val discount: DiscountAction? = null,
        val forcePrinting: Boolean? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * Unlike in the Modify actions, the modifier is optional here.
     */
    @Serializable
    @SerialName("RemoveReceiptItemAction")
    data class RemoveReceiptItemAction(val modifier: Int? = null) : Action

    /**
     * number is mandatory here, while RemoveCouponItemsAction's number is optional.
     */
    @Serializable
    @SerialName("AddCouponItemAction")
    data class AddCouponItemAction(val number: String) : Action

    @Serializable
    @SerialName("RemoveCouponItemsAction")
    data class RemoveCouponItemsAction(val number: String? = null) : Action

    /**
     * Credits a voucher: tops up voucherNumber if it exists, else creates it from the definition.
     */
    @Serializable
    @SerialName("AddVoucherTransactionAction")
    data class AddVoucherTransactionAction(
        val voucherDefinitionNumber: String,
        val voucherNumber: String? = null,
        val balance: BigDecimal? = null,
    ) : Action

    /**
     * voucherNumber is mandatory and amount is optional.
     */
    @Serializable
    @SerialName("DebitVoucherAction")
    data class DebitVoucherAction(val voucherNumber: String, val amount: BigDecimal? = null) : Action

    /**
     * uid is mandatory and uses the same UUID serializer as VoucherTransaction.voucherId.
     */
    @Serializable
    @SerialName("CancelVoucherAction")
    data class CancelVoucherAction(
        @Serializable(with = Serializer.Default::class)
        val uid: UUID,
    ) : Action

    /**
     * Has the same optional name and number shape as the reference types above.
     */
    @Serializable
    data class VerificationRequirement(val name: String? = null, val number: String? = null)

    /**
     * The answer to one verification: a date of birth, a failed check, an acknowledgement
     * (finishTime) or a selected option.
     */
    @Serializable
    data class VerificationResult(
        val requirement: VerificationRequirement? = null,
        val dateOfBirth: Instant? = null,
        val failed: Boolean? = null,
        val finishTime: Instant? = null,
        val selectedOption: String? = null,
    )

    /**
     * results may be absent or empty.
     */
    @Serializable
    @SerialName("AddVerificationResultsAction")
    data class AddVerificationResultsAction(val results: List<VerificationResult>? = null) : Action

    /**
     * Every field is optional. RemoveReceiptProductionFinalizationCallAction carries only an id of
     * the same type.
     */
    @Serializable
    @SerialName("AddReceiptProductionFinalizationCallAction")
    data class AddReceiptProductionFinalizationCallAction(
        val id: String? = null,
        val systemUrl: String? = null,
        val login: String? = null,
        val password: String? = null,
        val connectTimeoutMillis: Int? = null,
        val readTimeoutMillis: Int? = null,
        val continueOnFailure: Boolean? = null,
    ) : Action

    @Serializable
    @SerialName("RemoveReceiptProductionFinalizationCallAction")
    data class RemoveReceiptProductionFinalizationCallAction(val id: String? = null) : Action

    /**
     * Books sales, account and voucher transactions and a customer in one go.
     */
    @Serializable
    @SerialName("ProduceDirectAction")
    data class ProduceDirectAction(
        val sales: List<AddSaleAction>? = null,
        val accountTransactions: List<AddAccountTransactionAction>? = null,
        val voucherTransactions: List<AddVoucherTransactionAction>? = null,
        val customer: Customer? = null,
        val customerGroupNumber: String? = null,
        val infoTexts: List<String>? = null,
        val customData: String? = null,
        val customReferences: List<CustomReference>? = null,
    ) : Action

    /**
     * Reuses the Customer type of the request.
     */
    @Serializable
    @SerialName("SetReceiptCustomerAction")
    data class SetReceiptCustomerAction(val customer: Customer? = null) : Action

    @Serializable
    @SerialName("SetReceiptCustomerGroupAction")
    data class SetReceiptCustomerGroupAction(val customerGroupNumber: String? = null) : Action

    @Serializable
    @SerialName("SetReceiptOrderNumberAction")
    data class SetReceiptOrderNumberAction(val orderNumber: String? = null) : Action

    @Serializable
    @SerialName("OpenReceiptByOrderNumberAction")
    data class OpenReceiptByOrderNumberAction(val orderNumber: String? = null) : Action

    /**
     * The info type is addressed by number; both fields are optional.
     */
    @Serializable
    @SerialName("SetAdditionalReceiptInfoAction")
    data class SetAdditionalReceiptInfoAction(
        val additionalReceiptInfoTypeNumber: String? = null,
        val info: String? = null,
    ) : Action

    /**
     * Written as "INFO", "WARN" or "ERROR".
     */
    @Serializable
    enum class MessageImportanceLevel { INFO, WARN, ERROR }

    /**
     * Both level and text may be missing.
     */
    @Serializable
    @SerialName("LogMessageAction")
    data class LogMessageAction(val level: MessageImportanceLevel? = null, val text: String? = null) : Action

    /**
     * Written by constant name, from "XS" to "XL".
     */
    @Serializable
    enum class FontSize { XS, S, M, L, XL }

    @Serializable
    enum class FontWeight { NORMAL, BOLD }

    /**
     * Both type and data are plain strings.
     */
    @Serializable
    data class Barcode(val type: String? = null, val data: String? = null)

    /**
     * Every field is optional, so one line may carry text, a barcode and a QR code together.
     */
    @Serializable
    data class PrintLine(
        val text: String? = null,
        val fontSize: FontSize? = null,
        val fontWeight: FontWeight? = null,
        val barcode: Barcode? = null,
        val qrCode: String? = null,
        val code39Barcode: String? = null,
    )

    /**
     * A slip to print: optional pos header and footer, title, text, codes and formatted lines.
     */
    @Serializable
    @SerialName("PrintMessageAction")
    data class PrintMessageAction(
        val title: String? = null,
        val text: String? = null,
        val qrCode: String? = null,
        val barcode: Barcode? = null,
        val lines: List<PrintLine>? = null,
        val printHeader: Boolean? = null,
        val printFooter: Boolean? = null,
    ) : Action

    /**
     * This and the following actions are data objects without fields, so their JSON holds nothing
     * but the discriminator.
     */
    @Serializable @SerialName("CallExternalSystemAction") data object CallExternalSystemAction : Action
    @Serializable @SerialName("CallExternalSystemByNumberAction") data object CallExternalSystemByNumberAction : Action
    @Serializable @SerialName("CancelCurrentReceiptAction") data object CancelCurrentReceiptAction : Action
    @Serializable @SerialName("ClearCurrentReceiptAction") data object ClearCurrentReceiptAction : Action
    @Serializable @SerialName("DisplayMessageAction") data object DisplayMessageAction : Action
    @Serializable @SerialName("FinishCurrentReceiptAction") data object FinishCurrentReceiptAction : Action
    @Serializable @SerialName("LogJournalAction") data object LogJournalAction : Action
    @Serializable @SerialName("PayCurrentReceiptAction") data object PayCurrentReceiptAction : Action
    @Serializable @SerialName("PerformEndOfDayAction") data object PerformEndOfDayAction : Action
    @Serializable @SerialName("RunFiscalizationSetupAction") data object RunFiscalizationSetupAction : Action
    @Serializable @SerialName("SetCustomerDisplayMediaUrlAction") data object SetCustomerDisplayMediaUrlAction : Action
    @Serializable @SerialName("SetInputLineAction") data object SetInputLineAction : Action
    @Serializable @SerialName("SetReceiptFinishBlockingIndicatorAction") data object SetReceiptFinishBlockingIndicatorAction : Action
    @Serializable @SerialName("SetReceiptPaymentBlockingIndicatorAction") data object SetReceiptPaymentBlockingIndicatorAction : Action
    @Serializable @SerialName("SetReceiptUseDualPriceGroupAction") data object SetReceiptUseDualPriceGroupAction : Action
    @Serializable @SerialName("ShowButtonsAction") data object ShowButtonsAction : Action
    @Serializable @SerialName("ShowWebPageAction") data object ShowWebPageAction : Action
    @Serializable @SerialName("SwitchButtonBadgesAction") data object SwitchButtonBadgesAction : Action
    @Serializable @SerialName("SyncMasterDataAction") data object SyncMasterDataAction : Action
}
