/*
 * Holds an open transaction as immutable data and moves it through the TSE workflow: start creates
 * one through the TseService, update and finish re-check that the TSE still knows the transaction
 * (restarting it if not) before calling it, and finish wraps the outcome as a FinishedTransaction.
 * Each step returns a new instance rather than changing this one. Errors never escape these steps;
 * they become a copy of the last good state that carries FailureData, with the TSE data taken from
 * the exception unless its TSE reference is TseReference.ZERO.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.workflow;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionStartTime;
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData;
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference;
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions;
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData;
import net.selsania.util.Try;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceSuccess;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * A null failureOrNull means the transaction is not failed; every other component is required.
 */
public record OpenTransaction(
    ClientReference clientReference,
    @Nullable FailureData failureOrNull,
    ProcessData processData,
    TransactionStartTime startTime,
    TransactionData transactionData,
    TseData tse
) implements Transaction {
    public OpenTransaction {
        Objects.requireNonNull(clientReference);
        Objects.requireNonNull(processData);
        Objects.requireNonNull(startTime);
        Objects.requireNonNull(transactionData);
        Objects.requireNonNull(tse);
    }

    @Override
    public Optional<@NonNull FailureData> failure() {
        return Optional.ofNullable(failureOrNull);
    }

    /**
     * Finishes a transactions against the specified TSE using the specified credentials.
     * <p>
     * The resulting transaction is either a successfully finished one or a failed one if the procedure fails largely
     * or partly.
     *
     * @see #toFinished()
     */
    public FinishedTransaction finish(
        AuthenticationData authentication,
        ClientReference newClientReference,
        ProcessData finishProcessData,
        TseService.Source serviceSource
    ) {
        // An exception from getting the service or from ensureStarted is recovered by
        // this::failWith, keeping this transaction's data; an exception from the finish call
        // itself is recovered by started::failWith, keeping the possibly restarted transaction.
        // Either result, failed or not, is wrapped as finished.
        return Try
            .ofFailable(serviceSource::tseService)
            .flatMap(service -> Try.ofFailable(
                    () -> ensureStarted(authentication, newClientReference, finishProcessData, service))
                .map(started -> Try.ofFailable(
                        () -> started.finish(authentication, newClientReference, finishProcessData, service))
                    .orElseRecover(started::failWith)))
            .orElseRecover(this::failWith)
            .toFinished();
    }

    public <T extends Transaction> T flatMap(Function<@NonNull OpenTransaction, T> mapping) {
        return mapping.apply(this);
    }

    @Override
    public <T extends Sink<T>> T flushTo(T sink) {
        // Failure is always passed, even when empty, so the sink decides whether to record it;
        // StringSink, for one, skips an empty failure.
        return sink
            .flushClientReference(clientReference)
            .flushFailure(failure())
            .flushProcessData(processData)
            .flushStartTime(startTime)
            .flushTransactionData(transactionData)
            .flushTse(tse);
    }

    @Override
    public OpenTransaction map(Mapping mapping) {
        // Each mapped value except failure must be non-null; an empty mapped failure is stored as
        // null, which clears the failed state.
        return new OpenTransaction(
            Objects.requireNonNull(mapping.mapClientReference(clientReference)),
            mapping.mapFailure(failure()).orElse(null),
            Objects.requireNonNull(mapping.mapProcessData(processData)),
            Objects.requireNonNull(mapping.mapStartTime(startTime)),
            Objects.requireNonNull(mapping.mapTransactionData(transactionData)),
            Objects.requireNonNull(mapping.mapTse(tse))
        );
    }

    @Override
    public <T> T mapByType(TypeMapping<T> mapping) {
        return mapping.mapOpenTransaction(this);
    }

    @Override
    public String toString() {
        return flushTo(StringSink.ofType("OPEN")).toString();
    }

    /**
     * Updates a transactions against the specified TSE using the specified credentials.
     * <p>
     * The resulting transaction is either a successfully updated one (which can be repeatedly updated again) or a
     * failed one, which exposes the latest successfully updated TSE data.
     */
    public OpenTransaction update(
        AuthenticationData authentication,
        ClientReference newClientReference,
        ProcessData updateProcessData,
        TseService.Source serviceSource
    ) {
        // Same recovery structure as finish, but the result stays open, so a failed update still
        // exposes the data of the last successful step and can be updated again.
        return Try
            .ofFailable(serviceSource::tseService)
            .flatMap(service -> Try.ofFailable(
                    () -> ensureStarted(authentication, newClientReference, updateProcessData, service))
                .map(started -> Try.ofFailable(
                        () -> started.update(authentication, newClientReference, updateProcessData, service))
                    .orElseRecover(started::failWith)))
            .orElseRecover(this::failWith);
    }

    FinishedTransaction toFinished() {
        return new FinishedTransaction(this);
    }

    // Starts a new transaction at the TSE if it does not know this one (anymore).
    private OpenTransaction ensureStarted(
        AuthenticationData authentication,
        ClientReference newClientReference,
        ProcessData newProcessData,
        TseService service
    ) throws TseServiceException {
        // Asks the TSE whether it still knows this transaction by TSE reference and transaction
        // reference; if not, a new transaction is started with the new client reference and empty
        // process data, and the following update or finish then sends the real process data.
        return service.hasTransaction(tse.tseReference(), transactionData.transactionReference())
            ? this
            : start(authentication, newClientReference, service);
    }

    private OpenTransaction failWith(Exception exception) {
        // The exception's TSE data is only used when it names a real TSE; a ZERO reference means
        // none was known, so the current TSE data is kept.
        TseServiceException serviceException = toServiceException(exception, tse);
        TseData tseToUse =
            serviceException.tse().tseReference().equals(TseReference.ZERO) ? tse : serviceException.tse();

        // Client, process, start and transaction data stay as before the failed call, so the
        // failed result reflects the last successful state.
        return new OpenTransaction(clientReference, serviceException.failure(), processData, startTime, transactionData,
            tseToUse);
    }

    private OpenTransaction finish(
        AuthenticationData authentication,
        ClientReference newClientReference,
        ProcessData newProcessData,
        TseService service
    ) throws TseServiceException {
        // Finishing reuses this transaction's reference; the successful response supplies fresh
        // transaction and TSE data.
        return successWith(newClientReference, newProcessData,
            service.finishTransaction(authentication, newClientReference, newProcessData,
                transactionData.transactionReference()));
    }

    private OpenTransaction successWith(
        ClientReference newClientReference,
        ProcessData newProcessData,
        TseServiceSuccess<@NonNull TransactionData> success
    ) {
        // Clears any earlier failure and keeps the original start time, replacing only client,
        // process, transaction and TSE data.
        return new OpenTransaction(newClientReference, null, newProcessData, startTime, success.result(),
            success.tse());
    }

    private static TseServiceException toServiceException(Exception exception, TseData tse) {
        // Other exceptions are wrapped with the given TSE data and CALL_SUPPORT. A null message
        // becomes an empty string so FailureData.of always gets text.
        return exception instanceof TseServiceException se
            ? se
            : new TseServiceException(exception, tse,
                FailureData.of(Objects.requireNonNullElse(exception.getMessage(), ""),
                    ErrorRecoverTreatmentInstructions.CALL_SUPPORT));
    }

    private OpenTransaction update(
        AuthenticationData authentication,
        ClientReference newClientReference,
        ProcessData newProcessData,
        TseService service
    ) throws TseServiceException {
        // When neither client reference nor process data changed, no TSE call is made and this
        // instance is returned. Example: right after a restart the client reference already
        // matches but the process data is EMPTY, so a non-empty update still reaches the TSE.
        return clientReference.equals(newClientReference) && processData.equals(newProcessData)
            ? this
            : successWith(newClientReference, newProcessData, service.updateTransaction(
                authentication, newClientReference, newProcessData, transactionData.transactionReference()));
    }

    public static OpenTransaction receiveFrom(Source source) {
        // Failure may be absent; each other received value must be non-null or a
        // NullPointerException is thrown.
        return new OpenTransaction(
            Objects.requireNonNull(source.receiveClientReference()),
            source.receiveFailure().orElse(null),
            Objects.requireNonNull(source.receiveProcessData()),
            Objects.requireNonNull(source.receiveStartTime()),
            Objects.requireNonNull(source.receiveTransactionData()),
            Objects.requireNonNull(source.receiveTse())
        );
    }

    static OpenTransaction start(
        AuthenticationData authentication,
        ClientReference clientReference,
        TseService.Source serviceSource
    ) {
        // On failure the result carries the exception's failure and TSE data, with empty process
        // data, the current local time and TransactionData.IDENTITY. Other exceptions are wrapped
        // with TseData.IDENTITY and CALL_SUPPORT.
        return Try
            .ofFailable(serviceSource::tseService)
            .map(service -> start(authentication, clientReference, service))
            .mapFailure(e -> toServiceException(e, TseData.IDENTITY))
            .orElseRecover(e -> new OpenTransaction(
                clientReference,
                ((TseServiceException) e).failure(),
                ProcessData.EMPTY,
                TransactionStartTime.now(),
                TransactionData.IDENTITY,
                ((TseServiceException) e).tse()));
    }

    private static OpenTransaction start(
        AuthenticationData authentication,
        ClientReference clientReference,
        TseService service
    ) throws TseServiceException {
        // The transaction always starts with empty process data, and its start time is derived
        // from the TSE's log time in the response rather than the local clock.
        TseServiceSuccess<TransactionData> success =
            service.startTransaction(authentication, clientReference, ProcessData.EMPTY);
        TransactionData transactionData = success.result();
        return new OpenTransaction(clientReference, null, ProcessData.EMPTY, transactionData.logTime().toStartTime(),
            transactionData, success.tse());
    }
}
