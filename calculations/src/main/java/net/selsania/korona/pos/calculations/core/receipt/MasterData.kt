/*
 * Bundles the calculation master data into a MasterData value, passing every argument through
 * unchanged.
 */
package net.selsania.korona.pos.calculations.core.receipt

import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration
import net.selsania.korona.pos.calculations.core.receipt.promotion.PriceRule
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceConfiguration

/**
 * By default the discounting configuration is DiscountingConfiguration.DEFAULT, the system
 * promotion card configuration is FIVE_PLUS_ONE, and the lists of price rules, promotions and
 * special price configurations are empty, so a caller sets only the parts it needs.
 */
fun createMasterData(
  discountingConfiguration: DiscountingConfiguration = DiscountingConfiguration.DEFAULT,
  systemPromotionCardConfiguration: PromotionCard.Configuration = PromotionCard.Configuration.FIVE_PLUS_ONE,
  priceRules: List<PriceRule> = listOf(),
  promotions: List<Promotion> = listOf(),
  specialPriceConfigurations: List<SpecialPriceConfiguration> = listOf(),
) = MasterData(
  discountingConfiguration,
  systemPromotionCardConfiguration,
  priceRules,
  promotions,
  specialPriceConfigurations
)
