/*
 * Represents registration service options as an immutable one-byte flag set. Two named bits are
 * read through the is methods. The with methods build a new record through map and leave the
 * original unchanged. A field format, created lazily, converts the byte to and from this record.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.function.IntUnaryOperator;

import net.selsania.korona.pos.zvt.messages.ByteBitSet;
import net.selsania.korona.pos.zvt.messages.FieldFormat;

public record RegistrationServicebyte(int value) implements ByteBitSet {

    public boolean isBlockTerminalServiceMenu() {
        return BLOCK_TERMINAL_SERVICE_MENU.get(value);
    }

    public boolean isDisplayLargeFontsForCommonFunctions() {
        return DISPLAY_LARGE_FONTS_FOR_COMMON_FUNCTIONS.get(value);
    }

    /**
     * set(newValue) yields an IntUnaryOperator; map applies it to value and wraps the result in a
     * new record, so the receiver keeps its old bits.
     */
    public RegistrationServicebyte withBlockTerminalServiceMenu(boolean newValue) {
        return map(BLOCK_TERMINAL_SERVICE_MENU.set(newValue));
    }

    public RegistrationServicebyte withDisplayLargeFontsForCommonFunctions(boolean newValue) {
        return map(DISPLAY_LARGE_FONTS_FOR_COMMON_FUNCTIONS.set(newValue));
    }

    @Override
    public RegistrationServicebyte map(IntUnaryOperator mapping) {
        return new RegistrationServicebyte(mapping.applyAsInt(value));
    }

    @Override
    public String toString() {
        // Replaces the toString that records generate, which would print the raw component, with
        // the ByteBitSet rendering of the bits.
        return ByteBitSet.toString(value);
    }

    private final static ByteBit BLOCK_TERMINAL_SERVICE_MENU = ByteBitSet.bit(0);

    private final static ByteBit DISPLAY_LARGE_FONTS_FOR_COMMON_FUNCTIONS = ByteBitSet.bit(1);

    public static RegistrationServicebyte create() {
        return new RegistrationServicebyte();
    }

    public RegistrationServicebyte() {
        this(0);
    }

    private static final class Lazy {
        public static final FieldFormat<RegistrationServicebyte> FIELD_FORMAT = ByteBitSet.createFieldFormat(RegistrationServicebyte::new);
    }

    public static FieldFormat<RegistrationServicebyte> getFieldFormat() {
        return Lazy.FIELD_FORMAT;
    }

}
