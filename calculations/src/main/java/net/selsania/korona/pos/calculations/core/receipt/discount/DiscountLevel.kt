/*
 * Turns an optional level into a DiscountLevel.DirectOrDefault through DiscountLevel.ofNullable.
 */
package net.selsania.korona.pos.calculations.core.receipt.discount

fun createDiscountLevelDirectOrDefault(level: Int? = null): DiscountLevel.DirectOrDefault = DiscountLevel.ofNullable(level)
