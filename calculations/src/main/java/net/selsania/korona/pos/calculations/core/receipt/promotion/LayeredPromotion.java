/*
 * Promotions with a layered benefit, limited to discount and stamp promotions, exposing that
 * benefit's layer directly.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

public sealed interface LayeredPromotion extends Promotion permits DiscountPromotion, StampsPromotion {

    @Override
    LayeredBenefit benefit();

    default Layer layer() {
        return benefit().layer();
    }
}
