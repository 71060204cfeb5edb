package net.selsania.korona.pos.zvt.messages;

import java.nio.ByteBuffer;
import java.util.HexFormat;

/**
 * Utility class for BCD encoded data.
 */
public final class BcdUtils {
    /**
     * Decoder of BCD encoded data.
     */
    public sealed interface Decoder permits PackedDecoder, UnpackedDecoder {
        /**
         * Calculate the size of the decoded data.
         *
         * @param bytesLength size of the encoded data in bytes
         * @return size of the BCD decoded data
         */
        int calcDecodedSize(int bytesLength);

        /**
         * Decode one byte and append the result to the decoded data.
         *
         * @param b       encoded BCD byte
         * @param decoded decoded BCD digits
         * @throws IllegalArgumentException    if the byte is not a valid BCD digit
         */
        void decode(byte b, StringBuilder decoded) throws IllegalArgumentException;

        /**
         * Decode the specified bytes to BCD digits. Leading fill digits are removed from the result.
         *
         * @param buf buffer with BCD encoded data, the limit is used as end indicator
         * @return hex encoded BCD digits without possible leading fill hex digits
         * @throws IllegalArgumentException    if one of the byte is not a valid BCD digit
         * @throws StringIndexOutOfBoundsException if the buffer is empty
         */
        default String decode(ByteBuffer buf) throws IllegalArgumentException {
            // Every remaining byte is consumed, so the buffer's position ends at its limit; the
            // size is only an initial capacity, and the builder grows past it when unpacked sign
            // bytes add a second character.
            var decoded = new StringBuilder(calcDecodedSize(buf.remaining()));
            while (buf.hasRemaining()) {
                var b = buf.get();
                decode(b, decoded);
            }

            int i = 0;
            var nagative = false;

            // An empty buffer leaves the builder empty, so this throws
            // StringIndexOutOfBoundsException. Only the very first digit is checked for the D sign
            // marker.
            var first = decoded.charAt(i);
            // HEX_FORMAT produces upper-case digits, so 'D' is the normal case here.
            if (first == 'D' || first == 'd') {
                i++;
                nagative = true;
            }
            // Leading fill digits after the sign are stripped, e.g. "FF12" with fill F becomes
            // "12". A value made only of fill digits yields "" or "-". The default fill char
            // (char) 0 never matches a hex digit, so nothing is stripped unless withFillDigit was
            // used.
            while (i < decoded.length() && decoded.charAt(i) == fillChar()) {
                i++;
            }

            return nagative ? "-" + decoded.substring(i) : decoded.substring(i);
        }

        /**
         * Get the fill digit.
         *
         * @return hex encoded fill digit
         */
        char fillChar();

        /**
         * Create a new decoder with the new fill digit.
         *
         * @param value new fill digit
         * @return new decoder with the specified fill digit
         */
        Decoder withFillDigit(int value);
    }

    /**
     * Encoder of BCD data.
     */
    public sealed interface Encoder permits PackedEncoder, UnpackedEncoder {
        /**
         * Calculate the size of the encoded data.
         *
         * @param valueLength number of BCD digits
         * @return size of the BCD encoded data
         */
        int calcEncodedSize(int valueLength);

        /**
         * Encode the specified string to BCD encoded bytes.
         *
         * @param value    BCD encoded digits
         * @param minBytes minimum number of bytes in the encoded data
         * @return byte array of BCD encoded digits
         */
        byte[] encode(CharSequence value, int minBytes);

        /**
         * Create a new encoder with the new fill digit.
         *
         * @param value new fill digit
         * @return new encoder with the specified fill digit
         */
        Encoder withFillDigit(int value);
    }

    /**
     * Two hex digits per byte, high nibble first, so 0x12 decodes to "12".
     */
    private record PackedDecoder(char fillChar) implements Decoder {
        PackedDecoder() {
            this((char) 0);
        }

        @Override
        public int calcDecodedSize(int bytesLength) {
            return bytesLength * 2;
        }

        @Override
        public void decode(byte b, StringBuilder decoded) {
            int nibble1 = b & 0xf;
            int nibble2 = (b & 0xf0) >> 4;
            decoded.append(HEX_FORMAT.toLowHexDigit(nibble2));
            decoded.append(HEX_FORMAT.toLowHexDigit(nibble1));
        }

        @Override
        public PackedDecoder withFillDigit(int value) {
            // toLowHexDigit uses only the low four bits of value, so the fill char is always one
            // upper-case hex digit.
            return new PackedDecoder(HEX_FORMAT.toLowHexDigit(value));
        }
    }

    private record PackedEncoder(int fillDigit) implements Encoder {
        PackedEncoder() {
            this(0x00);
        }

        @Override
        public int calcEncodedSize(int valueLength) {
            // Rounds up: 5 digits need 3 bytes.
            return valueLength / 2 + (valueLength & 1);
        }

        @Override
        public byte[] encode(CharSequence value, int minBytes) {
            int valueLength = value.length();
            int encodedSize = calcEncodedSize(valueLength);
            // minBytes only pads; a longer value is never truncated.
            byte[] encodedBytes = new byte[Math.max(minBytes, encodedSize)];
            // Digits are taken from the end so the value is right-aligned. Leftover nibbles and
            // bytes get the fill digit: "123" with minBytes 3 gives 00 01 23, or FF F1 23 with
            // fill F.
            var pos = valueLength - 1;
            for (var i = encodedBytes.length - 1; i >= 0; i--) {
                byte previous = (byte) (fillDigit << 4 | fillDigit);
                if (pos >= 0) {
                    // HexFormat.fromHexDigit throws NumberFormatException for a non-hex character.
                    previous = (byte) (fillDigit << 4 | HexFormat.fromHexDigit(value.charAt(pos)));
                    pos--;
                    if (pos >= 0) {
                        // The earlier digit goes into the high nibble and the low nibble set just
                        // above is kept.
                        previous = (byte) (HexFormat.fromHexDigit(value.charAt(pos)) << 4 | previous & 0x0f);
                        pos--;
                    }
                }
                encodedBytes[i] = previous;
            }
            return encodedBytes;
        }

        @Override
        public Encoder withFillDigit(int value) {
            return new PackedEncoder(value);
        }
    }

    private record UnpackedDecoder(char fillChar) implements Decoder {
        UnpackedDecoder() {
            this((char) 0);
        }

        @Override
        public int calcDecodedSize(int bytesLength) {
            return bytesLength;
        }

        @Override
        public void decode(byte b, StringBuilder decoded) {
            int nibble2 = (b & 0xf0) >> 4;
            // A byte whose high nibble is D keeps both nibbles, so 0xD5 decodes to "D5" and then
            // to "-5".
            if (nibble2 == 0xd) {
                decoded.append(HEX_FORMAT.toLowHexDigit(nibble2));
                int nibble1 = b & 0xf;
                decoded.append(HEX_FORMAT.toLowHexDigit(nibble1));
            } else {
                // toLowHexDigit ignores the high nibble, so 0x07, 0x37 and 0xF7 all decode to "7".
                decoded.append(HEX_FORMAT.toLowHexDigit(b & 0xff));
            }
        }

        @Override
        public UnpackedDecoder withFillDigit(int value) {
            return new UnpackedDecoder(HEX_FORMAT.toLowHexDigit(value));
        }
    }

    private record UnpackedEncoder(int fillDigit) implements Encoder {
        UnpackedEncoder() {
            this(0x00);
        }

        @Override
        public byte[] encode(CharSequence value, int minBytes) {
            int valueLength = value.length();
            int encodedSize = calcEncodedSize(valueLength);
            byte[] encodedBytes = new byte[Math.max(minBytes, encodedSize)];
            var pos = valueLength - 1;
            // One digit per byte, right-aligned from the end: "42" with minBytes 4 and fill 0
            // gives 00 00 04 02.
            for (var i = encodedBytes.length - 1; i >= 0; i--) {
                byte previous = (byte) fillDigit;
                if (pos >= 0) {
                    previous = (byte) HexFormat.fromHexDigit(value.charAt(pos));
                    pos--;
                }
                encodedBytes[i] = previous;
            }
            return encodedBytes;
        }

        @Override
        public int calcEncodedSize(int valueLength) {
            return valueLength;
        }

        @Override
        public Encoder withFillDigit(int value) {
            return new UnpackedEncoder(value);
        }
    }

    /**
     * Upper case makes decoded digits 'A' to 'F', which is what the 'D' sign check and the fill
     * comparison expect.
     */
    private static final HexFormat HEX_FORMAT = HexFormat.of().withUpperCase();

    private BcdUtils() {
    }

    /**
     * Decoder for packed BCD.
     *
     * @return Decoder for packed BCD
     */
    public static Decoder packedDecoder() {
        return new PackedDecoder();
    }

    /**
     * Encoder for packed BCD.
     *
     * @return Encoder for packed BCD
     */
    public static Encoder packedEncoder() {
        return new PackedEncoder();
    }


    /**
     * Decoder for unpacked BCD.
     *
     * @return Decoder for unpacked BCD
     */
    public static Decoder unpackedDecoder() {
        return new UnpackedDecoder();
    }

    /**
     * Encoder for unpacked BCD.
     *
     * @return Encoder for unpacked BCD
     */
    public static Encoder unpackedEncoder() {
        return new UnpackedEncoder();
    }
}
