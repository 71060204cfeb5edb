/*
 * Puts the quote code point around a string and doubles each quote inside it. With '"' as quote,
 * a"b becomes "a""b", and an empty string becomes "".
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk;

import java.io.Serializable;
import java.util.function.UnaryOperator;
import java.util.stream.IntStream;

import org.jspecify.annotations.NonNull;

public record Quoting(int quote) implements UnaryOperator<@NonNull String>, Serializable {

    @Override
    public String apply(final String value) {
        return surroundedByQuote(doubleQuotesOf(value))
                .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append)
                .toString();
    }

    /**
     * Works on code points, not chars, so a quote outside the basic plane is matched and doubled
     * whole.
     */
    private IntStream doubleQuotesOf(final String value) {
        return value.codePoints()
                .flatMap(codePoint -> codePoint == quote ? IntStream.of(quote, codePoint) : IntStream.of(codePoint));
    }

    private IntStream surroundedByQuote(final IntStream value) {
        return IntStream.concat(IntStream.of(quote), IntStream.concat(value, IntStream.of(quote)));
    }

    public static Quoting quoting(final int quote) {
        return new Quoting(quote);
    }
}
