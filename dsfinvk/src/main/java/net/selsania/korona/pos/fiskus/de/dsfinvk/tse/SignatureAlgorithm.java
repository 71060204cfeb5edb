/*
 * Represents a signature algorithm name as either one of a fixed set of known names (`Defined`) or
 * any other text kept verbatim (`Undefined`), so parsing never rejects a non-null string.
 * `fromString` picks the form: empty text gives `NONE`, a known name gives its `Defined` constant,
 * and anything else gives a new `Undefined`. Both forms return their original text from
 * `toString`, so parsing and printing round-trip the string.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public sealed interface SignatureAlgorithm extends Serializable
    permits SignatureAlgorithm.Defined, SignatureAlgorithm.Undefined {

    public static enum Defined implements SignatureAlgorithm {

        /**
         * The text on each constant is what `fromString` matches and what `toString` prints.
         */
        ECDSA_PLAIN_SHA224("ecdsa-plain-SHA224"), ECDSA_PLAIN_SHA256("ecdsa-plain-SHA256"), ECDSA_PLAIN_SHA3_224(
            "ecdsa-plain-SHA3-224"), ECDSA_PLAIN_SHA3_256("ecdsa-plain-SHA3-256"), ECDSA_PLAIN_SHA3_384(
                "ecdsa-plain-SHA3-384"), ECDSA_PLAIN_SHA3_512("ecdsa-plain-SHA3-512"), ECDSA_PLAIN_SHA384(
                    "ecdsa-plain-SHA384"), ECDSA_PLAIN_SHA512("ecdsa-plain-SHA512"), ECSDSA_PLAIN_SHA224(
                        "ecsdsa-plain-SHA224"), ECSDSA_PLAIN_SHA256("ecsdsa-plain-SHA256"), ECSDSA_PLAIN_SHA3_224(
                            "ecsdsa-plain-SHA3-224"), ECSDSA_PLAIN_SHA3_256("ecsdsa-plain-SHA3-256"), ECSDSA_PLAIN_SHA3_384(
                                "ecsdsa-plain-SHA3-384"), ECSDSA_PLAIN_SHA3_512(
                                    "ecsdsa-plain-SHA3-512"), ECSDSA_PLAIN_SHA384(
                                        "ecsdsa-plain-SHA384"), ECSDSA_PLAIN_SHA512("ecsdsa-plain-SHA512");


        private final String value;


        Defined(String value) {

            this.value = value;
        }


        @Override
        public String toString() {

            return value;
        }


        public static Optional<@NonNull Defined> fromString(String str) {

            // Matches exactly and case-sensitively, so a differently cased name or a null string
            // yields an empty `Optional`.
            return Stream.of(values()).filter(value -> value.value.equals(str)).findFirst();
        }
    }


    /**
     * As a record, `Undefined` compares by its text, so `new Undefined("")` equals `NONE`.
     */
    public final record Undefined(String value) implements StringValue, SignatureAlgorithm {

        public Undefined {

            Objects.requireNonNull(value);
        }


        @Override
        public String toString() {

            return value;
        }
    }


    /**
     * `NONE` is an `Undefined` with empty text, not a `Defined` constant.
     */
    public static final SignatureAlgorithm NONE = new Undefined("");


    /**
     * These re-declare `Object` methods to attach nullness annotations; every implementation
     * already inherits them, so they add no obligation.
     */
    boolean equals(@Nullable Object obj);
    int hashCode();
    @NonNull String toString();


    public static SignatureAlgorithm fromString(String value) {

        // For example, "ecdsa-plain-SHA256" gives `Defined.ECDSA_PLAIN_SHA256`, while
        // "ECDSA-plain-SHA256" gives an `Undefined` holding that text. The identity map widens
        // `Optional<Defined>` so that `orElseGet` may return an `Undefined`. A null value throws
        // at `isEmpty`.
        return value.isEmpty() ? NONE
                : Defined.fromString(value).<SignatureAlgorithm>map(Function.identity())
                        .orElseGet(() -> new Undefined(value));

    }
}
