/*
 * Holds a process-wide default charset. At class load it picks the first supported of ISO646-DE,
 * CP437 and US-ASCII, falling back to the platform default. setDefault replaces it for all later
 * callers and rejects null.
 */
package net.selsania.korona.pos.zvt.messages;

import java.nio.charset.Charset;
import java.util.Objects;

public final class CharsetProvider {
    private static Charset defaultCharset;

    static {
        String[] names = new String[]{"ISO646-DE", "CP437", "US-ASCII"};
        var cs = Charset.defaultCharset();
        for (var name : names) {
            if (Charset.isSupported(name)) {
                cs = Charset.forName(name);
                break;
            }
        }

        defaultCharset = cs;
    }

    private CharsetProvider() {
    }

    public static Charset getDefault() {
        return defaultCharset;
    }

    public static void setDefault(Charset value) {
        defaultCharset = Objects.requireNonNull(value);
    }
}
