/*
 * Lists the single-byte error codes known to the terminal protocol layer. Each constant stores a
 * value limited to 0..255. getDescription looks up a translated text through I18N, keyed by the
 * same string toString returns. On a missing resource it logs at FINE and falls back to
 * ErrorCode.Default's description. Both the string form and the fallback text are delegated to
 * ErrorCode.Default.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.selsania.korona.pos.zvt.I18N;

public enum KnownErrorCode implements ErrorCode {

    CODE_64(0x64),
    CODE_65(0x65),
    CODE_66(0x66),
    CODE_67(0x67),
    CODE_68(0x68),
    CODE_6A(0x6a),
    CODE_6B(0x6b),
    CODE_6C(0x6c),
    CODE_6E(0x6e),
    CODE_6F(0x6f),
    CODE_71(0x71),
    CODE_72(0x72),
    CODE_73(0x73),
    CODE_77(0x77),
    CODE_78(0x78),
    CODE_79(0x79),
    CODE_7A(0x7a),
    CODE_7B(0x7b),
    CODE_7C(0x7c),
    CODE_7D(0x7d),
    CODE_85(0x85),
    CODE_89(0x89),
    CODE_9A(0x9a),
    CODE_9B(0x9b),
    CODE_9C(0x9c),
    CODE_A0(0xa0),
    CODE_A1(0xa1),
    CODE_A3(0xa3),
    CODE_A4(0xa4),
    CODE_B1(0xb1),
    CODE_B2(0xb2),
    CODE_B4(0xb4),
    CODE_B5(0xb5),
    CODE_B7(0xb7),
    CODE_B8(0xb8),
    CODE_BF(0xbf),
    CODE_C0(0xc0),
    CODE_C1(0xc1),
    CODE_C2(0xc2),
    CODE_C3(0xc3),
    CODE_C4(0xc4),
    CODE_C5(0xc5),
    CODE_C6(0xc6),
    CODE_C8(0xc8),
    CODE_C9(0xc9),
    CODE_CB(0xcb),
    CODE_CC(0xcc),
    CODE_D2(0xd2),
    CODE_DC(0xdc),
    CODE_DD(0xdd),
    CODE_DE(0xde),
    CODE_E2(0xe2),
    CODE_E3(0xe3),
    CODE_E7(0xe7),
    CODE_E8(0xe8),
    CODE_E9(0xe9),
    CODE_EA(0xea),
    CODE_EB(0xeb),
    CODE_EC(0xec),
    CODE_ED(0xed),
    CODE_F0(0xf0),
    CODE_F1(0xf1),
    CODE_F5(0xf5),
    CODE_F6(0xf6),
    CODE_FA(0xfa),
    CODE_FB(0xfb),
    CODE_FC(0xfc),
    CODE_FD(0xfd),
    CODE_FE(0xfe),
    FUNCTION_NOT_POSSIBLE(0x83),
    NO_ERROR(0x00),
    SYSTEM_ERROR(0xff);

    /**
     * The logger is named after the ErrorCode interface, not this enum, so logging configuration
     * for ErrorCode also covers these messages.
     */
    private static final Logger LOG = Logger.getLogger(ErrorCode.class.getName());

    private final int value;

    private KnownErrorCode(final int value) {
        // Every constant is within 0..255, so this only fires for a new constant outside one
        // unsigned byte; it would then fail enum class initialisation with
        // ExceptionInInitializerError.
        if ((value < 0) || (value > 255)) {
            throw new IllegalArgumentException("value out of range");
        } else {
            this.value = value;
        }
    }

    @Override
    public String getDescription() {
        try {
            // The key comes from toString(), i.e. ErrorCode.Default.getValueAsString(this), so the
            // resource keys must use that exact format.
            return (I18N.get().getErrorCodeDescription(toString()));
        } catch (final MissingResourceException ignore) {
            // Logged at FINE only, so a missing translation does not show under the default INFO
            // logging level.
            LOG.log(Level.FINE, ignore.getMessage(), ignore);
            return (ErrorCode.Default.getDescription(this));
        }
    }

    @Override
    public int getValue() {
        return (value);
    }

    @Override
    public String getValueAsString() {
        return (ErrorCode.Default.getValueAsString(this));
    }

    @Override
    public String toString() {
        // Kept identical to getValueAsString, so the resource key and the displayed value always
        // agree.
        return (getValueAsString());
    }
}
