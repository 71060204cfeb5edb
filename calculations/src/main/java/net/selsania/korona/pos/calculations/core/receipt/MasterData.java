/*
 * Bundles the master data that receipt calculation uses: a discounting configuration, the system
 * promotion card configuration, and collections of price rules, promotions and special price
 * configurations. Both configurations must be non-null. The collections are copied into immutable
 * lists, which also rejects null elements.
 */
package net.selsania.korona.pos.calculations.core.receipt;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.selsania.korona.pos.calculations.core.receipt.discount.DiscountingConfiguration;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PriceRule;
import net.selsania.korona.pos.calculations.core.receipt.promotion.Promotion;
import net.selsania.korona.pos.calculations.core.receipt.promotion.PromotionCard;
import net.selsania.korona.pos.calculations.core.receipt.specialprice.SpecialPriceConfiguration;

import org.jspecify.annotations.NonNull;

public record MasterData(
    DiscountingConfiguration discountingConfiguration,
    PromotionCard.Configuration systemPromotionCardConfiguration,
    Collection<@NonNull PriceRule> priceRules,
    Collection<@NonNull Promotion> promotions,
    Collection<@NonNull SpecialPriceConfiguration> specialPriceConfigurations
) implements Serializable {
  /**
   * NONE uses the default discounting configuration and the five-plus-one promotion card
   * configuration, with no price rules, promotions or special price configurations.
   */
  public static final MasterData NONE = new MasterData(
      DiscountingConfiguration.DEFAULT,
      PromotionCard.Configuration.FIVE_PLUS_ONE,
      List.of(),
      List.of(),
      List.of()
  );

  public MasterData {
    Objects.requireNonNull(discountingConfiguration);
    Objects.requireNonNull(systemPromotionCardConfiguration);
    priceRules = List.copyOf(priceRules);
    promotions = List.copyOf(promotions);
    specialPriceConfigurations = List.copyOf(specialPriceConfigurations);
  }
}
