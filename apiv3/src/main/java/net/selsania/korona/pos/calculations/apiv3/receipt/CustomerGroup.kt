package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.Currency
import cloud.apiv3.model.ModelReference
import java.util.UUID
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerGroupReference
import net.selsania.korona.pos.calculations.core.receipt.CustomerGroup

/**
 * Converts a [cloud.apiv3.model.CustomerGroup] backend model to a
 * [net.selsania.korona.pos.calculations.core.receipt.CustomerGroup].
 *
 * Optionally carries a [cloud.apiv3.model.PriceGroup], converted with the given currency or,
 * if none is given, an empty one.
 */
fun cloud.apiv3.model.CustomerGroup.toCalculations(
    priceGroup: cloud.apiv3.model.PriceGroup? = null,
    currency: Currency? = null
): CustomerGroup {
    // With every field missing, the reference is a zero UUID with empty name and number, and
    // conversion still succeeds.
    val reference =
        ModelReference(id ?: UUID(0L, 0L), name.orEmpty(), number.orEmpty()).toCustomerGroupReference()
    // The currency is only used when a priceGroup is given. Otherwise it is ignored and the group
    // carries no price group.
    return net.selsania.korona.pos.calculations.core.receipt.createCustomerGroup(
        reference,
        priceGroup?.toCalculations(currency ?: Currency())
    )
}

/**
 * Convenience overload accepting a [ModelReference] reference directly, converting it to a
 * [net.selsania.korona.pos.calculations.core.masterdata.CustomerGroupReference].
 */
fun createCustomerGroup(
    customerGroup: ModelReference,
    priceGroup: net.selsania.korona.pos.calculations.core.receipt.PriceGroup? = null
): CustomerGroup = net.selsania.korona.pos.calculations.core.receipt.createCustomerGroup(
    customerGroup.toCustomerGroupReference(),
    priceGroup
)
