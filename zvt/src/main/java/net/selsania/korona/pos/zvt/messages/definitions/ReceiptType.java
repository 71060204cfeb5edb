/*
 * Lists receipt types with their one-byte codes and converts them through a lazily built field
 * format that wraps a byte integer format.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;

import net.selsania.korona.pos.zvt.messages.FieldFormat;

public enum ReceiptType {

    ADMINISTRATION_RECEIPT(0x03),

    CUSTOMER_TRANSACTION_RECEIPT(0x02),

    MERCHANT_TRANSACTION_RECEIPT(0x01);

    private static final class Lazy {

        public static final FieldFormat<ReceiptType> FIELD_FORMAT = new FieldFormat<>() {

            private final FieldFormat<Integer> wrapped = FieldFormat.createByteInt();

            @Override
            public ReceiptType decode(ByteBuffer buf) throws IllegalArgumentException {
                return ReceiptType.valueOf(wrapped.decode(buf).intValue());
            }

            @Override
            public ByteBuffer encode(ReceiptType value) {
                // Writes the constant's code, e.g. ADMINISTRATION_RECEIPT encodes as 0x03.
                return wrapped.encode(value.code);
            }
        };
    }

    private int code;

    ReceiptType(final int code) {
        this.code = code;
    }

    public static FieldFormat<ReceiptType> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Linear search over the constants; an unknown code such as 4 throws IllegalArgumentException,
     * so decode fails rather than returning null.
     */
    private static ReceiptType valueOf(int code) {
        for (ReceiptType value : values()) {
            if (value.code == code) return value;
        }
        throw new IllegalArgumentException(code + " is an unsupported receipt type code");
    }
}
