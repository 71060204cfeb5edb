/*
 * Defines the point-of-sale profile model kept by the app and converts it into the cloud API's
 * PosProfile. The data class holds each setting as an immutable, serializable property, and most
 * are nullable so that an unset value stays distinct from false or zero. Its companion plays two
 * roles: as an Apiv3Converter it copies a profile field by field into the API type, and as a
 * ReferenceConverter its lambda passes API values, a database and a fallback flag on to fromApiv3.
 * When a reference has to be satisfied without full data, toFallback yields an inactive profile
 * that carries only identity fields.
 */
package net.selsania.korona.pos.next.core.data.models.pos

import cloud.apiv3.model.PaymentServiceConfiguration
import cloud.apiv3.model.serializer.UUIDSerializer
import java.util.UUID
import kotlinx.serialization.Serializable
import net.selsania.korona.pos.next.core.data.models.DeviceConfiguration
import net.selsania.korona.pos.next.core.data.models.ModelReference
import net.selsania.korona.pos.next.core.data.models.TimePeriod
import net.selsania.korona.pos.next.core.data.models.base.Apiv3Converter
import net.selsania.korona.pos.next.core.data.models.base.IdNumberNameModel
import net.selsania.korona.pos.next.core.data.models.base.ReferenceConverter
import net.selsania.korona.pos.next.core.data.models.base.ToApiv3Convertable
import net.selsania.korona.pos.next.core.utils.UUIDNIL

/**
 * Because the constructor is private, code elsewhere cannot build a profile directly; instances
 * come from the companion's conversions or from decoding with the generated serializer. Every
 * setting except active, id, number and name has a default, null for single values and empty for
 * lists and sets, so a decoded document may omit them. The id goes through UUIDSerializer because
 * kotlinx.serialization has no built-in serializer for java.util.UUID.
 */
@Serializable
data class PosProfile private constructor(
	val active: Boolean,
	val autoReceiptPrint: Boolean? = null,
	val autoResetQuickAccessPad: Boolean? = null,
	val automaticCashierLogoutInterval: TimePeriod? = null,
	val automaticCashierLogoutLockCashier: Boolean? = null,
	val automaticCustomerCreationFromCustomerOrder: Boolean? = null,
	val automaticEndOfDayInterval: TimePeriod? = null,
	val automaticPaymentFinalization: Boolean? = null,
	val cashierPasswordRequired: Boolean? = null,
	val centInput: Boolean? = null,
	val designateBalanceDifference: Boolean? = null,
	val deviceProfileConfigurations: Set<DeviceConfiguration> = emptySet(),
	val digitalReceipt: Boolean? = null,
	val digitalSignature: Boolean? = null,
	val easyRepeatProductEnabled: Boolean? = null,
	val endOfDayReportEnabled: Boolean? = null,
	val endOfDayStatementAfterwards: Boolean? = null,
	val externalSystemCallsOnBookDeliveryNote: List<ModelReference> = emptyList(),
	val externalSystemCallsOnBookFirstSale: List<ModelReference> = emptyList(),
	val externalSystemCallsOnBookReceipt: List<ModelReference> = emptyList(),
	val externalSystemCallsOnLoginCashier: List<ModelReference> = emptyList(),
	val externalSystemCallsOnLogoutCashier: List<ModelReference> = emptyList(),
	val externalSystemCallsOnOpenNonEmptyReceipt: List<ModelReference> = emptyList(),
	val externalSystemCallsOnRejectReceipt: List<ModelReference> = emptyList(),
	val externalSystemCallsOnReverseReceipt: List<ModelReference> = emptyList(),
	val externalSystemCallsOnTotalReceipt: List<ModelReference> = emptyList(),
	val externalSystemCallsOnVoidReceipt: List<ModelReference> = emptyList(),
	val forceClosedDrawer: Boolean? = null,
	val invoicingReceiptCopies: Int? = null,
	val kioskMode: Boolean? = null,
	val mandatoryReturnReason: Boolean? = null,
	val masterDataRefreshInterval: TimePeriod? = null,
	val maxBalanceAttempts: Int? = null,
	val orderNumberRequired: Boolean? = null,
	val paymentServiceConfigurations: Set<PaymentServiceConfiguration> = emptySet(),
	val posTheme: PosTheme? = null,
	val receiptLayoutConfiguration: ModelReference? = null,
	val reportFile: ModelReference? = null,
	val requirePaymentAmountInput: Boolean? = null,
	val restrictToOneParkedReceipt: Boolean? = null,
	val showBankNotesForPaymentDenominationOnly: Boolean? = null,
	val showReceiptPrintButtonOnOpenedDrawer: Boolean? = null,
	val tableServiceInterval: TimePeriod? = null,
	val templateProduct: ModelReference? = null,
	val unknownNumberAction: UnknownNumberAction? = null,
	val unknownNumberExternalSystemCall: ModelReference? = null,
	val wideScreenLayout: Boolean? = null,
	@Serializable(with = UUIDSerializer::class) override val id: UUID,
	override val number: String,
	override val name: String,
):IdNumberNameModel, ToApiv3Convertable<cloud.apiv3.model.PosProfile> {
	// Converts profiles to the cloud API model and builds placeholders for references that no longer resolve.
	companion object: ReferenceConverter<PosProfile, cloud.apiv3.model.PosProfile>({ it, database, useFallback ->
		PosProfile.fromApiv3(it, database, useFallback)
	}), Apiv3Converter<PosProfile, cloud.apiv3.model.PosProfile> {

		// Named arguments make the field order irrelevant, so a field added to both models needs
		// only one new line here. Plain Boolean and Int settings pass through unchanged, null
		// included. Nested model values are converted by their own toApiv3, and the safe call
		// keeps a null source as null instead of producing a default.
		override fun toApiv3(input: PosProfile): cloud.apiv3.model.PosProfile = with(input) {
			// Lists map one to one and keep their order and length, so three calls configured for
			// totaling a receipt become three API references in the same order. Device
			// configurations are collected into a fresh mutable set, so two entries that convert
			// to equal API values collapse into one. Payment service configurations are already
			// API objects; they go into a new set that holds the same element instances.
			cloud.apiv3.model.PosProfile(
				active = active,
				autoReceiptPrint = autoReceiptPrint,
				autoResetQuickAccessPad = autoResetQuickAccessPad,
				automaticCashierLogoutInterval = automaticCashierLogoutInterval?.toApiv3(),
				automaticCashierLogoutLockCashier = automaticCashierLogoutLockCashier,
				automaticCustomerCreationFromCustomerOrder = automaticCustomerCreationFromCustomerOrder,
				automaticEndOfDayInterval = automaticEndOfDayInterval?.toApiv3(),
				automaticPaymentFinalization = automaticPaymentFinalization,
				cashierPasswordRequired = cashierPasswordRequired,
				centInput = centInput,
				designateBalanceDifference = designateBalanceDifference,
				deviceProfileConfigurations = deviceProfileConfigurations.mapTo(mutableSetOf()) { it.toApiv3() },
				digitalReceipt = digitalReceipt,
				digitalSignature = digitalSignature,
				easyRepeatProductEnabled = easyRepeatProductEnabled,
				endOfDayReportEnabled = endOfDayReportEnabled,
				endOfDayStatementAfterwards = endOfDayStatementAfterwards,
				externalSystemCallsOnBookDeliveryNote = externalSystemCallsOnBookDeliveryNote.map { it.toApiv3() },
				externalSystemCallsOnBookFirstSale = externalSystemCallsOnBookFirstSale.map { it.toApiv3() },
				externalSystemCallsOnBookReceipt = externalSystemCallsOnBookReceipt.map { it.toApiv3() },
				externalSystemCallsOnLoginCashier = externalSystemCallsOnLoginCashier.map { it.toApiv3() },
				externalSystemCallsOnLogoutCashier = externalSystemCallsOnLogoutCashier.map { it.toApiv3() },
				externalSystemCallsOnOpenNonEmptyReceipt = externalSystemCallsOnOpenNonEmptyReceipt.map { it.toApiv3() },
				externalSystemCallsOnRejectReceipt = externalSystemCallsOnRejectReceipt.map { it.toApiv3() },
				externalSystemCallsOnReverseReceipt = externalSystemCallsOnReverseReceipt.map { it.toApiv3() },
				externalSystemCallsOnTotalReceipt = externalSystemCallsOnTotalReceipt.map { it.toApiv3() },
				externalSystemCallsOnVoidReceipt = externalSystemCallsOnVoidReceipt.map { it.toApiv3() },
				forceClosedDrawer = forceClosedDrawer,
				id = id,
				invoicingReceiptCopies = invoicingReceiptCopies,
				kioskMode = kioskMode,
				mandatoryReturnReason = mandatoryReturnReason,
				masterDataRefreshInterval = masterDataRefreshInterval?.toApiv3(),
				maxBalanceAttempts = maxBalanceAttempts,
				name = name,
				number = number,
				orderNumberRequired = orderNumberRequired,
				paymentServiceConfigurations = paymentServiceConfigurations.map { it }.toSet(),
				posTheme = posTheme?.toApiv3(),
				receiptLayoutConfiguration = receiptLayoutConfiguration?.toApiv3(),
				reportFile = reportFile?.toApiv3(),
				requirePaymentAmountInput = requirePaymentAmountInput,
				restrictToOneParkedReceipt = restrictToOneParkedReceipt,
				showBankNotesForPaymentDenominationOnly = showBankNotesForPaymentDenominationOnly,
				showReceiptPrintButtonOnOpenedDrawer = showReceiptPrintButtonOnOpenedDrawer,
				tableServiceInterval = tableServiceInterval?.toApiv3(),
				templateProduct = templateProduct?.toApiv3(),
				unknownNumberAction = unknownNumberAction?.toApiv3(),
				unknownNumberExternalSystemCall = unknownNumberExternalSystemCall?.toApiv3(),
				wideScreenLayout = wideScreenLayout,
			)
		}


		// Builds a profile from a bare API reference and keeps whatever identity the reference
		// carries. The result is marked inactive, and every other setting keeps its constructor
		// default, either null or empty.
		override fun toFallback(input: cloud.apiv3.model.ModelReference): PosProfile {
			// Each missing part is filled independently. A reference with an id but no name or
			// number yields that id, with name and number both set to "Deleted". A reference that
			// lacks an id gets UUIDNIL.
			return PosProfile(
				id = input.id ?: UUIDNIL,
				active = false,
				name = input.name ?: "Deleted",
				number = input.number ?: "Deleted",
			)
		}
	}
}
