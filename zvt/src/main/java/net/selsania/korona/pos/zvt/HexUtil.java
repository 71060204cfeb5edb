/*
 * Renders a byte range as a hex dump of sixteen bytes per line. Each line shows an eight-digit hex
 * offset, the byte values in two groups of eight, and the printable characters between bars. The
 * public hexdump methods walk one ByteBuffer and call the private line writer repeatedly, passing
 * each returned offset into the next call.
 */
package net.selsania.korona.pos.zvt;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HexFormat;

/**
 * Utility class for hex strings.
 */
public final class HexUtil {

    /**
     * Upper-case formatter, also used by DataUnit to print single bytes.
     */
    public static final HexFormat FORMAT = HexFormat.of().withUpperCase();

    private HexUtil() {
        super();
    }

    /**
     * The offset counter starts at offset, so printed offsets are positions in buf rather than in
     * the dump.
     */
    public static Appendable hexdump(Appendable appendable, byte[] buf, int offset, int lenght) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buf, offset, lenght);
        int offsetCounter = offset;
        while (bb.hasRemaining()) {
            offsetCounter = hexdumpLine(appendable, bb, offsetCounter, 16, true);
            appendable.append('\n');
        }
        hexdumpLine(appendable, bb,  offsetCounter, 16, true);
        appendable.append('\n');
        return appendable;
    }

    public static StringBuilder hexdump(StringBuilder builder, byte[] buf, int off, int len) {
        try {
            hexdump((Appendable) builder, buf, off, len);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return builder;
    }

    private static int hexdumpLine(Appendable appendable, ByteBuffer bb, int offset, int bytesPerLine, boolean printOffset) throws IOException {
        // Offset
        if (printOffset) {
            appendable.append(FORMAT.toHexDigits(offset));
        }

        int remaining = bb.remaining();
        if (remaining == 0) {
            // Only the trailing call reaches this with nothing left, and hexdump ignores its
            // result.
            return 0;
        }
        appendable.append("  ");

        // print hex
        bb.mark();
        // With 16 bytes per line this is 7, giving an extra space after the eighth byte.
        int splitti = bytesPerLine / 2 - 1;
        for (int i = 0; i < bytesPerLine; i++) {
            // Byte value (hex)
            if (bb.hasRemaining()) {
                appendable.append(FORMAT.toHexDigits(bb.get()));
            } else {
                appendable.append("  ");
            }

            if (i == splitti) {
                appendable.append(' ');
            }

            appendable.append(' ');
        }

        // Character
        bb.reset();

        appendable.append(" |");
        for (int i = 0; i < bytesPerLine && bb.hasRemaining(); i++) {
            char c = (char) (bb.get() & 0xFF);
            // Only bytes 0x21 to 0x7E print as themselves; space, control bytes and anything above
            // 126 print as a dot.
            if (!Character.isISOControl(c) && c > ' ' && c < 127) {
                appendable.append(c);
            } else {
                appendable.append('.');
            }
        }
        appendable.append('|');

        return offset + Math.min(remaining, bytesPerLine);
    }
}
