/*
 * A status key paired with its text value, ordered by the key's name and then by value, so a
 * sorted list groups entries by name.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.util.Comparator;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record InformationEntry(StatusKey key, String value) implements Comparable<@NonNull InformationEntry> {
    public InformationEntry {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);
    }

    public static InformationEntry of(String name, Object value) {
        // Stores value.toString(), so a null value throws NullPointerException; the key comes from
        // StatusKey.fromString.
        return new InformationEntry(StatusKey.fromString(name), value.toString());
    }

    /**
     * name() is key.toString(), so ordering compares the key's text rather than the StatusKey
     * itself.
     */
    private static final Comparator<InformationEntry> ORDER = Comparator.comparing(InformationEntry::name)
            .thenComparing(InformationEntry::value);

    @Override
    public int compareTo(InformationEntry other) {
        return ORDER.compare(this, other);
    }

    public String name() {
        return this.key.toString();
    }
}
