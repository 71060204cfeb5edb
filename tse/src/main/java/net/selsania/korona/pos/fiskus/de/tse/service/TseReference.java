/*
 * Identifies a TSE by a serial number plus a UID, both required to be non-null, with ZERO as the
 * all-zero value. Mapping, Sink and Source let callers transform, write out and read back the two
 * parts, always serial number first and UID second.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;

import org.jspecify.annotations.NonNull;

/**
 * Uniquely identifies a <b>specific</b> TSE of any technical version.
 */
public record TseReference(TseSerialNumber serialNumber, TseUid uid) implements Serializable {

    /**
     * Both defaults return the value unchanged, so an implementation overrides only the part it
     * alters.
     */
    public interface Mapping {

        default TseSerialNumber mapSerialNumber(final TseSerialNumber value) {

            return value;
        }

        default TseUid mapUid(final TseUid value) {

            return value;
        }
    }

    public interface Sink<T extends Sink<T>> {

        T flushSerialNumber(TseSerialNumber value);

        T flushUid(TseUid value);
    }

    public interface Source {

        TseSerialNumber receiveSerialNumber();

        TseUid receiveUid();
    }

    /**
     * Convenience instance {@code TseReference.of(TseSerialNumber.ZERO, TseUid.ZERO)}.
     */
    public static final TseReference ZERO = TseReference.of(TseSerialNumber.ZERO, TseUid.ZERO);

    public TseReference {
        Objects.requireNonNull(serialNumber);
        Objects.requireNonNull(uid);
    }

    /**
     * The self-typed T lets a sink return its own type from each flush, so the two calls chain
     * without casts.
     */
    public <T extends @NonNull Sink<T>> T flushTo(final T dataSink) {

        return dataSink.flushSerialNumber(serialNumber).flushUid(uid);
    }

    public TseReference map(final Mapping mapping) {

        return TseReference.of(
            mapping.mapSerialNumber(serialNumber),
            mapping.mapUid(uid));
    }

    @Override
    public String toString() {

        // A zero UID is left out: a reference with serial S prints as S, and otherwise as S|uid.
        return uid.isZero() ? serialNumber.toString() : serialNumber.toString() + '|' + uid.toString();
    }

    public static TseReference of(
        final TseSerialNumber serialNumber,
        final TseUid uid) {

        return new TseReference(serialNumber, uid);
    }

    public static TseReference receiveFrom(final Source dataSource) {

        // Java evaluates arguments left to right, so the serial number is received before the UID.
        return TseReference.of(
            dataSource.receiveSerialNumber(),
            dataSource.receiveUid());
    }
}
