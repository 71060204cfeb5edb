/*
 * Marks a transaction as finished by wrapping another Transaction and forwarding every data
 * accessor and flushTo to it, so the wrapper adds only a type distinction. OpenTransaction.finish
 * produces instances of it, receiveFrom rebuilds one from a Source by way of OpenTransaction, and
 * toQrCodeData turns the wrapped client, process, transaction and TSE data into QR code data. A
 * finished transaction can still report a failure, because the wrapped transaction's failure is
 * passed straight through.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.workflow;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.QrCodeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionStartTime;
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference;
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;

import org.jspecify.annotations.NonNull;

public record FinishedTransaction(Transaction base) implements Transaction {
    public FinishedTransaction {
        Objects.requireNonNull(base);
    }

    @Override
    public ClientReference clientReference() {
        return base.clientReference();
    }

    @Override
    public Optional<@NonNull FailureData> failure() {
        return base.failure();
    }

    public <T extends Transaction> T flatMap(Function<@NonNull FinishedTransaction, T> mapping) {
        return mapping.apply(this);
    }

    @Override
    public <T extends Sink<T>> T flushTo(T sink) {
        return base.flushTo(sink);
    }

    @Override
    public FinishedTransaction map(Mapping mapping) {
        // Maps the wrapped transaction and wraps the result again, so mapping never turns a
        // finished transaction back into an open one.
        return new FinishedTransaction(base.map(mapping));
    }

    @Override
    public <T> T mapByType(TypeMapping<T> mapping) {
        return mapping.mapFinishedTransaction(this);
    }

    @Override
    public ProcessData processData() {
        return base.processData();
    }

    @Override
    public TransactionStartTime startTime() {
        return base.startTime();
    }

    public QrCodeData toQrCodeData() {
        // The transaction number is taken from the transaction reference inside the TSE's
        // transaction data, while the start time is this transaction's own, which may come from
        // the TSE log time or the local clock.
        return QrCodeData.ofV0(
            clientReference().id(),
            processData(),
            transactionData().transactionReference().number(),
            transactionData().signatureCounter(),
            startTime(),
            transactionData().logTime(),
            tse().signatureAlgorithm(),
            tse().logTimeFormat(),
            transactionData().signature(),
            tse().publicKey()
        );
    }

    @Override
    public String toString() {
        // Yields text such as "{type: FINISHED, clientId: …, processData: …}", with a failure
        // entry only when one is present, following the base's flush order.
        return flushTo(StringSink.ofType("FINISHED")).toString();
    }

    @Override
    public TransactionData transactionData() {
        return base.transactionData();
    }

    @Override
    public TseData tse() {
        return base.tse();
    }

    public static FinishedTransaction receiveFrom(Source source) {
        return new FinishedTransaction(OpenTransaction.receiveFrom(source));
    }
}
