/*
 * Holds a coupon discount promotion that has not yet been issued as a coupon. The promotion must
 * not be null. generate turns it into a concrete Coupon.KoronaCoupon with a given serial number
 * and creation time, and the visualisation comes from the promotion's coupon configuration.
 */
package net.selsania.korona.pos.calculations.core.receipt.promotion;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Objects;

public record PendingKoronaCoupon(CouponDiscountPromotion promotion) implements Serializable {

    public PendingKoronaCoupon {
        Objects.requireNonNull(promotion);
    }

    public Coupon.KoronaCoupon generate(long serialNumber, OffsetDateTime creationTime) {
        return new Coupon.KoronaCoupon(promotion, serialNumber, creationTime, 0);
    }

    public CouponDiscountPromotion.CouponVisualisation couponVisualisation() {
        return promotion.couponConfiguration().visualisation();
    }
}
