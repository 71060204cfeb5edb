/*
 * Defines the core operations on a TSE: setup and decommissioning, starting, updating and
 * finishing transactions, state queries and self test, PIN and PUK changes, and log export.
 * Successful calls return a TseServiceSuccess and failures throw TseServiceException, and both
 * carry TseData. Exports stream Chunk objects into an ExportSink whose onNext returns the sink
 * that takes the next chunk, so a sink may replace itself along the way, and both export methods
 * hand a sink back. Maintenance operations are reached through maintenance(), and close() ends use
 * of the service.
 */
package net.selsania.korona.pos.fiskus.de.tse.service;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalLong;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Provides the core services of a technical security device (TSE).
 * <p>
 * The more operational capabilities of a TSE are exposed by the
 * interface {@link TseMaintenanceService}.
 */
public interface TseService extends AutoCloseable {

    @FunctionalInterface
    public interface Source {

        TseService tseService() throws TseServiceException;
    }

    /**
     * A block of exported data with an optional size limit, held as an unsigned 64-bit value in a
     * signed long; null means the limit is unknown.
     */
    public record Chunk(ByteBuffer data, @Nullable Long maxBytesUInt64) {

        public Chunk {

            // Storing a read-only view keeps sinks from writing into the producer's buffer; the
            // view shares its content but has its own position.
            data = data.asReadOnlyBuffer();
        }

        public Optional<@NonNull BigInteger> maxBytes() {

            return Optional.ofNullable(maxBytesUInt64).map(Chunk::toUnsignedBigInteger);
        }

        /**
         * Reads the remaining bytes through the stored buffer, which advances its position, so a
         * second call on the same chunk returns an empty array.
         */
        public byte[] toByteArray() {

            final var buf = new byte[data.remaining()];
            data.get(buf);
            return buf;
        }

        /**
         * A duplicate has its own position and limit, so reading it leaves the chunk's buffer, and
         * later toByteArray calls, unaffected.
         */
        public ByteBuffer toByteBuffer() {

            return data.duplicate();
        }

        /**
         * The long is boxed, so a chunk built here always reports a known limit.
         */
        public static Chunk of(final ByteBuffer data, final long maxBytesUInt64) {

            return new Chunk(data, maxBytesUInt64);
        }

        public static Chunk ofUnknownMaxBytes(final ByteBuffer data) {

            return new Chunk(data, null);
        }

        /**
         * Reads the long as unsigned. Non-negative values pass through, and negative ones are
         * rebuilt from two unsigned 32-bit halves. For -1, the high half 4294967295 shifted left
         * by 32 gives 18446744069414584320; adding the low half 4294967295 yields
         * 18446744073709551615, which is 2^64 - 1.
         */
        private static BigInteger toUnsignedBigInteger(final long value) {

            if (value >= 0) return BigInteger.valueOf(value);

            var highB = BigInteger.valueOf(Integer.toUnsignedLong((int) (value >>> 32)));
            highB = highB.shiftLeft(32);
            final var lowB = BigInteger.valueOf(Integer.toUnsignedLong((int) value));
            return highB.add(lowB);
        }
    }

    /**
     * E lets each sink declare its own checked exception, which the export methods rethrow
     * alongside TseServiceException.
     */
    @FunctionalInterface
    public interface ExportSink<E extends Exception> {

        /**
         * Throwing an {@link Exception} aborts the export. Returning an
         * {@link ExportSink}, the same instance or a new one, signals success.
         */
        ExportSink<E> onNext(Chunk chunk) throws E;
    }

    public static interface IncrementalExportFeature {

        /**
         * Use this method to export transaction logs up to a limited maximum amount
         * or without restrictions.
         *
         * @see TseService#exportAll(ExportSink)
         */
        <E extends Exception> IncrementalExportSuccess<E> exportIncremental(
            ClientReference clientRef,
            IncrementalExportStateData incrementalState,
            MaxExportByteCount maxByteCount,
            ExportSink<E> sink)
                throws TseServiceException, E;

        /**
         * An empty OptionalLong means no byte limit, which is what UNLIMITED returns; of wraps a
         * fixed limit.
         */
        @FunctionalInterface
        public static interface MaxExportByteCount {

            OptionalLong toOptionalLong();

            static MaxExportByteCount of(final long maxByteCount) {

                return () -> OptionalLong.of(maxByteCount);
            }

            static final MaxExportByteCount UNLIMITED = OptionalLong::empty;
        }

        /**
         * Carries the sink to use next, the state to pass into the following exportIncremental
         * call, the first and last signature counters, and the allDataExported flag.
         */
        public static record IncrementalExportSuccess<E extends Exception>(
            ExportSink<E> sink,
            IncrementalExportStateData incrementalState,
            long firstSignatureCounter,
            long lastSignatureCounter,
            boolean allDataExported) {

            public IncrementalExportSuccess {

                Objects.requireNonNull(sink);
                Objects.requireNonNull(incrementalState);
            }
        }

        public static record IncrementalExportStateData(ByteData value) {

            public static final IncrementalExportStateData EMPTY = new IncrementalExportStateData(ByteData.EMPTY);

            public IncrementalExportStateData {

                Objects.requireNonNull(value);
            }

            public static IncrementalExportStateData of(ByteData value) {

                return new IncrementalExportStateData(value);
            }

            /**
             * Renders the state bytes as Base64 text instead of raw content.
             */
            @Override
            public String toString() {

                return Base64Data.fromByteData(value).toString();
            }
        }
    }

    /**
     * Adds close with the sink's own exception type, so the sink works in try-with-resources and
     * closing fails the same way writing does.
     */
    public interface ResourceExportSink<E extends Exception> extends ExportSink<E>, AutoCloseable {

        @Override
        void close() throws E;

        /**
         * The output stream opens at once, so open errors surface here; with no options,
         * Files.newOutputStream creates or truncates the file.
         */
        static ResourceExportSink<IOException> toFile(final Path file, final OpenOption... options) throws IOException {

            final var out = Files.newOutputStream(file, options);
            return ResourceExportSink.toOutputStream(out);
        }

        static ResourceExportSink<IOException> toOutputStream(final OutputStream out) {

            Objects.requireNonNull(out);
            // Each chunk is written in full and the same sink is returned, so one stream collects
            // the whole export; close closes the wrapped stream.
            return new ResourceExportSink<>() {

                @Override
                public void close() throws IOException {

                    out.close();
                }

                @Override
                public ResourceExportSink<IOException> onNext(final TseService.Chunk chunk) throws IOException {

                    out.write(chunk.toByteArray());
                    return this;
                }
            };
        }
    }

    /**
     * Narrows AutoCloseable.close so that it throws only TseServiceException.
     */
    @Override
    void close() throws TseServiceException;

    List<@NonNull TransactionReference> listOpenTransactionReferences(ClientReference clientRef) throws TseServiceException;

    /**
     * An empty Optional means this service provides no TseMaintenanceService.
     */
    Optional<@NonNull TseMaintenanceService> maintenance();

    List<@NonNull ClientReference> listRegisteredClients(AuthenticationData authData) throws TseServiceException;

    boolean hasTransaction(TseReference tseRef, TransactionReference transRef);

    boolean hasSerialNumber(TseSerialNumber serialNumber);

    TseServiceSuccess<@NonNull SetupResultData> setup(final AuthenticationData authData, final ClientReference clientRef)
            throws TseServiceException;

    boolean hasTimeAdmin();

    TseServiceSuccess<@NonNull SetupResultData> querySetupState(final ClientReference clientRef)
        throws TseServiceException;

    TseServiceSuccess<@NonNull StateData> decommission(final AuthenticationData authData, final ClientReference clientRef)
            throws TseServiceException;

    /**
     * Blocks until all data is exported or aborts in case of failure.
     *
     * @see IncrementalExportFeature#exportIncremental(ClientReference, IncrementalExportFeature.IncrementalExportStateData, IncrementalExportFeature.MaxExportByteCount, ExportSink)
     */
    <E extends Exception> ExportSink<E> exportAll(final ExportSink<E> dataSink)
            throws TseServiceException, E;

    void factoryReset() throws TseServiceException;

    boolean canChangeAdminPuk();

    TseServiceSuccess<@NonNull AuthenticationData> changeAdminPuk(AuthenticationData authData, AuthenticationData.Pin pin)
            throws TseServiceException;

    TseServiceSuccess<@NonNull AuthenticationData> changeOrUnblockAdminPin(AuthenticationData authData, AuthenticationData.Pin pin, boolean unblock)
            throws TseServiceException;

    TseServiceSuccess<@NonNull AuthenticationData> changeOrUnblockTimeAdminPin(AuthenticationData authData, AuthenticationData.Pin pin, boolean unblock)
            throws TseServiceException;

    TseServiceSuccess<@NonNull StateData> queryState() throws TseServiceException;

    TseServiceSuccess<@NonNull StateData> runSelfTest(final ClientReference clientRef) throws TseServiceException;

    TseServiceSuccess<@NonNull TransactionData> startTransaction(
            AuthenticationData authData,
            final ClientReference clientRef,
            final ProcessData transactionStart)
                throws TseServiceException;

    TseServiceSuccess<@NonNull TransactionData> updateTransaction(
            final AuthenticationData authData,
            final ClientReference clientRef,
            final ProcessData transactionUpdate,
            final TransactionReference transRef)
                throws TseServiceException;

    TseServiceSuccess<@NonNull TransactionData> finishTransaction(
            final AuthenticationData authData,
            final ClientReference clientRef,
            final ProcessData transactionFinish,
            final TransactionReference transRef)
                throws TseServiceException;
}
