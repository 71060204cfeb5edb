/*
 * Wraps a `DateTimeData` as the time a transaction started, with ordering and text delegated to
 * the wrapped value. Values come from `of`, from `now()` reading the system clock, or from
 * `TransactionLogTime.toStartTime`, and `EPOCH` serves as a base value.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.time.Instant;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;

import org.jspecify.annotations.NonNull;

public record TransactionStartTime(DateTimeData value) implements Comparable<@NonNull TransactionStartTime>, Serializable {

    public static final TransactionStartTime EPOCH = new TransactionStartTime(DateTimeData.EPOCH);


    public TransactionStartTime {

        Objects.requireNonNull(value);
    }


    public int compareTo(TransactionStartTime other) {

        return value.compareTo(other.value);
    }


    @Override
    public String toString() {

        return value.toString();
    }


    public static TransactionStartTime now() {

        // Reads the clock on each call, so two calls may give different times.
        return new TransactionStartTime(DateTimeData.fromInstant(Instant.now()));
    }


    public static TransactionStartTime of(DateTimeData value) {

        return new TransactionStartTime(value);
    }
}
