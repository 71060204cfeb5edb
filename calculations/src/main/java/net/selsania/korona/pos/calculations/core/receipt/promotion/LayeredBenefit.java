package net.selsania.korona.pos.calculations.core.receipt.promotion;

/**
 * A (price) benefit which has to be applied in some layered context
 */
public sealed interface LayeredBenefit extends PromotionBenefit permits DiscountBenefit, StampsPromotion.StampsBenefit {
  
  /**
   * @return The layer to which this benefit belongs
   */
  public Promotion.Layer layer();
}
