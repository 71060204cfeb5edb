/*
 * Converts API additional-receipt-info types into core types with triggers. toCalculations builds
 * a Trigger.When and calls the core createTriggerWhen directly. Validity.toCalculations supplies
 * that trigger's time window. Each nullable API field is replaced by an empty collection, an empty
 * string, false or an unlimited default, so the core factories never receive null for them. The
 * local createTriggerWhen and createAdditionalReceiptInfoType accept API ModelReferences, convert
 * them into core references and keep the same defaults.
 */
package net.selsania.korona.pos.calculations.apiv3.receipt.additionalinfo

import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.Validity
import cloud.apiv3.model.AdditionalReceiptInfoType.PointsOfSaleSelectionModeEnum

import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalTime
import java.util.UUID

import net.selsania.korona.pos.calculations.apiv3.masterdata.toAdditionalReceiptInfoTypeReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerGroupReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toOrganizationalUnitReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toPosReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toTagReference
import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.createLimit
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.AdditionalReceiptInfoType
import net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createTriggerValidity

/**
 * Only the id and number are carried into the reference, and its name is left empty. required is
 * true only when the API flag is explicitly true, so null means false. minTotal and
 * minItemQuantity are passed as the lower bound of their limits only.
 */
fun cloud.apiv3.model.AdditionalReceiptInfoType.toCalculations(): AdditionalReceiptInfoType =
  createAdditionalReceiptInfoType(
    reference = ModelReference(
      id = this.id ?: UUID(0L, 0L),
      number = this.number ?: "",
      name = ""
    ),
    description = this.description ?: "",
    required = this.required == true,
    options = this.options ?: listOf(),
    trigger = net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createTriggerWhen(
      validity = this.validity?.toCalculations() ?: AdditionalReceiptInfoType.Trigger.Validity.UNLIMITED,
      organizationalUnits = this.organizationalUnits?.map { it.toOrganizationalUnitReference() } ?: listOf(),
      selectionMode = when (this.pointsOfSaleSelectionMode?.knownValue) {
        // A missing or unrecognised API mode falls through to INCLUDE_OR_ALL, the same default
        // that createTriggerWhen uses.
        PointsOfSaleSelectionModeEnum.INCLUDE -> SelectionSet.Type.INCLUDE
        PointsOfSaleSelectionModeEnum.EXCLUDE -> SelectionSet.Type.EXCLUDE
        else -> SelectionSet.Type.INCLUDE_OR_ALL
      },
      poses = this.pointsOfSale?.map { it.toPosReference() } ?: listOf(),
      customerGroups = this.customerGroups?.map { it.toCustomerGroupReference() } ?: listOf(),
      receiptTotalLimit = createLimit(from = this.minTotal),
      productQuantityLimit = createLimit(from = this.minItemQuantity),
      tag = this.tag?.toTagReference()
    )
  )

/**
 * total dates and daily times default independently, so either bound of each window may be absent.
 * Daily times are parsed with LocalTime.parse, which throws DateTimeParseException on text that is
 * not an ISO time such as "08:30".
 */
fun Validity.toCalculations(): AdditionalReceiptInfoType.Trigger.Validity = createTriggerValidity(
  total = createLimit(
    from = this.total?.from?.toLocalDate(),
    to = this.total?.to?.toLocalDate()
  ),
  daysOfWeek = this.daysOfWeek?.mapNotNull {
    // Unrecognised day values map to null and are dropped by mapNotNull. For example, [MONDAY,
    // unknown] yields [MONDAY], and a null list yields an empty list.
    when (it.knownValue) {
        Validity.DaysOfWeekEnum.MONDAY -> DayOfWeek.MONDAY
        Validity.DaysOfWeekEnum.TUESDAY -> DayOfWeek.TUESDAY
        Validity.DaysOfWeekEnum.WEDNESDAY -> DayOfWeek.WEDNESDAY
        Validity.DaysOfWeekEnum.THURSDAY -> DayOfWeek.THURSDAY
        Validity.DaysOfWeekEnum.FRIDAY -> DayOfWeek.FRIDAY
        Validity.DaysOfWeekEnum.SATURDAY -> DayOfWeek.SATURDAY
        Validity.DaysOfWeekEnum.SUNDAY -> DayOfWeek.SUNDAY
        else -> null
    }
  } ?: listOf(),
  daysOfMonth = this.daysOfMonth ?: setOf(),
  daily = createLimit(
    from = this.daily?.from?.let { LocalTime.parse(it) },
    to = this.daily?.to?.let { LocalTime.parse(it) }
  )
)

/**
 * Unlike the core function of the same name, this takes API ModelReferences and maps each one to
 * its typed core reference. Its defaults are unlimited validity, no units, POS or groups,
 * INCLUDE_OR_ALL and unlimited limits.
 */
fun createTriggerWhen(
  validity: AdditionalReceiptInfoType.Trigger.Validity = AdditionalReceiptInfoType.Trigger.Validity.UNLIMITED,
  organizationalUnits: Collection<ModelReference> = setOf(),
  selectionMode: SelectionSet.Type = SelectionSet.Type.INCLUDE_OR_ALL,
  poses: Collection<ModelReference> = setOf(),
  customerGroups: Collection<ModelReference> = setOf(),
  receiptTotalLimit: Limit<BigDecimal> = Limit.Unlimited(),
  productQuantityLimit: Limit<BigDecimal> = Limit.Unlimited(),
  tag: ModelReference? = null
): AdditionalReceiptInfoType.Trigger.When = net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createTriggerWhen(
  validity = validity,
  organizationalUnits = organizationalUnits.map { it.toOrganizationalUnitReference() },
  selectionMode = selectionMode,
  poses = poses.map { it.toPosReference() },
  customerGroups = customerGroups.map { it.toCustomerGroupReference() },
  receiptTotalLimit = receiptTotalLimit,
  productQuantityLimit = productQuantityLimit,
  tag = tag?.toTagReference()
)

/**
 * With no trigger given, the type defaults to Trigger.Never. The reference is converted to an
 * additional-receipt-info-type reference before it is handed to the core factory.
 */
fun createAdditionalReceiptInfoType(
  reference: ModelReference,
  description: String = "",
  required: Boolean = false,
  options: List<String> = listOf(),
  trigger: AdditionalReceiptInfoType.Trigger = AdditionalReceiptInfoType.Trigger.Never()
): AdditionalReceiptInfoType = net.selsania.korona.pos.calculations.core.receipt.additionalinfo.createAdditionalReceiptInfoType(
  reference = reference.toAdditionalReceiptInfoTypeReference(),
  description = description,
  required = required,
  options = options,
  trigger = trigger
)
