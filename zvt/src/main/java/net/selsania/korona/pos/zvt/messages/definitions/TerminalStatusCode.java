/*
 * Terminal status code held as an int, with a registry of known codes that create() fills as each
 * constant below is initialized. valueOf returns the registered constant for a value, or a new
 * unregistered instance for any other value. The field format decodes one byte through valueOf and
 * encodes through getValue. Equality and hash use only the int, so an unregistered instance equals
 * a constant with the same value. Registered codes get localized descriptions from I18N, and all
 * others get a fallback text.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.MissingResourceException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.selsania.korona.pos.zvt.HexUtil;
import net.selsania.korona.pos.zvt.I18N;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

/**
 * Terminal Status Code definition
 */
public final class TerminalStatusCode implements Serializable {
    /**
     * The map lives in this holder so it is initialized on first use inside create(), which runs
     * while the outer constants are still being set; as a plain static field declared after them
     * it would still be null at that point.
     */
    private static final class Lazy {
        public static final FieldFormat<TerminalStatusCode> FIELD_FORMAT =
                new FieldFormat<TerminalStatusCode>() {
                    // Decoding goes through valueOf, so a known code yields its shared constant
                    // and an unknown code yields a new instance.
                    private final FieldFormat<Integer> wrapped = FieldFormat.createByteInt();

                    @Override
                    public TerminalStatusCode decode(ByteBuffer buf) throws IllegalArgumentException {
                        return TerminalStatusCode.valueOf(wrapped.decode(buf).intValue());
                    }

                    @Override
                    public ByteBuffer encode(TerminalStatusCode value) {
                        return wrapped.encode(value.getValue());
                    }
                };

        public static final ConcurrentMap<Integer, TerminalStatusCode> INSTANCE = new ConcurrentHashMap<>();
    }

    /**
     * Each create() call registers its value, and declaring the same value twice throws during
     * class initialization.
     */
    public static final TerminalStatusCode CODE_51 = create(0x51);

    public static final TerminalStatusCode CODE_62 = create(0x62);

    public static final TerminalStatusCode CODE_9C = create(0x9c);

    public static final TerminalStatusCode CODE_9D = create(0x9d);

    public static final TerminalStatusCode CODE_B1 = create(0xb1);

    public static final TerminalStatusCode CODE_B2 = create(0xB2);

    public static final TerminalStatusCode CODE_BF = create(0xbf);

    public static final TerminalStatusCode CODE_C0 = create(0xc0);

    public static final TerminalStatusCode CODE_C1 = create(0xc1);

    public static final TerminalStatusCode CODE_C2 = create(0xc2);

    public static final TerminalStatusCode CODE_C4 = create(0xc4);

    public static final TerminalStatusCode CODE_CC = create(0xCC);

    public static final TerminalStatusCode CODE_DC = create(0xdc);

    public static final TerminalStatusCode CODE_DF = create(0xdf);

    public static final TerminalStatusCode CODE_E0 = create(0xe0);

    public static final TerminalStatusCode CODE_E1 = create(0xe1);

    public static final TerminalStatusCode CODE_E2 = create(0xe2);

    public static final TerminalStatusCode CODE_E3 = create(0xe3);

    public static final TerminalStatusCode CODE_E4 = create(0xe4);

    public static final TerminalStatusCode CODE_F6 = create(0xf6);

    /**
     * System is ready
     */
    public static final TerminalStatusCode READY = create(0x00);

    private static final Logger LOG = Logger.getLogger(ErrorCode.class.getName());
    private static final long serialVersionUID = -5883804367887920697L;

    /**
     * Int value between 0 and 999
     */
    private final int value;

    /**
     * Constructor.
     *
     * @param value Int value between 0 and 999
     */
    private TerminalStatusCode(int value) {
        // Anything outside 0 to 999 is rejected here, so valueOf(1000) throws instead of returning
        // an instance.
        if (value < 0 || value > 999) {
            throw new IllegalArgumentException("num out of range");
        }
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TerminalStatusCode)) {
            return false;
        }
        return ((TerminalStatusCode) obj).value == value;
    }

    /**
     * Gets a local description of this status code
     *
     * @return a status code description
     */
    public String getDescription() {
        // Only registered codes get a localized lookup. An unregistered code, or a registered one
        // whose text is missing from the resources (logged at FINE), falls through to the
        // unknown-code text.
        if (Lazy.INSTANCE.get(getValue()) != null) {
            try {
                return I18N.get().getTerminalStatusCodeDescription(toString());
            } catch (MissingResourceException ignore) {
                LOG.log(Level.FINE, ignore.getMessage(), ignore);
            }
        }
        return I18N.get().getUnknownTerminalStatusCodeDescription(toString());
    }

    /**
     * numerical value of the status code
     */
    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        // The byte cast keeps only the low 8 bits, so 0x12C and 0x2C print alike; this text is
        // also the key passed to I18N.
        return HexUtil.FORMAT.toHexDigits((byte) getValue());
    }

    /**
     * BCD formatter to en- / decode ZVT representation
     *
     * @return the formatter object
     */
    public static FieldFormat<TerminalStatusCode> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

    /**
     * Converts an int value to a TerminalStatusCode-object.
     *
     * @param value ZVT status code as integer
     * @return the known status code object or a new one for unknown values
     */
    public static TerminalStatusCode valueOf(int value) {
        // A registered value returns the shared constant, so valueOf(0x51) == CODE_51 holds by
        // identity as well as by equals.
        TerminalStatusCode ret = Lazy.INSTANCE.get(value);
        if (ret != null) {
            return ret;
        }
        return new TerminalStatusCode(value);
    }

    private static TerminalStatusCode create(int value) {
        // The check comes before the put, so a second constant with the same value fails instead
        // of silently replacing the first in the registry.
        if (Lazy.INSTANCE.containsKey(value)) {
            throw new IllegalArgumentException("duplicate terminal status code " + value);
        }
        TerminalStatusCode ret = new TerminalStatusCode(value);
        Lazy.INSTANCE.put(value, ret);
        return ret;
    }
}
