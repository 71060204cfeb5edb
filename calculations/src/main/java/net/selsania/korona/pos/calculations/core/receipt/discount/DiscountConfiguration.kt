/*
 * Builds a DiscountingConfiguration that by default totals only discountable items and uses the
 * DEFAULT system discount level configuration.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount

fun createDiscountingConfiguration(
    discountableTotal: DiscountingConfiguration.DiscountableTotal = DiscountingConfiguration.DiscountableTotal.OF_DISCOUNTABLE_ONLY,
    systemDiscountLevelConfiguration: DiscountLevelConfiguration = DiscountLevelConfiguration.DEFAULT
) = DiscountingConfiguration(discountableTotal, systemDiscountLevelConfiguration)
