package net.selsania.korona.pos.calculations.apiv3.receipt

import cloud.apiv3.model.CustomerGroup
import cloud.apiv3.model.Currency
import cloud.apiv3.model.ModelReference
import cloud.apiv3.model.PriceGroup
import java.util.UUID
import net.selsania.korona.pos.calculations.apiv3.masterdata.toCustomerReference
import net.selsania.korona.pos.calculations.apiv3.masterdata.toEconomicZoneReference
import net.selsania.korona.pos.calculations.core.receipt.Customer

/**
 * Converts a [cloud.apiv3.model.Customer] backend model to a [net.selsania.korona.pos.calculations.core.receipt.Customer].
 *
 * Carries over the customer's reference, number, optional [net.selsania.korona.pos.calculations.core.masterdata.EconomicZoneReference],
 * and optionally a nested [net.selsania.korona.pos.calculations.core.receipt.CustomerGroup] (built via
 * [cloud.apiv3.model.CustomerGroup.toCalculations]).
 *
 * @param customerGroup An optional [cloud.apiv3.model.CustomerGroup] to embed.
 */
fun cloud.apiv3.model.Customer.toCalculations(
    customerGroup: CustomerGroup? = null,
    priceGroup: PriceGroup? = null,
    currency: Currency? = null
): Customer {
    // The reference's name is always empty. The number is used both here and as the customer
    // number below, so both fall back to an empty string together.
    val reference =
        ModelReference(id ?: UUID(0L, 0L), "", number.orEmpty()).toCustomerReference()
    // The priceGroup and currency arguments only take effect when customerGroup is given. Without
    // a customerGroup they are dropped and the customer has no group. A missing economic zone
    // stays null.
    return net.selsania.korona.pos.calculations.core.receipt.createCustomer(
        reference,
        this.number.orEmpty(),
        this.economicZone?.toEconomicZoneReference(),
        customerGroup?.toCalculations(priceGroup, currency)
    )
}

/**
 * Convenience overload working with raw Customer parts.
 *
 * @param reference The customer's optional reference.
 * @param number The customer's number. Optional.
 * @param economicZone The economic zone for the customer. Optional.
 * @param customerGroup An optional [CustomerGroup] to embed.
 */
fun createCustomer(
    reference: ModelReference? = null,
    number: String = "",
    economicZone: ModelReference? = null,
    customerGroup: net.selsania.korona.pos.calculations.core.receipt.CustomerGroup? = null
): Customer = net.selsania.korona.pos.calculations.core.receipt.createCustomer(
    reference?.toCustomerReference(),
    number,
    economicZone?.toEconomicZoneReference(),
    customerGroup
)

/**
 * Convenience overload creating a [Customer.Existing] customer directly.
 *
 * @param reference The existing customer's reference.
 * @param economicZone The economic zone for the customer. Optional.
 * @param customerGroup An optional [CustomerGroup] to embed.
 */
fun createExistingCustomer(
    reference: ModelReference,
    economicZone: ModelReference? = null,
    customerGroup: net.selsania.korona.pos.calculations.core.receipt.CustomerGroup? = null
): Customer.Existing = net.selsania.korona.pos.calculations.core.receipt.createCustomerExisting(
    reference.toCustomerReference(),
    economicZone?.toEconomicZoneReference(),
    customerGroup
)

/**
 * Convenience overload creating a [Customer.New] customer directly.
 *
 * @param number The new customer's number.
 * @param economicZone The economic zone for the customer. Optional.
 * @param customerGroup An optional [CustomerGroup] to embed.
 */
fun createNewCustomer(
    number: String,
    economicZone: ModelReference? = null,
    customerGroup: net.selsania.korona.pos.calculations.core.receipt.CustomerGroup? = null
): Customer.New = net.selsania.korona.pos.calculations.core.receipt.createCustomerNew(
    number,
    economicZone?.toEconomicZoneReference(),
    customerGroup
)
