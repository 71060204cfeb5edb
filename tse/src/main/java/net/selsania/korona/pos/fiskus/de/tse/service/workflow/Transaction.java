package net.selsania.korona.pos.fiskus.de.tse.service.workflow;

import java.io.Serializable;
import java.util.Objects;
import java.util.Optional;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionStartTime;
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData;
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference;
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseService;

import org.jspecify.annotations.NonNull;

/**
 * Common view of open and finished transactions. It extends Serializable, so implementing records
 * are serialized through their components.
 */
public interface Transaction extends Serializable {
    ClientReference clientReference();

    Optional<@NonNull FailureData> failure();

    /**
     * Flushes the contained data to the sink provided.
     * <p>
     * For each data type the contained information is passed to the respective sink method in order.
     * <p>
     * The returned sink instance may differ from the one passed in.
     *
     * @param sink The sink to pass the transactions data to
     * @param <T>  The type of the sink
     * @return The final sink after passing in all data. May differ from the passed in sink
     */

    <T extends Sink<T>> T flushTo(T sink);

    /**
     * Indicates if this instance is failed
     * <p>
     * Convenience for {@code failure().isPresent()}.
     *
     * @return true if this instance is failed, false otherwise
     */
    default boolean isFailed() {
        return failure().isPresent();
    }

    /**
     * Maps the transaction using the specified mapping.
     * <p>
     * Compared to {@link #mapByType(TypeMapping)} this allows to map data elements of this transaction while leaving
     * their types intact.
     *
     * @param mapping mapping to apply
     * @return a mapped transaction
     */
    Transaction map(Mapping mapping);

    /**
     * Maps the transaction using the specified type based mapping.
     * <p>
     * Compared to {@link #map(Mapping)} this allows to covert contained data elements to a different type, hence
     * changing the type of the transaction.
     *
     * @param mapping mapping to apply
     * @param <T>     type of the resulting instance
     * @return a mapped instance
     */
    <T> T mapByType(TypeMapping<T> mapping);

    ProcessData processData();

    TransactionStartTime startTime();

    TransactionData transactionData();

    TseData tse();

    /**
     * Each method gets one component and returns its replacement. OpenTransaction rejects null
     * from all but mapFailure, where an empty result clears the failure.
     */
    interface Mapping {
        ClientReference mapClientReference(ClientReference clientReference);

        Optional<@NonNull FailureData> mapFailure(Optional<@NonNull FailureData> optionalFailure);

        ProcessData mapProcessData(ProcessData processData);

        TransactionStartTime mapStartTime(TransactionStartTime startTime);

        TransactionData mapTransactionData(TransactionData transactionData);

        TseData mapTse(TseData tseData);
    }

    /**
     * Self-typed so each flush call returns the sink to continue with, possibly a new instance as
     * with StringSink. OpenTransaction flushes client reference, failure, process data, start
     * time, transaction data and TSE, in that order.
     */
    interface Sink<T extends Sink<T>> {
        T flushClientReference(ClientReference clientReference);

        T flushFailure(Optional<@NonNull FailureData> optionalFailure);

        T flushProcessData(ProcessData processData);

        T flushStartTime(TransactionStartTime startTime);

        T flushTransactionData(TransactionData transactionData);

        T flushTse(TseData tse);
    }

    /**
     * Counterpart of Sink. receiveFrom rejects null from every method except receiveFailure, which
     * returns empty when there is no failure.
     */
    interface Source {
        ClientReference receiveClientReference();

        Optional<@NonNull FailureData> receiveFailure();

        ProcessData receiveProcessData();

        TransactionStartTime receiveStartTime();

        TransactionData receiveTransactionData();

        TseData receiveTse();
    }

    /**
     * Each transaction type calls exactly one of these methods on itself, so callers can branch on
     * the concrete type without instanceof.
     */
    interface TypeMapping<T> {
        T mapFinishedTransaction(FinishedTransaction finishedTransaction);

        T mapOpenTransaction(OpenTransaction openTransaction);
    }

    /**
     * The text stays open until toString appends the closing brace. Example: ofType("OPEN")
     * followed by flushClientReference(c) holds "{type: OPEN, clientId: c", which prints as
     * "{type: OPEN, clientId: c}".
     */
    record StringSink(String text) implements Sink<StringSink> {
        public StringSink {
            Objects.requireNonNull(text);
        }

        @Override
        public StringSink flushClientReference(ClientReference value) {
            return appended("clientId", value);
        }

        @Override
        public StringSink flushFailure(Optional<FailureData> value) {
            // An absent failure adds nothing, so the printed text has no failure key after a
            // success.
            return value.map(f -> appended("failure", f)).orElse(this);
        }

        @Override
        public StringSink flushProcessData(ProcessData value) {
            return appended("processData", value);
        }

        @Override
        public StringSink flushStartTime(TransactionStartTime value) {
            return appended("startTime", value);
        }

        @Override
        public StringSink flushTransactionData(TransactionData value) {
            return appended("transactionData", value);
        }

        @Override
        public StringSink flushTse(TseData value) {
            return appended("tse", value);
        }

        @Override
        public String toString() {
            return text + "}";
        }

        private StringSink appended(String key, Object value) {
            return new StringSink(text + ", " + key + ": " + value);
        }

        static StringSink ofType(String type) {
            return new StringSink("{type: " + type);
        }
    }

    /**
     * Starting never returns null. Failures in getting the service or starting come back as a
     * failed OpenTransaction instead of being thrown.
     */
    static OpenTransaction start(
        AuthenticationData authentication, ClientReference clientReference, TseService.Source serviceSource) {
        return OpenTransaction.start(authentication, clientReference, serviceSource);
    }
}
