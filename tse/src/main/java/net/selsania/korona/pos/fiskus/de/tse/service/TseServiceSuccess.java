/*
 * Successful TSE call result that pairs the TseData with a serializable result; the constructor
 * rejects null for either, so of never yields a missing part.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.NonNull;

public record TseServiceSuccess<@NonNull T extends Serializable>(
    TseData tse,
    T result) implements TseServiceResult {

    public TseServiceSuccess {

        Objects.requireNonNull(tse);
        Objects.requireNonNull(result);
    }

    public static <@NonNull T extends Serializable> TseServiceSuccess<T> of(final TseData tse, final T result) {

        return new TseServiceSuccess<>(tse, result);
    }
}
