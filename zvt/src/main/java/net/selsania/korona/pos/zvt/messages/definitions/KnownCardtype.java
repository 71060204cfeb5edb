/*
 * Defines the known payment card types, each with a numeric id and zero or more alias names, and
 * resolves ids to card types. valueOf(int) returns the matching constant, or a new anonymous
 * Cardtype with no aliases and an empty description for any other id. Descriptions of constants
 * are looked up through I18N, keyed by the decimal id string that toString() produces. If that key
 * is missing, the lookup falls back to the generic unknown-card-type text.
 */
package net.selsania.korona.pos.zvt.messages.definitions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.MissingResourceException;
import java.util.Objects;

import net.selsania.korona.pos.zvt.I18N;

import org.jspecify.annotations.NonNull;

public enum KnownCardtype implements Cardtype {

    AMERICAN_EXPRESS(0x08, "American Express", "AmEx"),
    DINERS(0x0c, "Diners Card", "Diners"),
    DISCOVER_CARD(0xe8, "Discover Card", "Discover"),
    EC_CARD(0x02, "EC Card", "EC"),
    /**
     * No aliases are passed here, so the varargs array is empty and aliases() returns an empty
     * collection.
     */
    EXTENDED(0xff),
    GELDKARTE(0x1e, "GeldKarte"),
    GIROCARD(0x05, "girocard"),
    JCB(0x0e, "JCB Card", "JCB"),
    LASTSCHRIFT(0x09, "Lastschrift"),
    MAESTRO(0x2e, "Maestro"),
    MASTERCARD(0x06, "MasterCard", "Master"),
    VISA(0x0a, "VISA Card", "VISA"),
    VISA_ELECTRON(0x0b, "VISA electron");

    private final @NonNull String[] aliases;
    private final int id;

    @Override
    public Collection<? extends String> aliases() {
        // The array is wrapped in a read-only list view, so callers cannot change the constant's
        // alias array through it.
        return Collections.unmodifiableCollection(Arrays.asList(aliases));
    }

    @Override
    public String getDescription() {
        try {
            // The resource key is the decimal id, e.g. VISA (0x0a) is looked up as "10".
            return I18N.get().getCardtypeDescription(toString());
        } catch (MissingResourceException ignore) {
            return I18N.get().getUnknownCardtypeDescription(toString());
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The id is rendered in decimal, not hex: DISCOVER_CARD (0xe8) gives "232".
        return Integer.toString(id);
    }

    private KnownCardtype(final int id, final @NonNull String... alisases) {
        this.id = id;
        // Only the array reference is checked; passing an explicit null array throws
        // NullPointerException while the enum class initialises.
        this.aliases = Objects.requireNonNull(alisases);
    }

    /**
     * All constant ids are distinct, so at most one constant matches and findAny is deterministic.
     */
    public static Cardtype valueOf(int id) {
        // falls back to a generic card type for ids without a known constant
        return Arrays.stream(KnownCardtype.values()).map(Cardtype.class::cast)
                        .filter(item -> item.getId() == id)
                        .findAny()
                        .orElseGet(() -> create(id));
    }

    private static Cardtype create(int id) {
        // Each call builds a new object without equals, hashCode or toString overrides, so two
        // lookups of the same unknown id compare unequal, and toString is not the decimal id.
        return new Cardtype() {
            private static final long serialVersionUID = -2998475674437461631L;

            @Override
            public Collection<? extends String> aliases() {
                return Collections.emptyList();
            }

            @Override
            public String getDescription() {
                return "";
            }

            @Override
            public int getId() {
                return id;
            }
        };
    }
}
