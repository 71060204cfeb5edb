/*
 * Factory helpers that assemble additional receipt info types and their triggers from plain
 * collections, limits and references. Trigger conditions are turned into SelectionSet filters, and
 * the two BigDecimal limits are normalized with toDecimal. Calendar validity is built separately
 * and passed into the When trigger. Any two Combinable triggers can be joined into an And with the
 * plus operator.
 */
package net.selsania.korona.pos.calculations.core.receipt.additionalinfo

import java.math.BigDecimal
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalTime

import net.selsania.korona.pos.calculations.core.Limit
import net.selsania.korona.pos.calculations.core.SelectionSet
import net.selsania.korona.pos.calculations.core.masterdata.AdditionalReceiptInfoTypeReference
import net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference
import net.selsania.korona.pos.calculations.core.masterdata.OrganizationalUnitReference
import net.selsania.korona.pos.calculations.core.masterdata.PosReference
import net.selsania.korona.pos.calculations.core.masterdata.TagReference
import net.selsania.korona.pos.utils.money.toDecimal

/**
 * With only a reference given, the result is an optional type with an empty description, no
 * options and a Never trigger.
 */
fun createAdditionalReceiptInfoType(
    reference: AdditionalReceiptInfoTypeReference,
    description: String = "",
    required: Boolean = false,
    options: List<String> = emptyList(),
    trigger: AdditionalReceiptInfoType.Trigger = AdditionalReceiptInfoType.Trigger.Never()
) =
    AdditionalReceiptInfoType(reference, description, required, options, trigger)

/**
 * Organizational units and customer groups are always wrapped as IncludeOrAll, while poses follow
 * selectionMode. A null tag yields SelectionSet.all(), and a given tag yields a set of only that
 * tag.
 */
fun createTriggerWhen(
    validity: AdditionalReceiptInfoType.Trigger.Validity = AdditionalReceiptInfoType.Trigger.Validity.UNLIMITED,
    organizationalUnits: Collection<OrganizationalUnitReference> = emptySet(),
    selectionMode: SelectionSet.Type = SelectionSet.Type.INCLUDE_OR_ALL,
    poses: Collection<PosReference> = emptySet(),
    customerGroups: Collection<CustomerGroupReference> = emptySet(),
    receiptTotalLimit: Limit<BigDecimal> = Limit.Unlimited(),
    productQuantityLimit: Limit<BigDecimal> = Limit.Unlimited(),
    tag: TagReference? = null
) = AdditionalReceiptInfoType.Trigger.When(
    validity,
    SelectionSet.IncludeOrAll(organizationalUnits),
    selectionMode.createSelectionSet(poses),
    SelectionSet.IncludeOrAll(customerGroups),
    receiptTotalLimit.map { it.toDecimal() },
    productQuantityLimit.map { it.toDecimal() },
    tag?.let { SelectionSet.only(it) } ?: SelectionSet.all()
)

/**
 * Days of week and days of month become IncludeOrAll sets. The total date limit and the daily time
 * limit pass through unchanged.
 */
fun createTriggerValidity(
    total: Limit<LocalDate> = Limit.Unlimited(),
    daysOfWeek: Collection<DayOfWeek> = emptySet(),
    daysOfMonth: Collection<Int> = emptySet(),
    daily: Limit<LocalTime> = Limit.Unlimited()
) = AdditionalReceiptInfoType.Trigger.Validity(
    total,
    SelectionSet.IncludeOrAll(daysOfWeek),
    SelectionSet.IncludeOrAll(daysOfMonth),
    daily
)

/**
 * Lets a + b on two Combinable triggers return the same And as a.and(b), so any mix of Combinable
 * subtypes produces an And.
 */
operator fun <
        A : AdditionalReceiptInfoType.Trigger.Combinable,
        B : AdditionalReceiptInfoType.Trigger.Combinable
        > A.plus(other: B): AdditionalReceiptInfoType.Trigger.And = this.and(other)
