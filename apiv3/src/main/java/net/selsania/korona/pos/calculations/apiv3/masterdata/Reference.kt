/*
 * Maps master-data references between the API model and the core calculation model in both
 * directions. A core reference of any kind goes out through the single toReference on
 * MasterDataObjectReference. An incoming ModelReference comes back through one typed converter per
 * core reference kind, each replacing missing fields with fixed fallbacks. The two generic
 * toReference overloads build a ModelReference from any API object that carries a number, and
 * optionally a name, with the id supplied by the caller. orEmpty turns a missing ModelReference
 * into one already filled with the same fallbacks, so a nullable value can feed the typed
 * converters.
 */
package net.selsania.korona.pos.calculations.apiv3.masterdata

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.WithName
import cloud.apiv3.model.WithNumber

import java.util.UUID

import kotlin.jvm.JvmName

import net.selsania.korona.pos.calculations.core.masterdata.AccountReference
import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference
import net.selsania.korona.pos.calculations.core.masterdata.AssortmentReference
import net.selsania.korona.pos.calculations.core.masterdata.ButtonLayoutReference
import net.selsania.korona.pos.calculations.core.masterdata.CashDrawerReference
import net.selsania.korona.pos.calculations.core.masterdata.CashierReference
import net.selsania.korona.pos.calculations.core.masterdata.CommodityGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.CurrencyReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerReference
import net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference
import net.selsania.korona.pos.calculations.core.masterdata.ExternalSystemCallReference
import net.selsania.korona.pos.calculations.core.masterdata.FiscalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.InfoTextReference
import net.selsania.korona.pos.calculations.core.masterdata.ItemSequenceReference
import net.selsania.korona.pos.calculations.core.masterdata.LanguageReference
import net.selsania.korona.pos.calculations.core.masterdata.MasterDataObjectReference
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.PaymentMethodReference
import net.selsania.korona.pos.calculations.core.masterdata.PosReference
import net.selsania.korona.pos.calculations.core.masterdata.PriceGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.PriceRuleReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductReference
import net.selsania.korona.pos.calculations.core.masterdata.ProductionTypeReference
import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference
import net.selsania.korona.pos.calculations.core.masterdata.SalesTaxReference
import net.selsania.korona.pos.calculations.core.masterdata.SectorReference
import net.selsania.korona.pos.calculations.core.masterdata.SpecialPriceConfigurationReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.calculations.core.masterdata.VerificationRequirementReference
import net.selsania.korona.pos.calculations.core.masterdata.VoucherDefinitionReference

/**
 * The receiver is star-projected, so this one function serves every core reference kind. The
 * ModelReference constructor takes id, name, number, the reverse of the core constructors'
 * number-then-name order, so the two directions must stay swapped against each other. Whatever
 * id(), name() and number() return is passed on as is, with no fallbacks applied in this
 * direction.
 */
fun MasterDataObjectReference<*>.toReference(): ModelReference = ModelReference(id(), name(), number())

/**
 * Every converter below follows the same rule. A null id becomes UUID(0, 0), and a null number or
 * name becomes an empty string, so the core reference never holds nulls and conversion never
 * throws. Values otherwise pass through unchecked, so an empty or duplicate number is not rejected
 * here. The core constructors take number before name, so the arguments go id, number, name.
 */
fun ModelReference.toAccountReference(): AccountReference = AccountReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toAdditionalReceiptInfoTypeReference(): AdditionalReceiptInfoTypeReference = AdditionalReceiptInfoTypeReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toAssortmentReference(): AssortmentReference = AssortmentReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toButtonLayoutReference(): ButtonLayoutReference = ButtonLayoutReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toCashDrawerReference(): CashDrawerReference = CashDrawerReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toCashierReference(): CashierReference = CashierReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toCommodityGroupReference(): CommodityGroupReference = CommodityGroupReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toCurrencyReference(): CurrencyReference = CurrencyReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toCustomerGroupReference(): CustomerGroupReference = CustomerGroupReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toCustomerReference(): CustomerReference = CustomerReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toEconomicZoneReference(): EconomicZoneReference = EconomicZoneReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toExternalSystemCallReference(): ExternalSystemCallReference = ExternalSystemCallReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toFiscalUnitReference(): FiscalUnitReference = FiscalUnitReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toInfoTextReference(): InfoTextReference = InfoTextReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toItemSequenceReference(): ItemSequenceReference = ItemSequenceReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toLanguageReference(): LanguageReference = LanguageReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toOrganizationalUnitReference(): OrganizationalUnitReference = OrganizationalUnitReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toPaymentMethodReference(): PaymentMethodReference = PaymentMethodReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

/**
 * Worked example: a ModelReference with id null, name "Till 1" and number "7" becomes
 * PosReference(UUID(0, 0), "7", "Till 1"), with name and number traded places to fit the core
 * argument order.
 */
fun ModelReference.toPosReference(): PosReference = PosReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toPriceGroupReference(): PriceGroupReference = PriceGroupReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toPriceRuleReference(): PriceRuleReference = PriceRuleReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toProductionTypeReference(): ProductionTypeReference = ProductionTypeReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

/**
 * Number and name are both strings here, so swapping the last two arguments in any of these
 * converters would still compile and would quietly exchange the two fields.
 */
fun ModelReference.toProductReference(): ProductReference = ProductReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toPromotionReference(): PromotionReference = PromotionReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toSalesTaxReference(): SalesTaxReference = SalesTaxReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toSectorReference(): SectorReference = SectorReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toSpecialPriceConfigurationReference(): SpecialPriceConfigurationReference = SpecialPriceConfigurationReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toTagReference(): TagReference = TagReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

fun ModelReference.toVerificationRequirementReference(): VerificationRequirementReference = VerificationRequirementReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

/**
 * A new core reference kind needs a converter of this same shape added here. If it is a
 * MasterDataObjectReference, the reverse direction is already covered by the generic toReference
 * at the top.
 */
fun ModelReference.toVoucherDefinitionReference(): VoucherDefinitionReference = VoucherDefinitionReference(
    this.id ?: UUID(0L, 0L),
    this.number ?: "",
    this.name ?: ""
)

/**
 * Both overloads erase to the same JVM signature, because the first bound of T is WithNumber in
 * each, so the distinct JvmName values are what let them coexist. Nothing here takes a lambda,
 * which is why the inline warning is suppressed. The API object carries no id of its own, so the
 * caller passes one; if it is omitted, it falls back to UUID(0, 0). Example: number "12", name
 * null and no id give ModelReference(UUID(0, 0), "", "12").
 */
@Suppress("NOTHING_TO_INLINE")
@JvmName("toReferenceWithNumberAndName")
inline fun <T> T.toReference(id: UUID? = null): ModelReference where T : WithNumber, T : WithName =
    ModelReference(id ?: UUID(0L, 0L), this.name ?: "", this.number ?: "")

/**
 * For types that only expose a number, the name is always the empty string, so a reference built
 * here and converted back yields a core reference with an empty name.
 */
@Suppress("NOTHING_TO_INLINE")
@JvmName("toReferenceWithNumber")
inline fun <T> T.toReference(id: UUID? = null): ModelReference where T : WithNumber =
    ModelReference(id ?: UUID(0L, 0L), "", this.number ?: "")

/**
 * The result matches what an all-null ModelReference produces in the converters above. For
 * example, null.orEmpty().toTagReference() gives TagReference(UUID(0, 0), "", "") without a null
 * check at the call site.
 */
fun ModelReference?.orEmpty(): ModelReference = this ?: ModelReference(UUID(0L, 0L), "", "")
