package net.selsania.korona.pos.calculations.core.number;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Pattern;

import net.selsania.korona.pos.calculations.core.masterdata.PromotionReference;

import org.jspecify.annotations.NonNull;

/**
 * Number of a discount coupon issued for a promotion: the promotion id as 32 hexadecimal digits
 * followed by the coupon's serial number in decimal digits.
 */
public record DiscountCouponNumber(UUID promotionId, long couponSerialNumber) implements Serializable {

    public static final Pattern PATTERN = Pattern.compile("[0-9a-fA-F]{32}[0-9]{1,18}");

    public DiscountCouponNumber {
        Objects.requireNonNull(promotionId);
    }

    public DiscountCouponNumber(PromotionReference promotion, long couponSerialNumber) {
        this(promotion.id(), couponSerialNumber);
    }

    /**
     * Empty when the number does not match {@link #PATTERN}.
     */
    public static Optional<@NonNull DiscountCouponNumber> parse(String number) {
        if (!PATTERN.matcher(number).matches()) {
            return Optional.empty();
        }
        final var hex = number.substring(0, 32);
        return Optional.of(new DiscountCouponNumber(
            new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16), Long.parseUnsignedLong(hex.substring(16), 16)),
            Long.parseLong(number.substring(32))));
    }

    @Override
    public String toString() {
        return promotionId.toString().replace("-", "") + couponSerialNumber;
    }
}
