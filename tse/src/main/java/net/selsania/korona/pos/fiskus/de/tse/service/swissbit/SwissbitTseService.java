/*
 * Adapts a WORM store to the TseService, maintenance and incremental-export interfaces. Each
 * public operation takes the monitor of the shared store and calls a private wrapper named after
 * the native call. The wrapper handles known error states and then calls itself again: a "needs
 * self test" error runs a self test, and a "not authorized" error logs in the admin or time admin
 * with PINs from AuthenticationData. Transaction calls first run ensureUpdateTime, which pushes
 * the clock to the store only when nextUpdateTimeTime has passed. Failures become a
 * TseServiceException carrying the current TseData and a recovery instruction derived from the
 * WormError.
 */
package net.selsania.korona.pos.fiskus.de.tse.service.swissbit;

import com.dravozo.wormapi.WormAuthenticationFailedException;
import com.dravozo.wormapi.WormError;
import com.dravozo.wormapi.WormException;
import com.dravozo.wormapi.WormExportTarCallback;
import com.dravozo.wormapi.WormExportTarIncrementalCallback;
import com.dravozo.wormapi.WormExportTarIncrementalResponse;
import com.dravozo.wormapi.WormFirmwareUpdateCheckResponse;
import com.dravozo.wormapi.WormFlashHealthSummary;
import com.dravozo.wormapi.WormInformation;
import com.dravozo.wormapi.WormInitializationState;
import com.dravozo.wormapi.WormStore;
import com.dravozo.wormapi.WormTransactionResponse;
import com.dravozo.wormapi.WormTseFirmwareUpdate;
import com.dravozo.wormapi.WormUserId;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import net.selsania.korona.pos.fiskus.de.dsfinvk.ByteData;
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
import net.selsania.korona.pos.fiskus.de.tse.service.DebugOffsetDate;
import net.selsania.korona.pos.fiskus.de.tse.service.ErrorRecoverTreatmentInstructions;
import net.selsania.korona.pos.fiskus.de.tse.service.FailureData;
import net.selsania.korona.pos.fiskus.de.tse.service.InformationEntry;
import net.selsania.korona.pos.fiskus.de.tse.service.SetupResultData;
import net.selsania.korona.pos.fiskus.de.tse.service.StateData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionData;
import net.selsania.korona.pos.fiskus.de.tse.service.TransactionReference;
import net.selsania.util.Try;
import net.selsania.korona.pos.fiskus.de.tse.service.TseData;
import net.selsania.korona.pos.fiskus.de.tse.service.TseHubService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseMaintenanceService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseReference;
import net.selsania.korona.pos.fiskus.de.tse.service.TseService;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceException;
import net.selsania.korona.pos.fiskus.de.tse.service.TseServiceSuccess;
import net.selsania.korona.pos.fiskus.de.tse.service.TseUid;
import net.selsania.korona.pos.fiskus.de.tse.service.WorkingState;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

public final class SwissbitTseService
	implements
		TseService,
		TseMaintenanceService,
		TseService.IncrementalExportFeature
{

	/**
	 * Raw credential bytes handed to the store's user calls, built from AuthenticationData
	 * whenever a wrapper needs a PIN or PUK.
	 */
	private record Authentication(byte[] timeAdminPin, byte[] adminPin, byte[] adminPuk)
	{

		/**
		 * Passes the time admin PIN and admin PIN through ensureLengthOf with 5 and the admin PUK
		 * with 6 before taking their bytes.
		 */
		Authentication(AuthenticationData data)
		{
			this(
				data.timeAdminPin().ensureLengthOf(5).toByteData().toByteArray(),
				data.adminPin().ensureLengthOf(5).toByteData().toByteArray(),
				data.adminPuk().ensureLengthOf(6).toByteData().toByteArray());
		}

		/**
		 * Selects the PIN sent with a login or PIN change. Any user other than admin or time admin
		 * gets a zero-length array, so such a login sends no PIN bytes.
		 */
		byte[] pinOf(WormUserId userId)
		{
			return switch (userId)
				{
					case WORM_USER_ADMIN -> adminPin;
					case WORM_USER_TIME_ADMIN -> timeAdminPin;
					default -> new byte[0];
				};
		}

	}

	/**
	 * Answers StateData queries from one WormInformation snapshot, so all levels in one StateData
	 * come from the same read. The extra entries come from queryExtendedInformations in setup and
	 * querySetupState, and are empty in queryState.
	 */
	private record InfoStateDataSource(WormInformation info, List<@NonNull InformationEntry> miscellaneousInformation)
		implements
			StateData.Source
	{

		/**
		 * List.copyOf makes an unmodifiable copy, so later changes to the caller's list do not
		 * reach the StateData; it throws on null elements.
		 */
		InfoStateDataSource
		{
			miscellaneousInformation = List.copyOf(miscellaneousInformation);
		}

		@Override
		public String receiveApiVersion()
		{
			// Reports the version of the library, not of the device; the device's versions come
			// from receiveHardwareVersion and receiveSoftwareVersion.
			return WormStore.version();
		}

		@Override
		public StateData.Level receiveCreatedSignaturesLevel()
		{
			return StateData.Level.of(info.createdSignatures(), info.maxSignatures());
		}

		@Override
		public String receiveHardwareVersion()
		{
			return toVersionString(info.hardwareVersion());
		}

		@Override
		public List<@NonNull InformationEntry> receiveMiscellaneousInformation()
		{
			return miscellaneousInformation;
		}

		@Override
		public StateData.Level receiveRegisteredClientsLevel()
		{
			return StateData.Level.of(info.registeredClients(), info.maxRegisteredClients());
		}

		@Override
		public String receiveSoftwareVersion()
		{
			return toVersionString(info.softwareVersion());
		}

		@Override
		public StateData.Level receiveStoredBytesLevel()
		{
			// The store counts size and capacity in 512-byte blocks. For example, a size of 2048
			// blocks is reported as 1,048,576 bytes.
			return StateData.Level.of(info.size() * BLOCK_BYTE_SIZE, info.capacity() * BLOCK_BYTE_SIZE);
		}

		@Override
		public String receiveSupportedTransactionUpdateVariants()
		{
			return "";
		}

		@Override
		public StateData.Level receiveUnfinishedTransactionsLevel()
		{
			return StateData.Level.of(info.startedTransactions(), info.maxStartedTransactions());
		}

		@Override
		public WorkingState receiveWorkingState()
		{
			return workingStateOf(info.initializationState());
		}

		/**
		 * Unpacks a packed version: bits 16 to 31 give major, bits 8 to 15 minor, bits 0 to 7
		 * patch. For example, 0x010203 gives "1.2.3"; bits above 31 are dropped.
		 */
		private static String toVersionString(long value)
		{
			final var major = value >> 16 & 0xFFFFL;
			final var minor = value >> 8 & 0xFFL;
			final var patch = value & 0xFFL;
			return major + "." + minor + "." + patch;
		}

	}

	/**
	 * Result of the online firmware check, reduced to the two values toFirmawareUpdateState and
	 * updateFirmware need.
	 */
	private record OnlineFirmwareUpdateCheckResponse(boolean available, String downloadUrl)
	{

		OnlineFirmwareUpdateCheckResponse
		{
			// A null URL is stored as "", so callers can test downloadUrl.isEmpty() without a null
			// check.
			downloadUrl = Objects.requireNonNullElse(downloadUrl, "");
		}

	}

	/**
	 * Maps a transaction response from the store into TransactionData. The response is read while
	 * still open, because each transaction wrapper closes it after toTransactionData returns.
	 */
	private record TransactionDataSource(WormTransactionResponse response)
		implements
			TransactionData.Source
	{

		@Override
		public TransactionLogTime receiveLogTime()
		{
			// The store gives the log time in epoch seconds.
			return TransactionLogTime.of(DateTimeData.fromInstant(Instant.ofEpochSecond(response.logTime())));
		}

		@Override
		public TransactionSignature receiveSignature()
		{
			return TransactionSignature.of(ByteData.fromByteArray(response.signature()));
		}

		@Override
		public TransactionSignatureCounter receiveSignatureCounter()
		{
			return TransactionSignatureCounter.of(response.signatureCounter());
		}

		@Override
		public TransactionReference receiveTransactionReference()
		{
			return TransactionReference.of(TransactionNumber.of(response.transactionNumber()));
		}

	}

	/**
	 * Factor turning block counts from the store into bytes, used for state levels and for the
	 * chunk size limit in exportIncremental.
	 */
	private static final long						BLOCK_BYTE_SIZE				= 512;
	/**
	 * Its UTF-8 bytes are passed as the seed argument to tse_setup and are returned by
	 * credentialSeed.
	 */
	private static final String 					CREDENTIAL_SEED    			= "SwissbitSwissbit";
	private static final Logger						LOG							= Logger.getLogger(SwissbitTseService.class.getName());
	/**
	 * 12 hours, i.e. 43,200 seconds; runSelfTest runs a test early once fewer seconds than this
	 * remain before the next required one.
	 */
	private static final long						MIN_SECONDS_UNTIL_SELF_TEST	= Duration.ofHours(12).getSeconds();

	/**
	 * Earliest instant at which ensureUpdateTime pushes the time again. Starting at Instant.MIN
	 * makes the first transaction call always update the time.
	 */
	private Instant									nextUpdateTimeTime;
	private final WormStoreService					store;
	/**
	 * Read once from a system property by DebugOffsetDate at construction; now() adds it only when
	 * the store reports development firmware.
	 */
	private final Duration							timeOffset; // only on development firmware

	/**
	 * Opens the store through createStore; a failure there surfaces as TseServiceException before
	 * any instance exists.
	 */
	SwissbitTseService(WormStoreDefinition<?> wormStoreDefinition) throws TseServiceException
	{
		this(createStore(wormStoreDefinition));
	}

	private SwissbitTseService(WormStoreService store)
	{
		this.store = store;
		// The offset is fixed for the lifetime of this service; a changed system property takes
		// effect only for a new instance.
		timeOffset = DebugOffsetDate.OF_SYSTEM_PROPERTY.toDurationAtToday();
		nextUpdateTimeTime = Instant.MIN;
	}

	@Override
	public boolean canChangeAdminPuk()
	{
		return true;
	}

	/**
	 * Changes the PUK with the current PUK, then reads fresh info to return TseData and the
	 * AuthenticationData with the new PUK. A failure to read info after a successful change also
	 * ends in a TseServiceException, through orElseThrow.
	 */
	@Override
	public TseServiceSuccess<@NonNull AuthenticationData> changeAdminPuk(
		AuthenticationData currentAuthentication,
		AuthenticationData.Pin newAdminPuk) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						user_change_puk(new Authentication(currentAuthentication), newAdminPuk.toByteData().toByteArray());
						return mapInfo(
							info -> TseServiceSuccess.of(tseDataOf(info), currentAuthentication.withAdminPuk(newAdminPuk)))
								.orElseThrow();
					}
			}
		catch (Exception e)
			{
				throw error("Error while changing admin PUK to \"" + newAdminPuk.toString() + "\".", e);
			}
	}

	/**
	 * With unblock set, a failed authentication on the PIN change falls back to unblocking the
	 * admin with the PUK and setting the new PIN (see change_pin_or_user_unblock).
	 */
	@Override
	public TseServiceSuccess<@NonNull AuthenticationData> changeOrUnblockAdminPin(
		AuthenticationData currentAuthentication,
		AuthenticationData.Pin newAdminPin,
		boolean unblock) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						change_pin_or_user_unblock(
							WormUserId.WORM_USER_ADMIN,
							currentAuthentication,
							newAdminPin.toByteData().toByteArray(),
							unblock);
						return mapInfo(
							info -> TseServiceSuccess.of(tseDataOf(info), currentAuthentication.withAdminPin(newAdminPin)))
								.orElseThrow();
					}
			}
		catch (Exception e)
			{
				throw error("Error while changing admin PIN to \"" + newAdminPin.toString() + "\".", e);
			}
	}

	/**
	 * Same flow as changeOrUnblockAdminPin, applied to the time admin, whose PIN is the one used
	 * by tse_updateTime logins.
	 */
	@Override
	public TseServiceSuccess<@NonNull AuthenticationData> changeOrUnblockTimeAdminPin(
		AuthenticationData currentAuthentication,
		AuthenticationData.Pin newTimeAdminPin,
		boolean unblock) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						change_pin_or_user_unblock(
							WormUserId.WORM_USER_TIME_ADMIN,
							currentAuthentication,
							newTimeAdminPin.toByteData().toByteArray(),
							unblock);
						return mapInfo(
							info -> TseServiceSuccess.of(
								tseDataOf(info),
								currentAuthentication.withTimeAdminPin(newTimeAdminPin)))
									.orElseThrow();
					}
			}
		catch (Exception e)
			{
				throw error("Error while changing time admin PIN to \"" + newTimeAdminPin.toString() + "\".", e);
			}
	}

	/**
	 * Errors while closing are only logged, so close never throws a WormException to the caller.
	 */
	@Override
	public void close()
	{
		try
			{
				synchronized (store)
					{
						store.close();
					}
			}
		catch (WormException e)
			{
				LOG.log(Level.WARNING, e, () -> "Error while closing WORM store");
			}
	}

	/**
	 * Decommissions and then reports the resulting state. queryState enters the same monitor
	 * again, which Java allows because monitors are reentrant.
	 */
	@Override
	public TseServiceSuccess<@NonNull StateData> decommission(
		AuthenticationData authentication,
		ClientReference clientReference) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						tse_decommission(authentication, clientReference);
						return queryState();
					}
			}
		catch (WormException e)
			{
				throw error("Error while perform the decommission.", e);
			}
	}

	/**
	 * Streams the full tar export into the sink. Each onNext returns the sink for the next chunk,
	 * so the current one is kept in sinkRef and the last one is returned. A sink exception is
	 * stored in failureRef and the callback returns 1 to stop the export. When the store then
	 * throws, the stored exception becomes the reported cause with the store error added as
	 * suppressed.
	 */
	@Override
	public <E extends Exception> ExportSink<E> exportAll(ExportSink<E> sink) throws TseServiceException, E
	{
		Objects.requireNonNull(sink);
		final var failureRef = new AtomicReference<@Nullable Exception>();
		try
			{
				synchronized (store)
					{
						final var sinkRef = new AtomicReference<@NonNull ExportSink<E>>(sink);
						try (final WormExportTarCallback callback = new WormExportTarCallback()
							{
								@Override
								public int onNewData(byte[] data)
								{
										try
												{
											sinkRef.set(sinkRef.get().onNext(Chunk.ofUnknownMaxBytes(ByteBuffer.wrap(data))));
											return 0;
												}
										catch (Exception e) // NOSONAR
												{
											failureRef.set(e);
											return 1;
												}
									}
							})
							{
								export_tar(callback);
								return sinkRef.get();
					}
					}
			}
		catch (WormException e)
			{
				// An empty store is not an error here: the untouched sink is returned, with no
				// chunk delivered.
				if (e.error() == WormError.WORM_ERROR_EXPORT_NO_DATA_AVAILABLE)
					{
						return sink;
					}
				final Exception failure = failureRef.get();
				if (failure != null)
					{
						failure.addSuppressed(e);
					}
				throw error("Error while export.", failure == null ? e : failure);
			}
	}

	/**
	 * Continues an export from a previous state and returns the next state for the following call,
	 * plus the signature counter range covered. Chunks get a size limit of totalBlocks × 512
	 * bytes; for example 100 blocks gives 51,200. An absent maximum byte count is passed as 0.
	 * Sink failures are handled as in exportAll.
	 */
	@Override
	public <E extends Exception> IncrementalExportSuccess<E> exportIncremental(
		ClientReference clientReference,
		IncrementalExportStateData incrementalState,
		MaxExportByteCount maxExportByteCount,
		ExportSink<E> sink) throws TseServiceException, E
	{
		Objects.requireNonNull(sink);
		final var failureRef = new AtomicReference<@Nullable Exception>();
		try
			{
				synchronized (store)
					{
						final var sinkRef = new AtomicReference<@NonNull ExportSink<E>>(sink);
						try (final WormExportTarIncrementalCallback callback = new WormExportTarIncrementalCallback()
							{
								@Override
								public int onNewData(byte[] data, long processedBlocks, long totalBlocks)
								{
									try
											{
											final long maxSize = totalBlocks * BLOCK_BYTE_SIZE;
											sinkRef.set(sinkRef.get().onNext(Chunk.of(ByteBuffer.wrap(data), maxSize)));
											return 0;
											}
									catch (Exception e) // NOSONAR
												{
											failureRef.set(e);
											return 1;
												}
								}
							})
							{
								final WormExportTarIncrementalResponse respone = export_tar_incremental_ex(
									clientReference,
									incrementalState.value().toByteArray(),
									maxExportByteCount.toOptionalLong().orElse(0),
									callback);
								return new IncrementalExportSuccess<>(
									sinkRef.get(),
									IncrementalExportStateData.of(ByteData.fromByteArray(respone.newState())),
									respone.firstSignatureCounter(),
									respone.lastSignatureCounter(),
									respone.allDataExported());
							}
					}
			}
		catch (WormException e)
			{
				if (e.error() == WormError.WORM_ERROR_EXPORT_NO_DATA_AVAILABLE)
					{
						// With nothing new to export, the caller's state is handed back unchanged,
						// both counters are 0 and allDataExported is true, so the caller can stop.
						return new IncrementalExportSuccess<>(sink, incrementalState, 0, 0, true);
					}
				final Exception failure = failureRef.get();
				if (failure != null)
					{
						failure.addSuppressed(e);
					}
				throw error("Error while export.", failure == null ? e : failure);
			}
	}

	/**
	 * Writes the lifetime monitoring file to the absolute form of the path and returns the string
	 * the store reports for it.
	 */
	@Override
	public String exportLifetimeMonitoringInformationTo(Path file) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						return store.export_lcm_file(file.toAbsolutePath().toString());
					}
			}
		catch (WormException e)
			{
				throw error("Error while export lifetime monitoring information to \"" + file.toAbsolutePath().toString() + "\".", e);
			}
	}

	/**
	 * Calls the store directly, without taking the store monitor and without the error-handling
	 * retries the other operations use.
	 */
	@Override
	public void factoryReset() throws TseServiceException
	{
		try
			{
				store.tse_factoryReset();
			}
		catch (WormException e)
			{
				throw error("Error while performing factory reset.", e);
			}
	}

	/**
	 * Synchronizes the time first, then finishes with a retry count of 1, so at most one error is
	 * resolved and the finish tried once more.
	 */
	@Override
	public TseServiceSuccess<@NonNull TransactionData> finishTransaction(
		AuthenticationData authentication,
		ClientReference clientReference,
		ProcessData processData,
		TransactionReference transactionReference) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						ensureUpdateTime(clientReference, authentication);
						return transaction_finish(
							clientReference,
							processData,
							transactionReference.number().value(),
							authentication,
							1);
					}
			}
		catch (Exception e)
			{
				throw error("Error while finishing transaction.", e);
			}
	}

	@Override
	public boolean hasSerialNumber(TseSerialNumber serialNumber)
	{
		// Any failure reading info from the store yields false rather than an exception.
		return mapInfo(info -> serialNumber.equals(tseDataOf(info).tseReference().serialNumber())).orElse(false);
	}

	@Override
	public boolean hasTimeAdmin()
	{
		return true;
	}

	/**
	 * Compares only the given TSE reference with the one read from the store's info; a failed info
	 * read yields false.
	 */
	@Override
	public boolean hasTransaction(TseReference transactionTseReference, TransactionReference transactionReference)
	{
		return mapInfo(info -> transactionTseReference.equals(tseDataOf(info).tseReference())).orElse(false);
	}

	@Override
	public List<@NonNull TransactionReference> listOpenTransactionReferences(ClientReference clientReference)
		throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						return LongStream.of(transaction_listStartedTransactions(clientReference))
							.mapToObj(number -> TransactionReference.of(TransactionNumber.of(number)))
							.toList();
					}
			}
		catch (WormException e)
			{
				throw error("Error while query open transactions.", e);
			}
	}

	/**
	 * The store returns plain id strings, so each becomes a StringClientId paired with
	 * ClientUid.ZERO.
	 */
	@Override
	public List<@NonNull ClientReference> listRegisteredClients(AuthenticationData authentication)
		throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						return Stream.of(tse_listRegisteredClients(authentication))
							.map(number -> ClientReference.of(StringClientId.fromString(number), ClientUid.ZERO))
							.toList();
					}
			}
		catch (WormException e)
			{
				throw error("Error while query open transactions.", e);
			}
	}

	@Override
	public Optional<@NonNull TseMaintenanceService> maintenance()
	{
		return Optional.of(this);
	}

	/**
	 * Public entry to mapInfo for callers needing raw WormInformation fields; each call reads info
	 * from the store again.
	 */
	public <T> Try<T> mapRawInfo(Try.FailableFunction<@NonNull WormInformation, T> mapping)
	{
		return mapInfo(mapping);
	}

	/**
	 * Checks for a bundled update and then asks the online check, which without the online SDK
	 * reports no update; both feed toFirmawareUpdateState.
	 */
	@Override
	public FirmawareUpdateState queryFirmawareUpdateState() throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						final WormTseFirmwareUpdate bundle = store.tse_firmwareUpdate_isBundledAvailable();
						final OnlineFirmwareUpdateCheckResponse check = tse_firmwareUpdate_check();
						return toFirmawareUpdateState(bundle, check);
					}
			}
		catch (WormException e)
			{
				throw error("Error while query firmware update state.", e);
			}
	}

	/**
	 * Builds the same result as setup, from the log message certificate, its expiry and the
	 * extended info, but without running a self test or setup.
	 */
	@Override
	public TseServiceSuccess<@NonNull SetupResultData> querySetupState(ClientReference clientReference)
		throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						// Read before mapInfo, while holding the same monitor, so extended and
						// basic info come from consecutive reads.
						final List<InformationEntry> extInfo = queryExtendedInformations();
						return mapInfo(
							info -> TseServiceSuccess.of(
								tseDataOf(info),
								SetupResultData.of(
									CertificateData.of(
										LogMessageCertificate
											.of(ByteData.fromByteArray(store_getLogMessageCertificate(clientReference))),
										CertificateExpirationDate
											.of(DateTimeData.fromInstant(Instant.ofEpochSecond(info.certificateExpirationDate())))),
									StateData.receiveFrom(new InfoStateDataSource(info, extInfo)))))
										.orElseThrow();
					}
			}
		catch (Exception e)
			{
				throw error("Error while running setup.", e);
			}
	}

	@Override
	public TseServiceSuccess<@NonNull StateData> queryState() throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						return mapInfo(
							info -> TseServiceSuccess.of(tseDataOf(info), StateData.receiveFrom(new InfoStateDataSource(info, List.of()))))
								.orElseThrow();
					}
			}
		catch (Exception e)
			{
				throw error("Error while query status.", e);
			}
	}

	/**
	 * store.lock and unlock bracket the check and the test, with unlock in finally so it runs even
	 * when the test throws. The test runs only when info shows no passed self test or fewer than
	 * 43,200 seconds to the next one; for example 3,600 seconds left triggers it. If info cannot
	 * be read, orElse(false) skips the test. The state is queried after unlocking.
	 */
	@Override
	public TseServiceSuccess<@NonNull StateData> runSelfTest(ClientReference clientReference) throws TseServiceException
	{
		synchronized (store)
			{
				try
					{
						try
							{
								store.lock();
								if (mapInfo(info -> !info.hasPassedSelfTest() || info.timeUntilNextSelfTest() < MIN_SECONDS_UNTIL_SELF_TEST)
									.orElse(false))
									{
										tse_runSelfTest(clientReference);
									}
							}
						finally
							{
								store.unlock();
							}
						return queryState();
					}
				catch (WormException e)
					{
						throw error("Error while run self test.", e);
					}
			}
	}

	/**
	 * Initializes an uninitialized store or registers the client on an initialized one, then
	 * returns certificate data and full state. The self test runs first because most store calls
	 * fail until one has passed.
	 */
	@Override
	public TseServiceSuccess<@NonNull SetupResultData> setup(
		AuthenticationData authentication,
		ClientReference clientReference) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						try
							{
								tse_runSelfTest(clientReference);
							}
						catch (WormException e) // a not yet registered client is tolerated before setup
							{
								if (e.error() != WormError.WORM_ERROR_CLIENT_NOT_REGISTERED)
									{
										throw e;
									}
							}
						final Authentication auth = new Authentication(authentication);
						// The decision reads a fresh initialization state after the self test; a
						// failed info read ends the setup through orElseThrow.
						if (mapInfo(WormInformation::initializationState).orElseThrow() == WormInitializationState.WORM_INIT_UNINITIALIZED)
							{
								// Argument order is seed, admin PUK, admin PIN, time admin PIN,
								// client id; tse_setup is called directly, so its errors are not
								// retried.
								store.tse_setup(
									utf8BytesOf(CREDENTIAL_SEED),
									auth.adminPuk,
									auth.adminPin,
									auth.timeAdminPin,
									clientIdOf(clientReference));
							}
						else
							{
								tse_registerClient(clientReference, authentication);
							}
						final List<InformationEntry> extInfo = queryExtendedInformations();
						return mapInfo(
							info -> TseServiceSuccess.of(
								tseDataOf(info),
								SetupResultData.of(
									CertificateData.of(
										LogMessageCertificate
											.of(ByteData.fromByteArray(store_getLogMessageCertificate(clientReference))),
										CertificateExpirationDate
											.of(DateTimeData.fromInstant(Instant.ofEpochSecond(info.certificateExpirationDate())))),
									StateData.receiveFrom(new InfoStateDataSource(info, extInfo)))))
										.orElseThrow();
					}
			}
		catch (Exception e)
			{
				throw error("Error while running setup.", e);
			}
	}

	/**
	 * Synchronizes the time, then tries once; on a store error tryResolveTransactionError either
	 * throws (error not handled) or fixes the state, after which the start is tried one more time
	 * and any second failure propagates.
	 */
	@Override
	public TseServiceSuccess<@NonNull TransactionData> startTransaction(
		AuthenticationData authentication,
		ClientReference clientReference,
		ProcessData processData) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						ensureUpdateTime(clientReference, authentication);
						try
							{
								return transaction_start(clientReference, processData);
							}
						catch (WormException e)
							{
								tryResolveTransactionError(e, clientReference, authentication);
								return transaction_start(clientReference, processData);
							}
					}
			}
		catch (Exception e)
			{
				throw error("Error while starting transaction.", e);
			}
	}

	/**
	 * For BUNDLED, applies the bundled firmware only when one exists. For any other source, reads
	 * and applies its bytes only when the online check reports an update with a non-empty URL. The
	 * returned state is built from the checks made before the update.
	 */
	@Override
	public <E extends Exception> FirmawareUpdateState updateFirmware(
		AuthenticationData authentication,
		ClientReference clientReference,
		FirmwareDataSource<? extends E> firmwareDataSource) throws TseServiceException, E
	{
		try
			{
				synchronized (store)
					{
						final WormTseFirmwareUpdate bundle = store.tse_firmwareUpdate_isBundledAvailable();
						final OnlineFirmwareUpdateCheckResponse check = tse_firmwareUpdate_check();
						// equals against the BUNDLED constant selects the bundled path; every
						// other source is treated as supplying firmware bytes.
						if (FirmwareDataSource.BUNDLED.equals(firmwareDataSource))
							{
								if (bundle != WormTseFirmwareUpdate.WORM_FW_NONE)
									{
										tse_firmwareUpdate_applyBundled(authentication, clientReference);
									}
							}
						else
							{
								if (check.available && !check.downloadUrl.isEmpty())
									{
										tse_firmwareUpdate(authentication, clientReference, firmwareDataSource.readAllBytes());
									}
							}
						return toFirmawareUpdateState(bundle, check);
					}
			}
		catch (WormException e)
			{
				throw error("Error while updating firmware.", e);
			}
	}

	/**
	 * Same single-retry pattern as startTransaction, for an existing transaction number.
	 */
	@Override
	public TseServiceSuccess<@NonNull TransactionData> updateTransaction(
		AuthenticationData authentication,
		ClientReference clientReference,
		ProcessData processData,
		TransactionReference transactionReference) throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						ensureUpdateTime(clientReference, authentication);
						try
							{
								return transaction_update(clientReference, processData, transactionReference.number().value());
							}
						catch (WormException e)
							{
								tryResolveTransactionError(e, clientReference, authentication);
								return transaction_update(clientReference, processData, transactionReference.number().value());
							}
					}
			}
		catch (Exception e)
			{
				throw error("Error while updating transaction.", e);
			}
	}

	/**
	 * Lists serial numbers of all TSEs the store reports as connected, skipping null entries; this
	 * runs without taking the store monitor.
	 */
	List<@NonNull TseSerialNumber> listSerialNumbersOfLanTse() throws TseServiceException
	{
		try
			{
				return Stream.of(store.tse_listConnectedTses())
					.filter(Objects::nonNull)
					.map(TseSerialNumber::fromByteArray)
					.toList();
			}
		catch (WormException e)
			{
				throw error("Error while listing connected TSEs.", e);
			}
	}

	/**
	 * Selects which connected TSE later store calls address, by its serial number bytes.
	 */
	void selectTseOnLanTse(TseSerialNumber serialNumber) throws TseServiceException
	{
		try
			{
				store.tse_select(serialNumber.toByteArray());
			}
		catch (WormException e)
			{
				throw error("Error while selecting TSE.", e);
			}
	}

	/**
	 * Combines TseData and working state from one info read; a failure is turned into a
	 * TseServiceException inside the Try rather than thrown.
	 */
	Try<TseHubService.@NonNull TseInfo> tseInfo()
	{
		return mapInfo(info -> new TseHubService.TseInfo(tseDataOf(info), workingStateOf(info.initializationState())))
			.mapFailure(e -> error("Error while query info of TSE.", e));
	}

	/**
	 * Changes a user's PIN with the PIN from the authentication. A failed authentication either
	 * unblocks with the PUK or is rethrown, depending on unblock. A required self test or a
	 * missing login is handled, then the whole method runs again with the same arguments; other
	 * errors are rethrown.
	 */
	private void change_pin_or_user_unblock(WormUserId id, AuthenticationData authentication, byte[] newPin, boolean unblock)
		throws WormException
	{
		try
			{
				store.user_change_pin(id, new Authentication(authentication).pinOf(id), newPin);
			}
		catch (WormAuthenticationFailedException e)
			{
				if (unblock)
					{
						user_unblock(id, authentication, newPin);
					}
				else
					{
						throw e;
					}
				return;
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST -> tse_runSelfTest();
						case WORM_ERROR_AUTHENTICATION_USER_NOT_LOGGED_IN -> user_login(authentication, id);
						default -> throw e;
					}
				change_pin_or_user_unblock(id, authentication, newPin, unblock); // retry
			}
	}

	/**
	 * Skips the store call while now() is before nextUpdateTimeTime. After an update the next one
	 * is due one second before the store's maximum synchronization delay; for example a delay of
	 * 300 seconds sets it 299 seconds ahead. A failed info read throws, leaving the old deadline
	 * in place so the next call tries again.
	 */
	private void ensureUpdateTime(ClientReference clientReference, AuthenticationData authentication) throws Exception
	{
		if (now().isBefore(nextUpdateTimeTime))
			{
				return;
			}
		synchronized (store)
			{
				tse_updateTime(clientReference, authentication);
			}
		nextUpdateTimeTime = now().plusSeconds(mapInfo(WormInformation::maxTimeSynchronizationDelay).orElseThrow() - 1);
	}

	/**
	 * Store errors get their name and code appended and a matching recovery instruction; all other
	 * exceptions get CALL_SUPPORT.
	 */
	private TseServiceException error(String message, Exception cause)
	{
		return cause instanceof final WormException we
			? error(message, we)
			: error(message, cause, ErrorRecoverTreatmentInstructions.CALL_SUPPORT);
	}

	private TseServiceException error(String message, Throwable cause,
		ErrorRecoverTreatmentInstructions treatmentInstructions)
	{
		// Reading info here can fail as well; TseData.IDENTITY is used then, so building the
		// exception does not throw.
		final TseData tseData = mapInfo(SwissbitTseService::tseDataOf).orElse(TseData.IDENTITY);
		final TseServiceException ex = new TseServiceException(cause, tseData,
			FailureData.of(message, treatmentInstructions));
		return ex;
	}

	/**
	 * Appends the error name and hexadecimal code from mapErrorDescription to the message.
	 */
	private TseServiceException error(String message, WormException cause)
	{
		return error(
			message + " " + mapErrorDescription(cause.error()),
			cause,
			mapToErrorRecoverTreatmentInstructions(cause.error()));
	}

	/**
	 * Handles only the plain "needs self test" state, running the self test with the zero client,
	 * and repeats the export with the same callback.
	 */
	private void export_tar(WormExportTarCallback callback) throws WormException
	{
		try
			{
				store.export_tar(callback);
			}
		catch (WormException e)

			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST:
							tse_runSelfTest();
							export_tar(callback);
							break;
						default:
							throw e;
					}
			}
	}

	/**
	 * Unlike export_tar, also handles the "needs self test passed" state, and runs the self test
	 * for the caller's client before repeating the export.
	 */
	private WormExportTarIncrementalResponse export_tar_incremental_ex(
		ClientReference clientReference,
		byte @Nullable [] lastState,
		long maxExportSize,
		WormExportTarIncrementalCallback callback) throws WormException
	{
		try
			{
				return store.export_tar_incremental_ex(lastState, maxExportSize, callback);
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST,
								WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							{
								tse_runSelfTest(clientReference);
								return export_tar_incremental_ex(clientReference, lastState, maxExportSize, callback);
							}
						default:
							throw e;
					}
			}
	}

	/**
	 * Reads info from the store on every call; store failures and failures inside the mapping are
	 * both captured in the returned Try.
	 */
	private <T> Try<T> mapInfo(Try.FailableFunction<@NonNull WormInformation, T> mapping)
	{
		return Try.ofFailable(store::info).map(mapping);
	}

	/**
	 * Each call reads info to decide whether the development offset applies; if info cannot be
	 * read, plain system time is used.
	 */
	private Instant now()
	{
		return mapInfo(WormInformation::isDevelopmentFirmware).orElse(false)
			? Instant.now().plus(timeOffset)
			: Instant.now();
	}

	/**
	 * Collects device and flash health details as name and value strings for StateData. The names
	 * are fixed keys, and all values come from one info read and one flash summary read.
	 */
	private List<@NonNull InformationEntry> queryExtendedInformations() throws TseServiceException
	{
		try
			{
				synchronized (store)
					{
						final WormInformation info = store.info();
						final WormFlashHealthSummary summary = store.flashHealthSummary();
						final List<InformationEntry> extInfo = List.of(
							infoEntry(
								"tse_info.customization_identifier",
								new String(info.customizationIdentifier(), StandardCharsets.UTF_8)),
							infoEntry("tse_info.form_factor", String.valueOf(info.formFactor())),
							infoEntry("tse_info.has_changed_admin_pin", String.valueOf(info.hasChangedAdminPin())),
							infoEntry("tse_info.has_changed_puk", String.valueOf(info.hasChangedPuk())),
							infoEntry("tse_info.has_passed_self_test", String.valueOf(info.hasPassedSelfTest())),
							infoEntry("tse_info.has_valid_time", String.valueOf(info.hasValidTime())),
							infoEntry("tse_info.is_ctss_interface_active", String.valueOf(info.isCtssInterfaceActive())),
							infoEntry("tse_info.is_data_import_in_progress", String.valueOf(info.isDataImportInProgress())),
							infoEntry("tse_info.is_development_firmware", String.valueOf(info.isDevelopmentFirmware())),
							infoEntry(
								"tse_info.is_export_enabled_if_csp_test_fails",
								String.valueOf(info.isExportEnabledIfCspTestFails())),
							infoEntry(
								"tse_info.max_time_synchronization_delay",
								String.valueOf(info.maxTimeSynchronizationDelay())),
							infoEntry("tse_info.max_update_delay", String.valueOf(info.maxUpdateDelay())),
							infoEntry("tse_info.remaining_signatures", String.valueOf(info.remainingSignatures())),
							infoEntry("tse_info.tar_export_size", String.valueOf(info.tarExportSize())),
							infoEntry("tse_info.tar_export_size_in_sectors", String.valueOf(info.tarExportSizeInSectors())),

							infoEntry("tse_info.time_until_next_self_test", String.valueOf(info.timeUntilNextSelfTest())),
							infoEntry(
								"tse_info.time_until_next_time_synchronization",
								String.valueOf(info.timeUntilNextTimeSynchronization())),
							infoEntry("lib.is_online_sdk", String.valueOf(WormStore.isOnlineSdk())),
							infoEntry(
								"flash_health_summary.needs_replacement",
								String.valueOf(summary.needsReplacement())),
							infoEntry(
								"flash_health_summary.percentage_remaining_erase_counts",
								String.valueOf(summary.percentageRemainingEraseCounts())),
							infoEntry(
								"flash_health_summary.percentage_remaining_spare_blocks",
								String.valueOf(summary.percentageRemainingSpareBlocks())),
							infoEntry(
								"flash_health_summary.percentage_remaining_ten_years_data_retention",
								String.valueOf(summary.percentageRemainingTenYearsDataRetention())),
							infoEntry(
								"flash_health_summary.uncorrectable_ecc_errors",
								String.valueOf(summary.uncorrectableEccErrors())));
						return extInfo;
					}
			}
		catch (WormException e)
			{
				throw error("Error while query extended informations.", e);
			}
	}

	/**
	 * Reads the log message certificate, running the self test for the given client and reading
	 * again when the store demands one.
	 */
	private byte[] store_getLogMessageCertificate(ClientReference clientReference) throws WormException
	{
		try
			{
				return store.getLogMessageCertificate();
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST,
								WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							{
								tse_runSelfTest(clientReference);
								return store_getLogMessageCertificate(clientReference);
							}
						default:
							throw e;
					}
			}
	}

	/**
	 * Available when either the online check or a bundled update reports one. The bundle name is
	 * "" when null, and the last flag is true only for an online update without a URL. For
	 * example, an online check of (true, "") with WORM_FW_NONE gives available true and that flag
	 * true.
	 */
	private FirmawareUpdateState toFirmawareUpdateState(final WormTseFirmwareUpdate bundle,
		final OnlineFirmwareUpdateCheckResponse check)
	{
		final boolean available = check.available || bundle != WormTseFirmwareUpdate.WORM_FW_NONE;
		return new FirmawareUpdateState(
			available,
			check.downloadUrl,
			Optional.ofNullable(bundle).map(Enum::toString).orElse(""),
			check.available && check.downloadUrl.isEmpty());
	}

	/**
	 * Reads TseData again after the transaction, so the result reflects the store state after
	 * signing.
	 */
	private Try<@NonNull TseServiceSuccess<@NonNull TransactionData>> toTransactionData(WormTransactionResponse response)
	{
		return mapInfo(SwissbitTseService::tseDataOf)
			.map(tse -> TseServiceSuccess.of(tse, TransactionData.receiveFrom(new TransactionDataSource(response))));
	}

	/**
	 * retryCount limits how often an error is resolved and the finish repeated; each level passes
	 * retryCount - 1, and at 0 the store error is rethrown. The response is closed by
	 * try-with-resources after conversion.
	 */
	private TseServiceSuccess<@NonNull TransactionData> transaction_finish(
		ClientReference clientReference,
		ProcessData processData,
		long transactionNumber,
		AuthenticationData authentication,
		int retryCount) throws Exception
	{
		try (WormTransactionResponse response = store.transaction_finish(
			clientIdOf(clientReference),
			transactionNumber,
			utf8BytesOf(processData.toString()),
			ProcessType.of(processData).toString()))
			{
				return toTransactionData(response).orElseThrow();
			}
		catch (WormException e)
			{
				if (retryCount <= 0)
					{
						throw e;
					}
				tryResolveTransactionError(e, clientReference, authentication);
				return transaction_finish(clientReference, processData, transactionNumber, authentication, retryCount - 1);
			}
	}

	/**
	 * Lists numbers of transactions started and not finished for the client, running the self test
	 * and asking again when required.
	 */
	private long[] transaction_listStartedTransactions(ClientReference clientReference) throws WormException
	{
		try
			{
				return store.transaction_listStartedTransactions(clientIdOf(clientReference));
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST,
								WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							{
								tse_runSelfTest(clientReference);
								return transaction_listStartedTransactions(clientReference);
							}
						default:
							throw e;
					}
			}
	}

	/**
	 * No retry here; startTransaction calls this a second time after resolving an error.
	 */
	private TseServiceSuccess<@NonNull TransactionData> transaction_start(ClientReference clientReference, ProcessData processData)
		throws Exception
	{
		try (WormTransactionResponse response = store.transaction_start(
			clientIdOf(clientReference),
			utf8BytesOf(processData.toString()),
			ProcessType.of(processData).toString()))
			{
				return toTransactionData(response).orElseThrow();
			}
	}

	private TseServiceSuccess<@NonNull TransactionData> transaction_update(
		ClientReference clientReference,
		ProcessData processData,
		long transactionNumber) throws Exception
	{
		try (WormTransactionResponse response = store.transaction_update(
			clientIdOf(clientReference),
			transactionNumber,
			utf8BytesOf(processData.toString()),
			ProcessType.of(processData).toString()))
			{
				return toTransactionData(response).orElseThrow();
			}
	}

	/**
	 * Returns normally only for errors it could handle, which tells the caller to repeat its call.
	 * A self test is followed by a time update, and a missing time gets only the time update; any
	 * other error is rethrown.
	 */
	private void tryResolveTransactionError(WormException e, ClientReference clientReference, AuthenticationData authentication)
		throws WormException
	{
		switch (e.error())
			{
				case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST,
						WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
					{
						tse_runSelfTest(clientReference);
						tse_updateTime(clientReference, authentication);
						break; // retry after handling of errors
					}
				case WORM_ERROR_NO_TIME_SET:
					{
						tse_updateTime(clientReference, authentication);
						break; // retry after handling of errors
					}
				default:
					throw e;
			}
	}

	/**
	 * A required self test or a missing admin login is handled, then decommissioning is attempted
	 * again; other errors are rethrown.
	 */
	private void tse_decommission(AuthenticationData authentication, ClientReference clientReference) throws WormException
	{
		try
			{
				store.tse_decommission();
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST, WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							tse_runSelfTest(clientReference);
							break;
						case WORM_ERROR_NOT_AUTHORIZED:
							user_login(authentication, WormUserId.WORM_USER_ADMIN);
							break;
						default:
							throw e;
					}
				tse_decommission(authentication, clientReference);
			}
	}

	/**
	 * Same handling as tse_decommission, repeating the update with the same firmware bytes.
	 */
	private void tse_firmwareUpdate(AuthenticationData authentication, ClientReference clientReference, byte[] firmwareData)
		throws WormException
	{
		try
			{
				store.tse_firmwareUpdate(firmwareData);
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST, WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							tse_runSelfTest(clientReference);
							break;
						case WORM_ERROR_NOT_AUTHORIZED:
							user_login(authentication, WormUserId.WORM_USER_ADMIN);
							break;
						default:
							throw e;
					}
				tse_firmwareUpdate(authentication, clientReference, firmwareData);
			}
	}

	/**
	 * Same handling as tse_decommission, applying the firmware bundled with the library.
	 */
	private void tse_firmwareUpdate_applyBundled(AuthenticationData authentication, ClientReference clientReference)
		throws WormException
	{
		try
			{
				store.tse_firmwareUpdate_applyBundled();
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST, WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							tse_runSelfTest(clientReference);
							break;
						case WORM_ERROR_NOT_AUTHORIZED:
							user_login(authentication, WormUserId.WORM_USER_ADMIN);
							break;
						default:
							throw e;
					}
				tse_firmwareUpdate_applyBundled(authentication, clientReference);
			}
	}

	/**
	 * Without the online SDK no network check is made and no update is reported; otherwise the
	 * store's response is closed after its two values are copied.
	 */
	private OnlineFirmwareUpdateCheckResponse tse_firmwareUpdate_check() throws WormException
	{
		if (!WormStore.isOnlineSdk())
			{
				return new OnlineFirmwareUpdateCheckResponse(false, "");
			}
		try (final WormFirmwareUpdateCheckResponse check = store.tse_firmwareUpdate_check())
			{
				return new OnlineFirmwareUpdateCheckResponse(check.isAvailable(), check.downloadUrl());
			}
	}

	/**
	 * Listing clients needs an admin login; a missing one is handled by logging in and listing
	 * again.
	 */
	private @NonNull String[] tse_listRegisteredClients(AuthenticationData authentication) throws WormException
	{
		try
			{
				return store.tse_listRegisteredClients();
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST,
								WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							{
								tse_runSelfTest();
								break; // retry after handling of errors
							}
						case WORM_ERROR_NOT_AUTHORIZED:
							user_login(authentication, WormUserId.WORM_USER_ADMIN);
							break;
						default:
							throw e;
					}
				return tse_listRegisteredClients(authentication);
			}
	}

	/**
	 * Registers the client id with the store, handling a required self test or a missing admin
	 * login before trying again.
	 */
	private void tse_registerClient(ClientReference clientReference, AuthenticationData authentication) throws WormException
	{
		try
			{
				store.tse_registerClient(clientIdOf(clientReference));
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST, WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							tse_runSelfTest(clientReference);
							break;
						case WORM_ERROR_NOT_AUTHORIZED:
							user_login(authentication, WormUserId.WORM_USER_ADMIN);
							break;
						default:
							throw e;
					}
				tse_registerClient(clientReference, authentication);
			}
	}

	/**
	 * Runs the self test for a zero client id, for calls that have no client at hand. A "client
	 * not registered" error from this is ignored, so callers go on to repeat their own call.
	 */
	private void tse_runSelfTest() throws WormException
	{
		try
			{
				tse_runSelfTest(ClientReference.of(UuidClientId.ZERO, ClientUid.ZERO));

			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_CLIENT_NOT_REGISTERED:
							break;
						default:
							throw e;
					}
			}
	}

	private void tse_runSelfTest(ClientReference clientReference) throws WormException
	{
		store.tse_runSelfTest(clientIdOf(clientReference));
	}

	/**
	 * Sends now() as epoch seconds, including the development offset. A missing authorization is
	 * handled by logging in as time admin rather than admin, then the update is sent again.
	 */
	private void tse_updateTime(ClientReference clientReference, AuthenticationData authentication) throws WormException
	{
		try
			{
				store.tse_updateTime(now().getEpochSecond());
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST,
								WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED:
							tse_runSelfTest(clientReference);
							break; // retry after handling of errors
						case WORM_ERROR_NOT_AUTHORIZED:
							user_login(authentication, WormUserId.WORM_USER_TIME_ADMIN);
							break;
						default:
							throw e;
					}
				tse_updateTime(clientReference, authentication);
			}
	}

	/**
	 * Only the plain "needs self test" state is handled before repeating; every other error,
	 * including a wrong PUK, is rethrown.
	 */
	private void user_change_puk(Authentication authentication, byte[] newPuk) throws WormException
	{
		try
			{
				store.user_change_puk(authentication.adminPuk, newPuk);
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST:
							tse_runSelfTest();
							user_change_puk(authentication, newPuk);
							break;
						default:
							throw e;
					}
			}
	}

	/**
	 * The PIN comes from pinOf, so only admin and time admin logins send a PIN.
	 */
	private void user_login(AuthenticationData authentication, WormUserId userId) throws WormException
	{
		try
			{
				store.user_login(userId, new Authentication(authentication).pinOf(userId));
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST:
							tse_runSelfTest();
							user_login(authentication, userId);
							break;
						default:
							throw e;
					}
			}
	}

	/**
	 * Unblocks the given user with the admin PUK and sets the new PIN, whichever user id is
	 * passed.
	 */
	private void user_unblock(WormUserId id, AuthenticationData authentication, byte[] newPin) throws WormException
	{
		try
			{
				store.user_unblock(id, new Authentication(authentication).adminPuk, newPin);
			}
		catch (WormException e)
			{
				switch (e.error())
					{
						case WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST:
							tse_runSelfTest();
							user_unblock(id, authentication, newPin);
							break;
						default:
							throw e;
					}
			}
	}

	/**
	 * Returns a new array on each call, so callers may modify it without affecting later calls.
	 */
	public static byte[] credentialSeed()
	{
		return utf8BytesOf(CREDENTIAL_SEED);
	}

	/**
	 * The client id's string form is the identifier passed to every store call that takes a
	 * client.
	 */
	private static String clientIdOf(ClientReference clientReference)
	{
		return clientReference.id().toString();
	}

	/**
	 * Wraps the native resource with a 2-second timeout and logging. The success flag closes the
	 * native resource if wrapping throws, and leaves it to the returned service otherwise. Store
	 * errors become a TseServiceException with TseData.IDENTITY, since no info can be read yet.
	 */
	private static WormStoreService createStore(WormStoreDefinition<?> wormStoreDefinition) throws TseServiceException
	{
		try
			{
				final var nativeResource = wormStoreDefinition.create();
				{
					boolean success = false;
					try
						{
							final WormStoreService ret
								= WormStoreService.timeout(WormStoreService.of(nativeResource), Duration.ofSeconds(2)).loggingWith(LOG);
							success = true;
							return ret;
						}
					finally
						{
							if (!success)
								{
									nativeResource.close();
								}
						}
				}
			}
		catch (WormException e)
			{
				throw new TseServiceException(
					e,
					TseData.IDENTITY,
					FailureData.of(
						"Error while initializing SwissbitTseService. " + mapErrorDescription(e.error()),
						mapToErrorRecoverTreatmentInstructions(e.error())));
			}
	}

	private static InformationEntry infoEntry(String name, String value)
	{
		return InformationEntry.of(name, value);
	}

	/**
	 * Formats the error name with its numeric code in hexadecimal, for example a code of 255 gives
	 * "(0xff)" after the name.
	 */
	private static String mapErrorDescription(WormError error)
	{
		return error.name() + " (0x" + Integer.toHexString(error.swigValue()) + ")";
	}

	/**
	 * Maps store errors to the instruction shown to the user; any error not listed here maps to
	 * CALL_SUPPORT.
	 */
	private static ErrorRecoverTreatmentInstructions mapToErrorRecoverTreatmentInstructions(WormError error)
	{
		return switch (error)
			{
				case WORM_ERROR_CERTIFICATE_EXPIRED ->
					ErrorRecoverTreatmentInstructions.CHECK_SYSTEM_TIME_OR_REPLACE_TSE;
				case WORM_ERROR_CLIENT_NOT_REGISTERED, WORM_ERROR_TSE_NOT_INITIALIZED ->
					ErrorRecoverTreatmentInstructions.RUN_SETUP;
				case WORM_ERROR_STORE_FULL, WORM_ERROR_TSE_DECOMMISSIONED ->
					ErrorRecoverTreatmentInstructions.REPLACE_TSE;
				case WORM_ERROR_NETWORK, WORM_ERROR_NETWORK_TIMEOUT, WORM_ERROR_CONNECTION_FAILED ->
					ErrorRecoverTreatmentInstructions.CHECK_NETWORK_OR_RETRY_LATER;
				case WORM_ERROR_NOERROR -> ErrorRecoverTreatmentInstructions.NONE;
				default -> ErrorRecoverTreatmentInstructions.CALL_SUPPORT;
			};
	}

	/**
	 * The TseUid is derived from the serial number's uuidHash, and a null description becomes "".
	 * Signature algorithm and log time format come from the library, not from the device info.
	 */
	private static TseData tseDataOf(WormInformation info)
	{
		final var sn = TseSerialNumber.fromByteArray(info.tseSerialNumber());
		return TseData.of(
			TseReference.of(sn, TseUid.of(sn.uuidHash())),
			PublicKey.of(ByteData.fromByteArray(info.tsePublicKey())),
			SignatureAlgorithm.fromString(WormStore.signatureAlgorithm()),
			LogTimeFormat.fromString(WormStore.logTimeFormat()),
			ProcessDataEncoding.Defined.UTF_8,
			Objects.toString(info.tseDescription(), ""));
	}

	private static byte[] utf8BytesOf(String value)
	{
		return value.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Covers each of the three initialization states, so the switch needs no default branch.
	 */
	private static WorkingState workingStateOf(WormInitializationState initializationState)
	{
		return switch (initializationState)
			{
				case WORM_INIT_DECOMMISSIONED -> WorkingState.DECOMMISSIONED;
				case WORM_INIT_INITIALIZED -> WorkingState.INITIALIZED;
				case WORM_INIT_UNINITIALIZED -> WorkingState.UNINITIALIZED;
			};
	}

}
