/*
 * Simulates a TSE in memory, holding authentication data, registered clients, open transactions
 * and two counters. setup sets the state to INITIALIZED, registers the client and stores the given
 * authentication as the value every later checkAuthentication must equal. startTransaction adds a
 * transaction with a new transaction number and signature counter. updateTransaction and
 * finishTransaction each draw another signature counter, and finish also removes the transaction.
 * factoryReset restores the starting values, and decommission makes setup fail until then. Many
 * operations fail on demand when the system property "demoThrows.DemoTseService.<method>" is true.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.demo;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.logging.Logger;

import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.PublicKey;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.SignatureAlgorithm;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionLogTime;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionNumber;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionSignature;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TransactionSignatureCounter;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.TseSerialNumber;
import net.selsania.korona.pos.fiskus.de.tse.service.AuthenticationData;
import net.selsania.korona.pos.fiskus.de.tse.service.CertificateData;
import net.selsania.korona.pos.fiskus.de.tse.service.ClientReference;
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions;
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData;
import net.selsania.korona.pos.fiskus.de.tse.service.InformationEntry;
import net.selsania.korona.pos.fiskus.de.tse.service.SetupResultData;
import net.selsania.korona.pos.fiskus.de.tse.service.StateData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseMaintenanceService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceSuccess;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState;

import org.jspecify.annotations.NonNull;

public final class DemoTseService implements TseService, TseMaintenanceService {

    private static final Logger LOG = Logger.getLogger(DemoTseService.class.getCanonicalName());

    /**
     * A concurrent set, because runSelfTest and collectStateData read it without holding the
     * instance lock.
     */
    private final Set<@NonNull ClientReference> clients =
            Collections.newSetFromMap(new ConcurrentHashMap<>());
    private final Function<@NonNull String, @NonNull TseServiceException> demoExceptionType;
    /**
     * Holds IDENTITY at construction and after factoryReset. setup replaces it wholesale, and the
     * change methods replace one field of it. checkAuthentication compares callers against it with
     * equals.
     */
    private final AtomicReference<@NonNull AuthenticationData> requiredAuthentication;
    /**
     * Shared by start, update and finish, each of which increments it once. For example, on a
     * fresh TSE a transaction that is started, updated once and finished gets 1, 2 and then 3.
     * Only factoryReset sets it back to 0.
     */
    private final AtomicLong signatureCounter = new AtomicLong();
    /**
     * Transaction numbers start at 1 and only factoryReset restarts them.
     */
    private final AtomicLong transactionCounter = new AtomicLong();
    /**
     * Holds only open transactions, because finishTransaction removes entries. The copy-on-write
     * list lets collectStateData read its size without the lock.
     */
    private final List<@NonNull TransactionData> transactions = new CopyOnWriteArrayList<>();
    private final TseData tseData;
    private final AtomicReference<@NonNull WorkingState> workingState;

    DemoTseService(final TseReference tseReference,
                   final WorkingState workingState) {
        // Fixed for the life of the instance. Every success and every exception of this service
        // carries it.
        this.tseData = TseData.of(
                tseReference,
                PublicKey.EMPTY,
                SignatureAlgorithm.NONE,
                LogTimeFormat.Defined.UNIX_TIME,
                ProcessDataEncoding.Defined.UTF_8,
                "DEMO");
        this.workingState = new AtomicReference<>(workingState);
        this.requiredAuthentication = new AtomicReference<>(AuthenticationData.IDENTITY);
        // Built per instance because it captures this.tseData, so demo failures name the TSE that
        // threw them.
        this.demoExceptionType =
                message -> new TseServiceException(this.tseData,
                        FailureData.of(message, ErrorRecoverTreatmentInstructions.CALL_SUPPORT));
    }

    @Override
    public boolean canChangeAdminPuk() {
        return true;
    }

    @Override
    public TseServiceSuccess<@NonNull AuthenticationData> changeAdminPuk(AuthenticationData currentAuthentication,
                                                                         AuthenticationData.Pin newAdminPuk) throws TseServiceException {
        // The lock makes the authentication check and the update one atomic step relative to the
        // other synchronized mutators.
        synchronized (this) {
            checkAuthentication(currentAuthentication);
            // The check has already passed, so currentAuthentication equals the stored data, and
            // this compares the new PUK with the one now stored.
            if (currentAuthentication.adminPuk().equals(newAdminPuk)) {
                throw new TseServiceException(this.tseData,
                        FailureData.of("PUK has must be different",
                                ErrorRecoverTreatmentInstructions.RUN_SETUP));
            }
            // updateAndGet returns the changed authentication data. The caller must use it from
            // now on, because checkAuthentication demands exact equality.
            return TseServiceSuccess.of(this.tseData, requiredAuthentication.updateAndGet(old -> old.withAdminPuk(newAdminPuk)));
        }
    }

    @Override
    public TseServiceSuccess<@NonNull AuthenticationData> changeOrUnblockAdminPin(AuthenticationData currentAuthentication,
                                                                                  AuthenticationData.Pin newAdminPin,
                                                                                  boolean unblock)
            throws TseServiceException {
        synchronized (this) {
            checkAuthentication(currentAuthentication);
            // The same rule as for the PUK applies: the new admin PIN must differ from the one now
            // stored.
            if (currentAuthentication.adminPin().equals(newAdminPin)) {
                throw new TseServiceException(this.tseData,
                        FailureData.of("PIN has must be different",
                                ErrorRecoverTreatmentInstructions.RUN_SETUP));
            }
            return TseServiceSuccess.of(this.tseData, requiredAuthentication.updateAndGet(old -> old.withAdminPin(newAdminPin)));
        }
    }

    @Override
    public TseServiceSuccess<@NonNull AuthenticationData> changeOrUnblockTimeAdminPin(AuthenticationData currentAuthentication,
                                                                                      AuthenticationData.Pin newTimeAdminPin,
                                                                                      boolean unblock)
            throws TseServiceException {
        synchronized (this) {
            LOG.fine("changeOrUnblockTimeAdminPin");
            checkAuthentication(currentAuthentication);
            // The same rule applies to the time admin PIN.
            if (currentAuthentication.timeAdminPin().equals(newTimeAdminPin)) {
                throw new TseServiceException(this.tseData,
                        FailureData.of("PIN has must be different",
                                ErrorRecoverTreatmentInstructions.RUN_SETUP));
            }
            return TseServiceSuccess.of(this.tseData, requiredAuthentication.updateAndGet(old -> old.withTimeAdminPin(newTimeAdminPin)));
        }
    }

    @Override
    public void close() throws TseServiceException {
        // close releases nothing. It can only fail through the demo property.
        throwIf("demoThrows.DemoTseService.close", demoExceptionType);
    }

    @Override
    public TseServiceSuccess<@NonNull StateData> decommission(AuthenticationData authentication,
                                                              ClientReference clientReference)
            throws TseServiceException {
        // This method keeps clients and open transactions; afterwards setup is
        // refused until factoryReset.
        synchronized (this) {
            checkAuthentication(authentication);
            // Set before collectStateData runs, so the returned StateData already reports
            // DECOMMISSIONED.
            this.workingState.set(WorkingState.DECOMMISSIONED);
            return TseServiceSuccess.of(tseData, collectStateData());
        }
    }

    @Override
    public <E extends Exception> ExportSink<E> exportAll(ExportSink<E> sink)
            throws TseServiceException, E {
        throwIf("demoThrows.DemoTseService.exportAll", demoExceptionType);
        // A single chunk holding the four UTF-8 bytes of "DEMO", which matches the stored bytes
        // level of 4 that collectStateData reports.
        ByteBuffer buf = ByteBuffer.wrap("DEMO".getBytes(StandardCharsets.UTF_8));
        ExportSink<E> currentSink = sink;
        // The sink returned by onNext is the one handed back, so a sink that replaces itself on
        // each chunk keeps working.
        currentSink = currentSink.onNext(Chunk.ofUnknownMaxBytes(buf));
        return currentSink;
    }

    @Override
    public String exportLifetimeMonitoringInformationTo(Path file) throws TseServiceException {
        // Nothing is written to the file.
        return "none";
    }

    @Override
    public void factoryReset()
            throws TseServiceException {
        // Checked outside the lock, so an on-demand failure happens before any state is touched.
        throwIf("demoThrows.DemoTseService.factoryReset", demoExceptionType);
        // Everything is reset under the lock, so no synchronized method sees a half-reset TSE.
        // Authentication returns to IDENTITY, the value callers must present before the next
        // setup.
        synchronized (this) {
            this.workingState.set(WorkingState.UNINITIALIZED);
            this.clients.clear();
            this.transactions.clear();
            this.signatureCounter.set(0);
            this.transactionCounter.set(0);
            this.requiredAuthentication.set(AuthenticationData.IDENTITY);
        }
    }

    @Override
    public TseServiceSuccess<@NonNull TransactionData> finishTransaction(AuthenticationData authentication,
                                                                         ClientReference clientReference,
                                                                         ProcessData processData,
                                                                         TransactionReference transactionReference)
            throws TseServiceException {
        synchronized (this) {
            // Checks run in this order: demo failure, authentication, client, transaction. The
            // first failing check decides which exception is thrown.
            throwIf("demoThrows.DemoTseService.finishTransaction", demoExceptionType);
            checkAuthentication(authentication);
            checkClient(clientReference);
            TransactionData transaction = checkTransaction(transactionReference);
            // Only the signature counter mapping is overridden here. It replaces the counter with
            // the next value of the shared counter.
            TransactionData finishedTransaction = transaction.map(new TransactionData.Mapping() {
                @Override
                public TransactionSignatureCounter mapSignatureCounter(TransactionSignatureCounter value) {
                    return TransactionSignatureCounter.of(signatureCounter.incrementAndGet());
                }
            });
            // The original entry is removed, because finishedTransaction is a new object. A later
            // update or finish with the same reference then fails with "Invalid transaction".
            this.transactions.remove(transaction);
            return TseServiceSuccess.of(this.tseData, finishedTransaction);
        }
    }

    @Override
    public boolean hasSerialNumber(TseSerialNumber serialNumber) {
        // The hub uses this to resolve a TseReference to this service.
        return tseData.tseReference().serialNumber().equals(serialNumber);
    }

    @Override
    public boolean hasTimeAdmin() {
        return true;
    }

    @Override
    public boolean hasTransaction(TseReference transactionTseReference, TransactionReference transactionReference) {
        synchronized (this) {
            // Both this TSE's full reference and an open transaction with the given reference must
            // match. A finished transaction is no longer present, so it yields false.
            return tseData.tseReference().equals(transactionTseReference)
                    && this.transactions.stream().anyMatch(transaction -> transaction.transactionReference().equals(transactionReference));
        }
    }

    @Override
    public List<@NonNull TransactionReference> listOpenTransactionReferences(ClientReference clientReference) throws TseServiceException {
        synchronized (this) {
            throwIf("demoThrows.DemoTseService.listOpenTransactionReferences", demoExceptionType);
            // Every open transaction is returned, in start order, because the list keeps insertion
            // order.
            return this.transactions.stream()
                    .map(TransactionData::transactionReference)
                    .toList();
        }
    }

    @Override
    public List<@NonNull ClientReference> listRegisteredClients(AuthenticationData authentication) throws TseServiceException {
        synchronized (this) {
            checkAuthentication(authentication);
            // A snapshot, so the returned list does not change when clients are added later or
            // cleared by factoryReset.
            return List.copyOf(this.clients);
        }
    }

    @Override
    public Optional<@NonNull TseMaintenanceService> maintenance() {
        // The same object serves both as the TSE service and as its maintenance service.
        return Optional.of(this);
    }

    @Override
    public FirmawareUpdateState queryFirmawareUpdateState() throws TseServiceException {
        return FirmawareUpdateState.notAvailable();
    }

    @Override
    public TseServiceSuccess<@NonNull SetupResultData> querySetupState(ClientReference clientReference)
            throws TseServiceException {
        synchronized (this) {
            throwIf("demoThrows.DemoTseService.querySetupState", demoExceptionType);
            return TseServiceSuccess.of(this.tseData, SetupResultData.of(CertificateData.IDENTITY, collectStateData()));
        }
    }

    @Override
    public TseServiceSuccess<@NonNull StateData> queryState() throws TseServiceException {
        synchronized (this) {
            throwIf("demoThrows.DemoTseService.queryState", demoExceptionType);
            return TseServiceSuccess.of(this.tseData, collectStateData());
        }
    }

    @Override
    public TseServiceSuccess<@NonNull StateData> runSelfTest(ClientReference clientReference) throws TseServiceException {
        LOG.fine("runSelfTest");
        throwIf("demoThrows.DemoTseService.runSelfTest", demoExceptionType);
        // Requires the client to have been registered by an earlier setup. Authentication is not
        // checked here.
        if (!clients.contains(clientReference)) {
            throw new TseServiceException(this.tseData,
                    FailureData.of("Client not registered", ErrorRecoverTreatmentInstructions.RUN_SETUP));
        }
        return TseServiceSuccess.of(this.tseData, collectStateData());
    }

    @Override
    public TseServiceSuccess<@NonNull SetupResultData> setup(AuthenticationData authentication,
                                                             ClientReference clientReference)
            throws TseServiceException {
        synchronized (this) {
            LOG.fine("setup");
            throwIf("demoThrows.DemoTseService.setup", demoExceptionType);
            // Only DECOMMISSIONED blocks setup. Calling setup again on an INITIALIZED TSE adds
            // another client and replaces the required authentication. workingState() takes the
            // same monitor again, which Java allows because intrinsic locks are reentrant.
            if (workingState() == WorkingState.DECOMMISSIONED) {
                throw new TseServiceException(this.tseData,
                        FailureData.of("Working state is DECOMMISSIONED", ErrorRecoverTreatmentInstructions.REPLACE_TSE));
            }
            this.workingState.set(WorkingState.INITIALIZED);
            this.clients.add(clientReference);
            // From here on, every checkAuthentication call requires exactly this value.
            this.requiredAuthentication.set(authentication);
            return TseServiceSuccess.of(this.tseData, SetupResultData.of(CertificateData.IDENTITY, collectStateData()));
        }
    }

    @Override
    public TseServiceSuccess<@NonNull TransactionData> startTransaction(AuthenticationData authentication,
                                                                        ClientReference clientReference,
                                                                        ProcessData processData)
            throws TseServiceException {
        synchronized (this) {
            throwIf("demoThrows.DemoTseService.startTransaction", demoExceptionType);
            checkAuthentication(authentication);
            checkClient(clientReference);
            // Both counters are incremented once. For example, the first start after setup on a
            // fresh TSE yields transaction number 1 and signature counter 1. The log time is the
            // current clock, and the signature is empty.
            TransactionData transaction = TransactionData.of(
                    TransactionReference.of(TransactionNumber.of(transactionCounter.incrementAndGet())),
                    TransactionLogTime.of(DateTimeData.fromInstant(Instant.now())),
                    TransactionSignatureCounter.of(signatureCounter.incrementAndGet()),
                    TransactionSignature.EMPTY
            );
            // Only after this add can updateTransaction and finishTransaction find the transaction
            // through checkTransaction.
            this.transactions.add(transaction);
            return TseServiceSuccess.of(this.tseData, transaction);
        }
    }

    @Override
    public <E extends Exception> FirmawareUpdateState updateFirmware(AuthenticationData authentication,
                                                                     ClientReference clientReference,
                                                                     FirmwareDataSource<? extends E> firmwareDataSource)
            throws TseServiceException, E {
        synchronized (this) {
            checkAuthentication(authentication);
            // The whole firmware source is read only to log its size. An exception of type E from
            // the source propagates out of this method.
            LOG.fine("firmware update of " + firmwareDataSource.readAllBytes().length + " bytes");
            return FirmawareUpdateState.notAvailable();
        }
    }

    @Override
    public TseServiceSuccess<@NonNull TransactionData> updateTransaction(AuthenticationData authentication,
                                                                         ClientReference clientReference,
                                                                         ProcessData processData,
                                                                         TransactionReference transactionReference)
            throws TseServiceException {
        synchronized (this) {
            throwIf("demoThrows.DemoTseService.updateTransaction", demoExceptionType);
            checkAuthentication(authentication);
            checkClient(clientReference);
            TransactionData transaction = checkTransaction(transactionReference);
            // Unlike finishTransaction, this method does not touch the list. The open-transaction
            // entry stays the object created by startTransaction, and the caller receives a new
            // object.
            TransactionData updatedTransaction = transaction.map(new TransactionData.Mapping() {
                @Override
                public TransactionSignatureCounter mapSignatureCounter(TransactionSignatureCounter value) {
                    return TransactionSignatureCounter.of(signatureCounter.incrementAndGet());
                }
            });
            return TseServiceSuccess.of(this.tseData, updatedTransaction);
        }
    }

    /**
     * Used by the hub when listing. It reads the working state through the lock.
     */
    TseHubService.TseInfo toTseInfo() {
        return new TseHubService.TseInfo(this.tseData, workingState());
    }

    WorkingState workingState() {
        // Reading under the monitor means the result reflects the state after any synchronized
        // method that is already running has finished.
        synchronized (this) {
            return this.workingState.get();
        }
    }

    private void checkAuthentication(AuthenticationData authentication)
            throws TseServiceException {
        LOG.fine("checkAuthentication");
        // Any difference in any field of the authentication data fails this check, and the caller
        // is told to run setup.
        if (!this.requiredAuthentication.get().equals(authentication)) {
            throw new TseServiceException(this.tseData,
                    FailureData.of("Authentication failed", ErrorRecoverTreatmentInstructions.RUN_SETUP));
        }
    }

    private void checkClient(ClientReference clientReference) throws TseServiceException {
        if (!this.clients.contains(clientReference)) {
            throw new TseServiceException(this.tseData,
                    FailureData.of("Client not registered", ErrorRecoverTreatmentInstructions.RUN_SETUP));
        }
    }

    private TransactionData checkTransaction(TransactionReference transactionReference)
            throws TseServiceException {
        // Finds the first open transaction with the reference. A reference that was already
        // finished or was cleared by factoryReset throws with the NONE instruction.
        return this.transactions.stream()
                .filter(transaction -> transaction.transactionReference().equals(transactionReference))
                .findFirst()
                .orElseThrow(() -> new TseServiceException(this.tseData,
                        FailureData.of("Invalid transaction", ErrorRecoverTreatmentInstructions.NONE)));
    }

    /**
     * Values are read when this is called. Most callers hold the lock, but runSelfTest does
     * not.
     */
    private StateData collectStateData() {
        // Each Level pairs a current value with a maximum, and the maxima here are the largest
        // value of the counter's type.
        return StateData.receiveFrom(new StateData.Source() {
            @Override
            public String receiveApiVersion() {
                return "1";
            }

            @Override
            public StateData.Level receiveCreatedSignaturesLevel() {
                return StateData.Level.of(signatureCounter.get(), Long.MAX_VALUE);
            }

            @Override
            public @NonNull String receiveHardwareVersion() {
                return "1";
            }

            @Override
            public List<@NonNull InformationEntry> receiveMiscellaneousInformation() {
                return List.of();
            }

            @Override
            public StateData.Level receiveRegisteredClientsLevel() {
                return StateData.Level.of(clients.size(), Integer.MAX_VALUE);
            }

            @Override
            public String receiveSoftwareVersion() {
                return "1";
            }

            @Override
            public StateData.Level receiveStoredBytesLevel() {
                // Fixed at 4, the byte length of the payload that exportAll sends.
                return StateData.Level.of("DEMO".length(), Long.MAX_VALUE);
            }

            @Override
            public String receiveSupportedTransactionUpdateVariants() {
                return "";
            }

            @Override
            public StateData.Level receiveUnfinishedTransactionsLevel() {
                return StateData.Level.of(transactions.size(), Integer.MAX_VALUE);
            }

            @Override
            public WorkingState receiveWorkingState() {
                // Goes through workingState(), which takes the lock. This is reentrant for callers
                // that already hold it.
                return workingState();
            }
        });
    }

    // Throws the demo failure when the system property of the given name is set to true.
    static <E extends Exception> void throwIf(final String propertyName,
                                              Function<@NonNull String, @NonNull E> exceptionType)
            throws E {
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case. For example, setting demoThrows.DemoTseService.close=true makes close
        // throw with the message "Deactivate demoThrows.DemoTseService.close=true".
        if (Boolean.getBoolean(propertyName)) {
            throw exceptionType.apply("Deactivate " + propertyName + "=true");
        }
    }

}
