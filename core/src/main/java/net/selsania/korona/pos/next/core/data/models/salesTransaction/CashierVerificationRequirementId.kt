/*
 * Exposes CashierVerificationRequirement's id as a module-internal property reference for reading
 * a requirement's UUID.
 */
package net.selsania.korona.pos.next.core.data.models.salesTransaction

import java.util.UUID

import kotlin.reflect.KProperty1

import net.selsania.korona.pos.next.core.data.models.cashier.CashierVerificationRequirement

internal val cashierVerificationRequirementId: KProperty1<CashierVerificationRequirement, UUID> =
    CashierVerificationRequirement::id
