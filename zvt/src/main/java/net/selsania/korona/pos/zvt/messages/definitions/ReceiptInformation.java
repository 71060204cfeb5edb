/*
 * Holds one receipt-information byte as four separate flag bits: the is... getters read a bit from
 * value, and each with... passes that bit's set operator to map. The field format in the nested
 * holder is given the int constructor, so it creates instances the same way the rest of this
 * record does.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Immutable receipt-information byte. Each with... call returns a new instance through map.
 */
public record ReceiptInformation (int value) implements ByteBitSet {

    /**
     * Holder class, so the field format is built on the first getFieldFormat call rather than when
     * the record loads.
     */
    private static final class Lazy {

        public static final FieldFormat<ReceiptInformation> FIELD_FORMAT = ByteBitSet.createFieldFormat(ReceiptInformation::new);
    }

    /**
     * Bit 1, value 0x02. Positive and negative are separate bits, and nothing here stops both from
     * being set at once.
     */
    private static final ByteBit NEGATIVE_RECEIPT = ByteBitSet.bit(1);

    /**
     * Bit 0 is value 0x01.
     */
    private static final ByteBit POSITIVE_RECEIPT = ByteBitSet.bit(0);

    /**
     * Bit 7 is the top bit, value 0x80.
     */
    private static final ByteBit PRINTING_IS_MANDATORY = ByteBitSet.bit(7);

    /**
     * Bit 2, value 0x04.
     */
    private static final ByteBit RECEIPT_CONTAINS_A_SIGNATURE = ByteBitSet.bit(2);

    /**
     * Zero means no flag is set.
     */
    public ReceiptInformation() {
        this(0);
    }

    public boolean isNegativeReceipt() {
        return NEGATIVE_RECEIPT.get(value);
    }

    public boolean isPositiveReceipt() {
        return POSITIVE_RECEIPT.get(value);
    }

    public boolean isPrintingIsMandatory() {
        return PRINTING_IS_MANDATORY.get(value);
    }

    public boolean isReceiptContainsASignature() {
        return RECEIPT_CONTAINS_A_SIGNATURE.get(value);
    }

    /**
     * For example, create().withNegativeReceipt(true) gives value 0x02, and the instance it was
     * called on stays at 0.
     */
    public ReceiptInformation withNegativeReceipt(boolean newValue) {
        return map(NEGATIVE_RECEIPT.set(newValue));
    }

    public ReceiptInformation withPositiveReceipt(boolean newValue) {
        return map(POSITIVE_RECEIPT.set(newValue));
    }

    public ReceiptInformation withPrintingIsMandatory(boolean newValue) {
        return map(PRINTING_IS_MANDATORY.set(newValue));
    }

    public ReceiptInformation withReceiptContainsASignature(boolean newValue) {
        return map(RECEIPT_CONTAINS_A_SIGNATURE.set(newValue));
    }

    @Override
    public ReceiptInformation map(IntUnaryOperator mapping) {
        // The operator gets the raw int, and its result is not masked to a byte here.
        return new ReceiptInformation(mapping.applyAsInt(value));
    }

    @Override
    public String toString() {
        return ByteBitSet.toString(value);
    }

    /**
     * Same as the no-argument constructor: value 0, so all four getters return false.
     */
    public static ReceiptInformation create() {
        return new ReceiptInformation();
    }

    public static FieldFormat<ReceiptInformation> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

}
