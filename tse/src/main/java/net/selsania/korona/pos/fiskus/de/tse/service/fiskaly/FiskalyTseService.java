/*
 * Adapts the generic TseService operations to a remote signing service reached through
 * FiskalySignService, turning each operation into one or more calls keyed by the id of the current
 * TSE. Responses arrive as Data objects; the nested TseSource, TransactionDataSource and
 * ClientSource records read their nullable fields into domain types, with defaults for absent
 * fields. The mutable tseData field is shared by every method: it supplies the TSS id, is attached
 * to each success and failure, and is replaced after setup and decommission change the remote
 * state. Paged lists go through queryStream, and sign-service failures become TseServiceException
 * through error.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.fiskaly;

import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.Base64Data;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.ClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.DateTimeData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.StringClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.UuidClientId;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.CertificateExpirationDate;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogMessageCertificate;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.LogTimeFormat;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessData;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessDataEncoding;
import net.selsania.korona.pos.fiskus.de.dsfinvk.tse.ProcessType;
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
import net.selsania.korona.pos.fiskus.de.tse.service.ClientUid;
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions;
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData;
import net.selsania.korona.pos.fiskus.de.tse.service.InformationEntry;
import net.selsania.korona.pos.fiskus.de.tse.service.SetupResultData;
import net.selsania.korona.pos.fiskus.de.tse.service.StateData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionRevision;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionUid;
import net.selsania.util.Try;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseMaintenanceService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceSuccess;
import net.selsania.korona.pos.fiskus.de.tse.service.TseUid;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState;
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api.Data;
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api.FiskalySignService;
import net.selsania.korona.pos.fiskus.de.tse.service.fiskaly.api.FiskalySignServiceException;

import org.jspecify.annotations.NonNull;

/**
 * Each instance serves the single TSE named by the tseData it is built with; operations not
 * offered here either throw a TseServiceException with recovery instructions NONE, answer false,
 * or return an empty Optional.
 */
public final class FiskalyTseService implements TseService {

    private final FiskalySignService fiskalySignService;
    /**
     * Not final because setup and decommission replace it with the data the service returns;
     * tssId, hasSerialNumber and every result read whatever value it holds at that moment.
     */
    private TseData tseData;

    /**
     * Package-private, so instances are created from inside this package; either argument being
     * null fails construction with NullPointerException.
     */
    FiskalyTseService(FiskalySignService fiskalySignService, TseData tseData) {
        this.fiskalySignService = Objects.requireNonNull(fiskalySignService);
        this.tseData = Objects.requireNonNull(tseData);
    }

    @Override
    public boolean canChangeAdminPuk() {
        // Matches changeAdminPuk, which rejects every call.
        return false;
    }

    @Override
    public TseServiceSuccess<AuthenticationData> changeAdminPuk(AuthenticationData currentAuthentication, AuthenticationData.Pin newAdminPuk) throws TseServiceException {
        throw new TseServiceException(tseData, FailureData.of("Die PUK einer fiskaly TSE kann nicht geändert werden.", ErrorRecoverTreatmentInstructions.NONE));
    }

    @Override
    public TseServiceSuccess<AuthenticationData> changeOrUnblockAdminPin(AuthenticationData currentAuthentication, AuthenticationData.Pin newAdminPin, boolean unblock) throws TseServiceException {
        // The returned authentication is built before the call but only handed out once the
        // service accepts the change; the current PUK, not the old PIN, is sent to authorize the
        // new admin PIN.
        var resultAuthentication = currentAuthentication.withAdminPin(newAdminPin);
        return fiskalySignService.tssAdminChangeAdminPin(tssId(), currentAuthentication.adminPuk().toString(), resultAuthentication.adminPin().toString())
                .map(tss -> TseServiceSuccess.of(tseData, resultAuthentication))
                .orElseThrow(this::error);
    }

    @Override
    public TseServiceSuccess<AuthenticationData> changeOrUnblockTimeAdminPin(AuthenticationData currentAuthentication, AuthenticationData.Pin newTimeAdminPin, boolean unblock) throws TseServiceException {
        throw new TseServiceException(tseData, FailureData.of("Die Time-Admin-PIN einer fiskaly TSE kann nicht geändert werden.", ErrorRecoverTreatmentInstructions.NONE));
    }

    @Override
    public void close() throws TseServiceException {
        fiskalySignService.close();
    }

    @Override
    public TseServiceSuccess<StateData> decommission(AuthenticationData authentication, ClientReference clientReference) throws TseServiceException {
        // Decommissioning is sent as a state update to DISABLED; on failure error wraps the cause
        // and tseData stays as it was.
        var updateData = fiskalySignService.tssUpdate(tssId(), Data.State.DISABLED, null)
                .orElseThrow(this::error);
        // Refreshing tseData before building the result means the success, and any later failure
        // report, carries the disabled state.
        tseData = TseData.receiveFrom(new TseSource(updateData));
        return TseServiceSuccess.of(tseData, StateData.receiveFrom(new TseSource(updateData)));
    }

    @Override
    public <E extends Exception> ExportSink<E> exportAll(ExportSink<E> sink) throws TseServiceException, E {
        return sink;
    }

    @Override
    public void factoryReset() {}

    @Override
    public TseServiceSuccess<TransactionData> finishTransaction(AuthenticationData authentication, ClientReference clientReference,
                                                                ProcessData processData, TransactionReference transactionReference) throws TseServiceException {
        // Finishing sends the revision following the one the caller's reference holds, so the
        // revision sent depends on that reference being current; the process data and its derived
        // process type travel with the FINISHED state.
        return fiskalySignService.tssTxUpdate(tssId(),
                transactionReference.uid().toString(),
                transactionReference.revision().next().value(),
                Data.State.FINISHED,
                clientReference.uid().toString(),
                processData.toString(),
                ProcessType.of(processData).toString()
                )
                .map(data -> TseServiceSuccess.of(tseData, TransactionData.receiveFrom(new TransactionDataSource(data))))
                .orElseThrow(this::error);
    }

    @Override
    public boolean hasSerialNumber(TseSerialNumber serialNumber) {
        // Compared against the current tseData, so the answer can change after setup or
        // decommission replace it.
        return serialNumber.equals(tseData.tseReference().serialNumber());
    }

    @Override
    public boolean hasTimeAdmin() {
        return false;
    }

    @Override
    public boolean hasTransaction(TseReference transactionTseReference, TransactionReference transactionReference) {
        // Only the TSE reference decides the answer; the transaction reference is not consulted.
        return transactionTseReference.equals(tseData.tseReference());
    }

    @Override
    public List<TransactionReference> listOpenTransactionReferences(ClientReference clientReference) throws TseServiceException {
        // Pages through ACTIVE transactions ordered by number ascending, with the offset supplied
        // by queryStream; a failed page becomes a TseServiceException that aborts the whole
        // listing.
        return queryStream(offset -> fiskalySignService.tssTxList(tssId(),
                Data.OrderBy.number, Arrays.asList(Data.State.ACTIVE), Data.Order.asc, null, offset, null
                ).orElseThrow(this::error),
                tx -> TransactionReference.receiveFrom(new TransactionDataSource(tx)))
                .toList();
    }

    @Override
    public List<ClientReference> listRegisteredClients(AuthenticationData authentication) throws TseServiceException {
        // Same paging as for transactions, restricted to clients in state REGISTERED and ordered
        // by serial number.
        return queryStream(offset -> fiskalySignService.tssClientList(tssId(),
                Data.OrderBy.serial_number, null, Arrays.asList(Data.State.REGISTERED), Data.Order.asc, null, offset, null
                ).orElseThrow(this::error),
                client -> ClientReference.receiveFrom(new ClientSource(client)))
                .toList();
    }

    @Override
    public Optional<TseMaintenanceService> maintenance() {
        return Optional.empty();
    }

    @Override
    public TseServiceSuccess<SetupResultData> querySetupState(ClientReference clientReference) throws TseServiceException {
        // Reads the remote TSS and reports its setup state without replacing tseData.
        return fiskalySignService.tssRetrieve(tssId())
                .map(data -> TseServiceSuccess.of(tseData, SetupResultData.receiveFrom(new TseSource(data))))
                .orElseThrow(this::error);
    }

	@Override
	public TseServiceSuccess<StateData> queryState() throws TseServiceException {
		return fiskalySignService.tssRetrieve(tssId())
	            .map(data -> TseServiceSuccess.of(tseData, StateData.receiveFrom(new TseSource(data))))
	            .orElseThrow(this::error);
	}
    
    @Override
    public TseServiceSuccess<StateData> runSelfTest(ClientReference clientReference) throws TseServiceException {
        // No separate test is requested; a successful state query is returned as the self-test
        // result.
        return queryState();
    }

    @Override
    public TseServiceSuccess<SetupResultData> setup(AuthenticationData authentication, ClientReference clientReference) throws TseServiceException {
        // The remote state is read first so that repeated calls pick up at whichever step the TSS
        // has already reached: CREATED runs every step, UNINITIALIZED skips the first, INITIALIZED
        // skips them all.
        var startData = fiskalySignService.tssRetrieve(tssId())
                .orElseThrow(this::error);
        // A missing state is treated as ERROR and lands in the default branch, which throws, as
        // does any state other than CREATED, UNINITIALIZED and INITIALIZED.
        switch (Optional.ofNullable(startData.state).orElse(Data.State.ERROR)) {
            case CREATED: {
                var createData = fiskalySignService.tssUpdate(tssId(), Data.State.UNINITIALIZED, null)
                        .orElseThrow(this::error);
                tseData = TseData.receiveFrom(new TseSource(createData));
            }
            // a freshly created TSE continues with the initialization
            case UNINITIALIZED: {
                // With an empty admin PIN both the PIN change and the admin login are skipped;
                // otherwise the PUK authorizes setting the PIN, and that PIN then logs in as admin
                // before the state change.
                if (!authentication.adminPin().isEmpty()) {
                    fiskalySignService.tssAdminChangeAdminPin(tssId(), authentication.adminPuk().toString(), authentication.adminPin().toString())
                            .orElseThrow(this::error);
                    fiskalySignService.tssAdminAuth(tssId(), authentication.adminPin().toString())
                            .orElseThrow(this::error);
                }
                // Moving to INITIALIZED completes the remote initialization, and tseData is
                // refreshed from that response.
                var initData = fiskalySignService.tssUpdate(tssId(), Data.State.INITIALIZED, null)
                        .orElseThrow(this::error);
                tseData = TseData.receiveFrom(new TseSource(initData));
                break;
            }
            case INITIALIZED:
                break;
            default:
                throw new TseServiceException(tseData, FailureData.of("Die TSE von fiskaly kann nicht initialisiert werden.", ErrorRecoverTreatmentInstructions.NONE));
        }
        // Client registration runs only with a non-empty admin PIN and after a login made here,
        // since a TSS found already INITIALIZED bypassed the login inside the switch.
        if (!authentication.adminPin().isEmpty()) {
            fiskalySignService.tssAdminAuth(tssId(), authentication.adminPin().toString())
                    .orElseThrow(this::error);
            // The client is registered with the reference's uid and id, both as text.
            fiskalySignService.tssClientCreate(tssId(), clientReference.uid().toString(), clientReference.id().toString())
                    // an already existing client (409) is accepted
                    .flatMapFailure(e -> e instanceof FiskalySignServiceException exception && exception.statusCode() == 409 ? Try.of(new Data()) : Try.failure(e))
                    .orElseThrow(this::error);
        }
        // Ends the admin session opened above; this call is reached on every path that did not
        // throw.
        fiskalySignService.tssAdminLogout(tssId());
        // The result is built from startData, the state read before any update, while tseData
        // reflects the updates made since.
        return TseServiceSuccess.of(tseData, SetupResultData.receiveFrom(new TseSource(startData)));
    }

    @Override
    public TseServiceSuccess<TransactionData> startTransaction(AuthenticationData authentication, ClientReference clientReference, ProcessData processData) throws TseServiceException {
        // Start, update and finish all go through tssTxUpdate; starting differs in using a fresh
        // random UUID as the transaction id, revision ONE and state ACTIVE.
        return fiskalySignService.tssTxUpdate(tssId(),
                UUID.randomUUID().toString(),
                TransactionRevision.ONE.value(),
                Data.State.ACTIVE,
                clientReference.uid().toString(),
                processData.toString(),
                ProcessType.of(processData).toString()
                )
                .map(data -> TseServiceSuccess.of(tseData, TransactionData.receiveFrom(new TransactionDataSource(data))))
                .orElseThrow(this::error);
    }

    @Override
    public TseServiceSuccess<TransactionData> updateTransaction(AuthenticationData authentication, ClientReference clientReference, ProcessData processData, TransactionReference transactionReference) throws TseServiceException {
        // Keeps the transaction ACTIVE while sending the revision following the reference's, so an
        // outdated reference leads to an outdated revision being sent.
        return fiskalySignService.tssTxUpdate(tssId(),
                transactionReference.uid().toString(),
                transactionReference.revision().next().value(),
                Data.State.ACTIVE,
                clientReference.uid().toString(),
                processData.toString(),
                ProcessType.of(processData).toString()
                )
                .map(data -> TseServiceSuccess.of(tseData, TransactionData.receiveFrom(new TransactionDataSource(data))))
                .orElseThrow(this::error);
    }
    
    /**
     * Every sign-service failure maps to the same recovery instruction,
     * CHECK_NETWORK_OR_RETRY_LATER; a null exception message becomes an empty string so
     * FailureData always receives text.
     */
    private TseServiceException error(Exception cause) {
        return new TseServiceException(cause, tseData, FailureData.of(Objects.requireNonNullElse(cause.getMessage(), ""), ErrorRecoverTreatmentInstructions.CHECK_NETWORK_OR_RETRY_LATER));
    }
    
    /**
     * Lets a paging lambda throw a checked exception; the lambdas in this class throw
     * TseServiceException from orElseThrow, so queryStream propagates that type.
     */
    @FunctionalInterface
    interface QueryByOffset<E extends Exception> {
        Data queryByOffset(int offset) throws E;
    }
    
    /**
     * The TSS id is the value of the TSE uid as text, read anew from tseData on each call.
     */
    private String tssId() {
        return tseData.tseReference().uid().value().toString();
    }
    
    // Collects all pages of a paged query until the reported total count is reached.
    static <T, E extends Exception> Stream<T> queryStream(QueryByOffset<E> queryByOffset, Function<Data, T> elementMapping) throws E {
        // The number of collected elements doubles as the next offset: if the service answers
        // pages of 100 toward a count of 250, the calls ask for offsets 0, 100 and 200, and the
        // loop ends once 250 are held.
        var resultList = new ArrayList<Data>();
        long count = 0L;
        do {
            var result = queryByOffset.queryByOffset(resultList.size());
            // A missing data list counts as empty and a missing count as 0, which ends the loop
            // after the first call.
            resultList.addAll(Objects.requireNonNullElse(result.data, List.of()));
            count = Objects.requireNonNullElse(result.count, 0L);
        } while (resultList.size() < count);
        // Mapping runs lazily on the returned stream, only after every page has been fetched.
        return resultList.stream().map(elementMapping);
    }
    
    /**
     * Reads TSE-level data from one service response for several domain builders; absent fields
     * fall back to defaults such as empty strings, ZERO, EMPTY or a defined constant.
     */
    record TseSource(Data data) implements TseData.Source, StateData.Source, SetupResultData.Source, TseReference.Source {

        @Override
        public String receiveApiVersion() {
            // _version supplies both the API and the software version; the hardware version has no
            // field and stays empty.
            return Objects.requireNonNullElse(data._version, "");
        }

        @Override
        public CertificateData receiveCertificate() {
            return CertificateData.receiveFrom(toCertificateDataSource());
        }

        @Override
        public StateData.Level receiveCreatedSignaturesLevel() {
            // The counter arrives as text and is parsed as long; the level uses Long.MAX_VALUE as
            // its maximum, and a missing counter gives Level.ZERO.
            return Optional.ofNullable(data.signature_counter).map(Long::parseLong).map(l -> StateData.Level.of(l, Long.MAX_VALUE)).orElse(StateData.Level.ZERO);
        }

        @Override
        public String receiveDescription() {
            return Objects.requireNonNullElse(data.description, "");
        }

        @Override
        public String receiveHardwareVersion() {
            return "";
        }

        @Override
        public LogTimeFormat receiveLogTimeFormat() {
            // An absent format falls back to UNIX_TIME; a present one is read through
            // LogTimeFormat.fromString.
            return Optional.ofNullable(data.signature_timestamp_format).map(LogTimeFormat::fromString).orElse(LogTimeFormat.Defined.UNIX_TIME);
        }

        @Override
        public List<@NonNull InformationEntry> receiveMiscellaneousInformation() {
            return List.of();
        }

        @Override
        public ProcessDataEncoding receiveProcessDataEncoding() {
            return Optional.ofNullable(data.transaction_data_encoding).map(ProcessDataEncoding::fromString).orElse(ProcessDataEncoding.Defined.UTF_8);
        }

        @Override
        public PublicKey receivePublicKey() {
            // The key arrives as Base64 text and is decoded to raw bytes before wrapping; a
            // missing key gives PublicKey.EMPTY.
            return Optional.ofNullable(data.public_key).map(Base64Data::fromString).map(Base64Data::toByteData).map(PublicKey::of).orElse(PublicKey.EMPTY);
        }

        @Override
        public StateData.Level receiveRegisteredClientsLevel() {
            // Current count against maximum, each defaulting to 0, so a response without either
            // gives a level of 0 out of 0.
            return StateData.Level.of(Optional.ofNullable(data.number_registered_clients).orElse(0L), Optional.ofNullable(data.max_number_registered_clients).orElse(0L));
        }

        @Override
        public TseSerialNumber receiveSerialNumber() {
            return Optional.ofNullable(data.serial_number).map(TseSerialNumber::fromString).orElse(TseSerialNumber.ZERO);
        }

        @Override
        public SignatureAlgorithm receiveSignatureAlgorithm() {
            return Optional.ofNullable(data.signature_algorithm).map(SignatureAlgorithm::fromString).orElse(SignatureAlgorithm.Defined.ECDSA_PLAIN_SHA256);
        }

        @Override
        public String receiveSoftwareVersion() {
            return Objects.requireNonNullElse(data._version, "");
        }

        @Override
        public StateData receiveState() {
            // Both this and receiveTseReference hand the same source back to the domain builders,
            // since the record implements their Source interfaces too.
            return StateData.receiveFrom(this);
        }

        @Override
        public StateData.Level receiveStoredBytesLevel() {
            // No stored-bytes figure is read from the response, so the level is always ZERO.
            return StateData.Level.ZERO;
        }

        @Override
        public String receiveSupportedTransactionUpdateVariants() {
            return Objects.requireNonNullElse(data.supported_update_variants, "");
        }

        @Override
        public TseReference receiveTseReference() {
            return TseReference.receiveFrom(this);
        }

        @Override
        public TseUid receiveUid() {
            // A missing _id gives TseUid.ZERO; a present one is read as UUID text.
            return Optional.ofNullable(data._id).map(UUID::fromString).map(TseUid::of).orElse(TseUid.ZERO);
        }

        @Override
        public StateData.Level receiveUnfinishedTransactionsLevel() {
            return StateData.Level.of(Optional.ofNullable(data.number_active_transactions).orElse(0L), Optional.ofNullable(data.max_number_active_transactions).orElse(0L));
        }

        @Override
        public WorkingState receiveWorkingState() {
            // States without a case here, such as CREATED or ERROR, map to null, which
            // Optional.map turns into empty, so they report UNINITIALIZED just like an absent
            // state.
            return Optional.ofNullable(data.state).<WorkingState>map(state -> switch (state) {
                case INITIALIZED -> WorkingState.INITIALIZED;
                case UNINITIALIZED -> WorkingState.UNINITIALIZED;
                case DISABLED -> WorkingState.DECOMMISSIONED;
                default -> null;
            }).orElse(WorkingState.UNINITIALIZED);
        }

        private CertificateData.Source toCertificateDataSource() {
            // The certificate text is kept as its UTF-8 bytes; the anonymous source below shares
            // this one value between both of its methods.
            var cert = Optional.ofNullable(data.certificate).map(c -> c.getBytes(StandardCharsets.UTF_8)).map(ByteData::fromByteArray)
                    .map(LogMessageCertificate::of).orElse(LogMessageCertificate.EMPTY);
            return new CertificateData.Source() {
                @Override
                public CertificateExpirationDate receiveCertificateExpirationDate() {
                    try {
                        // When no expiry date can be extracted, EPOCH is reported instead of
                        // letting the CertificateException escape.
                        return CertificateExpirationDate.tryToExtractFrom(cert);
                    } catch (CertificateException e) {
                        return CertificateExpirationDate.EPOCH;
                    }
                }

                @Override
                public LogMessageCertificate receiveLogMessageCertificate() {
                    return cert;
                }
            };
        }
    }
    
    /**
     * Reads one transaction response, serving both the full transaction data and the bare
     * transaction reference.
     */
    record TransactionDataSource(Data data) implements TransactionData.Source, TransactionReference.Source {

        @Override
        public TransactionLogTime receiveLogTime() {
            // The log timestamp is read as seconds since the epoch; a missing log or timestamp
            // gives EPOCH.
            return Optional.ofNullable(data.log)
                    .map(log -> log.timestamp)
                    .map(Instant::ofEpochSecond)
                    .map(DateTimeData::fromInstant)
                    .map(TransactionLogTime::of)
                    .orElse(TransactionLogTime.EPOCH);
        }

        @Override
        public TransactionNumber receiveNumber() {
            return Optional.ofNullable(data.number).map(TransactionNumber::of).orElse(TransactionNumber.ZERO);
        }

        @Override
        public TransactionRevision receiveRevision() {
            // A missing latest_revision gives TransactionRevision.ZERO.
            return Optional.ofNullable(data.latest_revision).map(TransactionRevision::of).orElse(TransactionRevision.ZERO);
        }

        @Override
        public TransactionSignature receiveSignature() {
            // The signature value is Base64 text decoded to bytes; its counter, read below, is
            // text parsed as long.
            return Optional.ofNullable(data.signature).map(s -> s.value)
                    .map(Base64Data::fromString)
                    .map(Base64Data::toByteData)
                    .map(TransactionSignature::of)
                    .orElse(TransactionSignature.EMPTY);
        }

        @Override
        public TransactionSignatureCounter receiveSignatureCounter() {
            return Optional.ofNullable(data.signature).map(s -> s.counter).map(Long::parseLong).map(TransactionSignatureCounter::of).orElse(TransactionSignatureCounter.ZERO);
        }

        @Override
        public TransactionReference receiveTransactionReference() {
            return TransactionReference.receiveFrom(this);
        }

        @Override
        public TransactionUid receiveUid() {
            return Optional.ofNullable(data._id).map(UUID::fromString).map(TransactionUid::of).orElse(TransactionUid.ZERO);
        }
    }
    
    /**
     * Builds client references from a client list entry, reading serial_number for both the id and
     * the uid.
     */
    record ClientSource(Data data) implements ClientReference.Source {

        @Override
        public ClientId receiveId() {
            // The id keeps the serial number as plain text and falls back to UuidClientId.ZERO
            // without one, which is why map is given the explicit ClientId type.
            return Optional.ofNullable(data.serial_number).<ClientId>map(StringClientId::fromString).orElse(UuidClientId.ZERO);
        }

        @Override
        public ClientUid receiveUid() {
            // The same serial_number is read here as UUID text, so a uid other than ClientUid.ZERO
            // comes only from a serial number written as a UUID.
            return Optional.ofNullable(data.serial_number).map(UUID::fromString).map(ClientUid::of).orElse(ClientUid.ZERO);
        }
    }
}
