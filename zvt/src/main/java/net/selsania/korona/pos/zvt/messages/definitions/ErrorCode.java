/*
 * Models a one-byte error code. FIELD_FORMAT reads the byte as an int and maps it through
 * Default.valueOf, which returns the matching KnownErrorCode constant when one exists and
 * otherwise wraps the number in a Default instance. Default's static helpers take the code as an
 * argument, so any ErrorCode implementation can reuse the hex text and the fallback description.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public interface ErrorCode {
    public static final FieldFormat<ErrorCode> FIELD_FORMAT = new FieldFormat<ErrorCode>() {
        private final FieldFormat<Integer> wrapped = FieldFormat.createByteInt();

        @Override
        public ErrorCode decode(final ByteBuffer buf) {
            return Default.valueOf(this.wrapped.decode(buf));
        }

        @Override
        public ByteBuffer encode(final ErrorCode value) {
            return this.wrapped.encode(value.getValue());
        }
    };

    public String getDescription();

    public int getValue();

    public String getValueAsString();

    @Override
    public String toString();

    public final static class Default implements ErrorCode {
        private final int value;

        private Default(final int value) {
            this.value = value;
        }

        @Override
        public String getDescription() {
            return Default.getDescription(this);
        }

        @Override
        public int getValue() {
            return this.value;
        }

        @Override
        public String getValueAsString() {
            return Default.getValueAsString(this);
        }

        public static ErrorCode create(final int value) {
            return new Default(value);
        }

        /**
         * Builds the description from the I18N text for unknown codes, filled in with the hex
         * string from getValueAsString.
         */
        public static String getDescription(final ErrorCode thiz) {
            return I18N.get().getUnknownErrorCodeDescription(thiz.getValueAsString());
        }

        public static FieldFormat<ErrorCode> getFieldFormat() {
            return FIELD_FORMAT;
        }

        /**
         * Renders the value as upper-case hex padded to at least two digits: 10 gives "a", padded
         * to "0A", and 0x9C gives "9C".
         */
        public static String getValueAsString(final ErrorCode thiz) {
            final StringBuilder ret = new StringBuilder();
            final String hex = Integer.toHexString(thiz.getValue());
            if (hex.length() == 1) {
                ret.append('0');
            }
            ret.append(hex);
            return ret.toString().toUpperCase(Locale.ENGLISH);
        }

        /**
         * Masking with 0xFF turns a signed byte into 0..255, so (byte) 0x9C, which is -100, looks
         * up 156 rather than a negative value.
         */
        public static ErrorCode valueOf(final byte value) {
            return valueOf(value & 0xFF);
        }

        public static ErrorCode valueOf(final int value) {
            // Scans KnownErrorCode for a constant with the same value; only when none matches is a
            // new Default created, so an unlisted code still decodes to an object.
            return Arrays.stream(KnownErrorCode.values()).filter((code) -> code.getValue() == value).map(ErrorCode.class::cast).findAny().orElseGet(() -> create(value));
        }
    }
}
