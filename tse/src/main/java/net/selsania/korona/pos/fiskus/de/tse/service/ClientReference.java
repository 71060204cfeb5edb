/*
 * Identifies a client by a ClientId plus a ClientUid and converts that pair to and from text,
 * leaving the uid part out when it is zero. Source, Sink and Mapping read, write and rewrite the
 * two parts, id first.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId;

import org.jspecify.annotations.NonNull;

/**
 * Client reference containing client identifier and UID.
 *
 * <p>The string form is {@code id|uid}, or just {@code id} when the UID is zero.
 *
 * @see ClientUid
 * @see ClientId
 */
public record ClientReference(ClientId id, ClientUid uid) implements Serializable {
    public ClientReference {
        Objects.requireNonNull(id);
        Objects.requireNonNull(uid);
    }

    public static ClientReference of(ClientId id, ClientUid uid) {
        return new ClientReference(id, uid);
    }

    public interface Source {
        ClientId receiveId();

        ClientUid receiveUid();
    }

    public interface Sink<T extends Sink<T>> {
        T flushId(ClientId clientId);

        T flushUid(ClientUid clientUid);
    }

    public interface Mapping {
        default ClientId mapId(ClientId value) {
            return value;
        }

        default ClientUid mapUid(ClientUid value) {
            return value;
        }
    }

    public <T extends @NonNull Sink<T>> T flushTo(T sink) {
        return sink.flushId(this.id).flushUid(this.uid);
    }

    public ClientReference map(Mapping mapping) {
        return of(mapping.mapId(this.id), mapping.mapUid(this.uid));
    }

    @Override
    public String toString() {
        // With a zero uid, only the id is written; parseFromString reads such text back with
        // ClientUid.ZERO.
        return this.uid.isZero() ? this.id.toString() : this.id + "|" + this.uid;
    }

    public static ClientReference parseFromString(String text) {
        // Splits at the first '|'. The part before it becomes a StringClientId, and the rest must
        // be a UUID string, or UUID.fromString throws IllegalArgumentException. Text without '|',
        // such as "till", gives the id "till" with ClientUid.ZERO.
        int uidPos = text.indexOf("|");
        return uidPos >= 0 ? of(StringClientId.fromString(text.substring(0, uidPos)), ClientUid.of(UUID.fromString(text.substring(uidPos + 1)))) : of(StringClientId.fromString(text), ClientUid.ZERO);
    }

    public static ClientReference receiveFrom(Source source) {
        return of(source.receiveId(), source.receiveUid());
    }
}
