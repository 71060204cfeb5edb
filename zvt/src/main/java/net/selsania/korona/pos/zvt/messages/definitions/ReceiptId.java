/*
 * Lists receipt identifiers with their one-byte codes and converts them through a lazily built
 * field format that wraps a byte integer format.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum ReceiptId {

    END_OF_DAY_RECEIPT(0x04),

    JOURNAL(0x05),

    LAST_RECEIPT(0x01),

    PAYMENT_RECEIPT_CUSTOMER(0x03),

    PAYMENT_RECEIPT_MERCHANT(0x02),

    RECONCILIATION(0x06);

    private static final class Lazy {

        public static final FieldFormat<ReceiptId> FIELD_FORMAT = new FieldFormat<>() {

            private final FieldFormat<Integer> wrapped = FieldFormat.createByteInt();

            @Override
            public ReceiptId decode(ByteBuffer buf) throws IllegalArgumentException {
                return ReceiptId.valueOf(wrapped.decode(buf).intValue());
            }

            @Override
            public ByteBuffer encode(ReceiptId value) {
                // Writes the constant's code, e.g. JOURNAL encodes as 0x05.
                return wrapped.encode(value.value);
            }
        };
    }

    private int value;

    ReceiptId(final int value) {
        this.value = value;
    }

    public static FieldFormat<ReceiptId> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Linear search over the constants; an unknown code such as 0x07 returns null, so decode then
     * yields null instead of throwing.
     */
    private static ReceiptId valueOf(int value) {
        for (ReceiptId receiptType : values()) {
            if (receiptType.value == value) return receiptType;
        }
        return null;
    }
}
