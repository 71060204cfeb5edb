/*
 * Wraps a `DateTimeData` as the time a transaction was logged. Ordering and text both delegate to
 * the wrapped value, and `toStartTime` reuses that same value as a start time. `EPOCH` wraps
 * `DateTimeData.EPOCH`.
 */
package net.selsania.korona.pos.fiskus.de.dsfinvk.tse;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;

import org.jspecify.annotations.NonNull;

public record TransactionLogTime(DateTimeData value) implements Comparable<@NonNull TransactionLogTime>, Serializable {

    public static final TransactionLogTime EPOCH = new TransactionLogTime(DateTimeData.EPOCH);


    public TransactionLogTime {

        Objects.requireNonNull(value);
    }


    @Override
    public int compareTo(TransactionLogTime other) {

        return value.compareTo(other.value);
    }


    public TransactionStartTime toStartTime() {

        return TransactionStartTime.of(value);
    }


    @Override
    public String toString() {

        return value.toString();
    }


    public static TransactionLogTime of(DateTimeData value) {

        return new TransactionLogTime(value);
    }
}
