/*
 * Represents repeat-receipt options as an immutable one-byte flag set with the same shape as
 * RegistrationServicebyte: bits 0 and 1 are read by the is methods and changed by the with methods
 * through map. Each change produces a new record. Records compare by component, so two instances
 * with equal value are equal.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public record RepeatReceiptServicebyte(int value) implements ByteBitSet {

    public boolean isEcrRequiresStatusInformation() {
        return ECR_REQUIRES_STATUS_INFORMATION.get(value);
    }

    public boolean isNoPrintReceipt() {
        return NO_PRINT_RECEIPT.get(value);
    }

    public RepeatReceiptServicebyte withEcrRequiresStatusInformation(boolean newValue) {
        return map(ECR_REQUIRES_STATUS_INFORMATION.set(newValue));
    }

    public RepeatReceiptServicebyte withNoPrintReceipt(boolean newValue) {
        return map(NO_PRINT_RECEIPT.set(newValue));
    }

    @Override
    public RepeatReceiptServicebyte map(IntUnaryOperator mapping) {
        return new RepeatReceiptServicebyte(mapping.applyAsInt(value));
    }

    @Override
    public String toString() {
        return ByteBitSet.toString(value);
    }

    private final static ByteBit ECR_REQUIRES_STATUS_INFORMATION = ByteBitSet.bit(0);

    private final static ByteBit NO_PRINT_RECEIPT = ByteBitSet.bit(1);

    public static RepeatReceiptServicebyte create() {
        return new RepeatReceiptServicebyte();
    }

    /**
     * Delegates to the canonical constructor with 0, so both create() and new
     * RepeatReceiptServicebyte() start from value 0.
     */
    public RepeatReceiptServicebyte() {
        this(0);
    }

    private static final class Lazy {
        /**
         * Built on the first getFieldFormat call by the holder class; the constructor reference
         * lets the format create instances of this record.
         */
        public static final FieldFormat<RepeatReceiptServicebyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(RepeatReceiptServicebyte::new);
    }

    public static FieldFormat<RepeatReceiptServicebyte> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

}
