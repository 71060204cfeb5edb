/*
 * Encodes the 128 bits of a UUID as 26 characters of five bits each, taken from a 32-character
 * alphabet, and decodes such text back into a UUID. toString walks the 26 quintet positions
 * through toChar, and fromString shifts each character's five bits back into two longs using
 * FROM_CHAR, the reverse table built once in the static block. Since 26 × 5 = 130, the last
 * character carries only three data bits.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

/**
 * This class converts UUIDs to and from a human readable ZBase32 string representation.
 *
 * @param value UUID Wert
 */
public record ZBase32Uuid(UUID value) implements Serializable {

    /**
     * Mapping von Index zu Zeichen.
     */
    private static final char[] TO_CHAR = "ybndrfg8ejkmcpqxot1uwisza345h769".toCharArray();

    /**
     * Mapping von Zeichen zu Index.
     */
    private static final byte[] FROM_CHAR = new byte[255];

    static {
        Arrays.fill(FROM_CHAR, (byte) -1);

        // Each index 0..31 is stored under the lower-case character and, when it differs, under
        // the upper-case one, so decoding ignores case; every other entry stays -1 and counts as
        // invalid.
        for (byte i = 0; i < TO_CHAR.length; ++i) {
            final var lowC = TO_CHAR[i];
            final var hiC = Character.toUpperCase(lowC);

            FROM_CHAR[lowC & 0xff] = i;
            if (lowC != hiC) {
                FROM_CHAR[hiC & 0xff] = i;
            }
        }
    }

    // Basis -------------------------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        return toString(this.value.getMostSignificantBits(), this.value.getLeastSignificantBits());
    }

    // Verhalten ---------------------------------------------------------------------------------------------------------------------------

    public UUID toUuid() {
        return this.value;
    }

    // Static Factories --------------------------------------------------------------------------------------------------------------------

    /**
     * Erzeuge Instanz aus {@code zbase32}-Encoding.
     *
     * @param zbase32 zbase32 String
     */
    public static ZBase32Uuid fromString(String zbase32) {
        // Input longer than 26 characters is cut to its first 26. Shorter input is padded with
        // 'y', index 0 of TO_CHAR, so the padding adds zero bits: a 20-character string leaves the
        // last six quintets zero.
        final var chars = new char[26];
        final var len = Math.min(chars.length, zbase32.length());
        zbase32.getChars(0, len, chars, 0);

        for (var i = len; i < chars.length; ++i) {
            chars[i] = 'y';
        }

        var hi = 0L;
        var low = 0L;

        for (var quindex = 0; quindex < chars.length; ++quindex) {
            // Characters beyond the table size map to -1, and every unmapped character raises
            // IllegalArgumentException naming the character and its position.
            final var value = chars[quindex] < FROM_CHAR.length ? FROM_CHAR[chars[quindex]] : -1;
            if (value < 0 || value > 0x1f) {
                throw new IllegalArgumentException("Invalid char " + chars[quindex] + " at " + quindex);
            }

            // Quintets 0 to 11 give hi 60 bits and quintet 12 gives hi its last 4. The low bit of
            // quintet 12 starts low, quintets 13 to 24 add 60 bits and quintet 25 adds its top
            // three, so low gets 1 + 60 + 3 = 64 bits.
            if (quindex < 12) {
                hi = (hi << 5) | (value & 0x1f);
            } else if (quindex == 12) {
                hi = (hi << 4) | ((value >> 1) & 0x0f);
                low = value & 0x01;
            } else if (quindex == 25) {
                low = (low << 3) | ((value >> 2) & 0x07);
            } else {
                low = (low << 5) | (value & 0x1f);
            }
        }

        return new ZBase32Uuid(new UUID(hi, low));
    }

    public static ZBase32Uuid fromUuid(UUID value) {
        return new ZBase32Uuid(Objects.requireNonNull(value));
    }

    // Helper ------------------------------------------------------------------------------------------------------------------------------

    /**
     * Gibt das Zeichen zurück, welches einem Quintet (5 bits) aus {@code a} oder {@code b} entspricht.
     */
    private static char toChar(long a, long b, int quindex) {
        final long cindex;
        if (quindex < 12) {
            // Quintet 0 takes hi bits 63..59 (shift 59) and quintet 11 takes bits 8..4 (shift 4);
            // quintet 12 then takes the remaining bits 3..0 together with bit 63 of low.
            cindex = (a >>> (59 - (quindex * 5))) & 0x01f;
        } else if (quindex == 12) {
            cindex = ((a & 0x0f) << 1) | ((b >> 63) & 0x01);
        } else if (quindex == 25) {
            // The last three bits of low go into the upper part of the final quintet, leaving its
            // two low bits zero, which matches the >> 2 in fromString.
            cindex = (b << 2) & 0x1c;
        } else {
            cindex = (b >> (58 - ((quindex - 13) * 5))) & 0x01f;
        }

        return TO_CHAR[(int) cindex];
    }

    /**
     * Konvertiere die Daten zu einem 'z-base-32' encoded String.
     *
     * @return zbase-32 String
     */
    private static String toString(long hi, long low) {
        final var chars = new char[26];

        for (int quindex = 0; quindex < chars.length; ++quindex) {
            chars[quindex] = toChar(hi, low, quindex);
        }

        return new String(chars);
    }
}
