package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.util.MissingResourceException;

import net.selsania.korona.pos.zvt.HexUtil;
import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Intermediate status codes of the status information 04 FF. The constant names mirror the hex
 * code; EXTENDED (FF) means the text lies in the message's TLV container.
 */
public enum IntermediateStatus {

    STATE_00(0x00), STATE_01(0x01), STATE_02(0x02), STATE_03(0x03), STATE_04(0x04), STATE_05(0x05),
    STATE_06(0x06), STATE_07(0x07), STATE_08(0x08), STATE_09(0x09), STATE_0A(0x0a), STATE_0B(0x0b),
    STATE_0C(0x0c), STATE_0D(0x0d), STATE_0E(0x0e), STATE_0F(0x0f), STATE_10(0x10), STATE_11(0x11),
    STATE_12(0x12), STATE_13(0x13), STATE_14(0x14), STATE_15(0x15), STATE_16(0x16), STATE_17(0x17),
    STATE_18(0x18), STATE_19(0x19), STATE_1A(0x1a), STATE_1B(0x1b), STATE_1C(0x1c), STATE_1D(0x1d),
    STATE_D2(0xd2), STATE_D3(0xd3), STATE_E0(0xe0), STATE_F1(0xf1), STATE_F2(0xf2), STATE_F3(0xf3),
    EXTENDED(0xff);

    private static final FieldFormat<IntermediateStatus> FIELD_FORMAT = new FieldFormat<IntermediateStatus>() {
        private final FieldFormat<Integer> wrapped = FieldFormat.createByteInt();

        @Override
        public IntermediateStatus decode(ByteBuffer buf) throws IllegalArgumentException {
            return IntermediateStatus.valueOf(wrapped.decode(buf));
        }

        @Override
        public ByteBuffer encode(IntermediateStatus value) {
            return wrapped.encode(value.value);
        }
    };

    private final int value;

    private IntermediateStatus(int value) {
        this.value = value;
    }

    /**
     * Localized text of the status; codes without an entry give the unknown-status text.
     */
    public String getDescription() {
        try {
            return I18N.get().getIntermediateStatusDescription(toHex());
        } catch (MissingResourceException ignore) {
            return I18N.get().getUnknownIntermediateStatusDescription(toHex());
        }
    }

    public int getValue() {
        return value;
    }

    private String toHex() {
        return HexUtil.FORMAT.toHexDigits((byte) value);
    }

    public static FieldFormat<IntermediateStatus> getFieldFormat() {
        return FIELD_FORMAT;
    }

    /**
     * A code without a constant is read as EXTENDED, whose text comes from the message itself.
     */
    public static IntermediateStatus valueOf(int value) {
        for (IntermediateStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return EXTENDED;
    }
}
