/*
 * Yields a Dual configuration when a second price group is given, otherwise a Single one holding
 * just the first.
 */
package net.selsania.korona.pos.calculations.core.receipt

fun createPriceGroupConfiguration(
    priceGroup: PriceGroup,
    priceGroup2: PriceGroup? = null,
): PriceGroupConfiguration = when (priceGroup2) {
	is PriceGroup -> PriceGroupConfiguration.Dual(priceGroup, priceGroup2)
	else -> PriceGroupConfiguration.Single(priceGroup)
}
