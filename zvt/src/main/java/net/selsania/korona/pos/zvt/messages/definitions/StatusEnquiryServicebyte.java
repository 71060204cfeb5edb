/*
 * Immutable service-byte value for the status enquiry, held as an int with two boolean flags read
 * and written at bit indexes 1 and 0 through ByteBit helpers. Each with-method builds a new
 * instance through map, which applies the bit-setting operator to the current value. Flags can
 * therefore be chained from create() without changing the receiver. The field format is built only
 * when getFieldFormat is first called.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Service Byte in the status enquiry
 */
public record StatusEnquiryServicebyte(int value) implements ByteBitSet {
    /**
     * The JVM initializes this holder class on first access, so the format is created on the first
     * getFieldFormat call and not when the record loads.
     */
    private static final class Lazy {
        public static final FieldFormat<StatusEnquiryServicebyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(StatusEnquiryServicebyte::new);
    }

    private static final ByteBit SEND_SOFTWARE_VERSION = ByteBitSet.bit(1);
    private static final ByteBit TERMINAL_SERVICE_MENU_HIDDEN = ByteBitSet.bit(0);

    public StatusEnquiryServicebyte() {
        this(0);
    }

    public boolean isSendSoftwareVersion() {
        return SEND_SOFTWARE_VERSION.get(value);
    }

    public boolean isTerminalServiceMenuHidden() {
        return TERMINAL_SERVICE_MENU_HIDDEN.get(value);
    }

    public StatusEnquiryServicebyte withSendSoftwareVersion(boolean newValue) {
        return map(SEND_SOFTWARE_VERSION.set(newValue));
    }

    public StatusEnquiryServicebyte withTerminalServiceMenuHidden(boolean newValue) {
        return map(TERMINAL_SERVICE_MENU_HIDDEN.set(newValue));
    }

    @Override
    public StatusEnquiryServicebyte map(IntUnaryOperator mapping) {
        return new StatusEnquiryServicebyte(mapping.applyAsInt(value));
    }

    @Override
    public String toString() {
        return ByteBitSet.toString(value);
    }

    public static StatusEnquiryServicebyte create() {
        return new StatusEnquiryServicebyte();
    }

    public static FieldFormat<StatusEnquiryServicebyte> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }
}
