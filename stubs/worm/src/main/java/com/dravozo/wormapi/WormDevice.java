// Stand-in for the Swissbit TSE and its native worm libraries (libWormAPI, libWormAPIJni), which
// are not to be had: a simulated TSE kept on disk. The JNI bridge of this folder (src/main/c)
// forwards each native method of the binding's WormAPIJNI to the static method of the same name
// here, with the wrapper objects passed as Object. A TSE is a folder holding TSE_INFO.DAT (its
// state, as properties) and TSE_COMM.DAT (its signed log, one entry a line); opening a store on a
// folder without them makes a new, uninitialized TSE there. Self test, logins and the set time
// live as long as the process, as on a device that stays powered. A LAN box is a folder whose
// sub-folders are its TSEs; its url's host and port name that folder under the system property
// worm.lan.dir (default: java.io.tmpdir/worm-lan), and a file: url names it directly.
package com.dravozo.wormapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Stream;

public final class WormDevice {

  record Info(byte[] customizationIdentifier, boolean isDevelopmentFirmware, long capacity, long size,
      boolean hasValidTime, boolean hasPassedSelfTest, boolean isCtssInterfaceActive,
      boolean isExportEnabledIfCspTestFails, WormInitializationState initializationState,
      boolean isDataImportInProgress, boolean hasChangedPuk, boolean hasChangedAdminPin,
      boolean hasChangedTimeAdminPin, long timeUntilNextSelfTest, long startedTransactions,
      long maxStartedTransactions, long createdSignatures, long maxSignatures, long remainingSignatures,
      long maxTimeSynchronizationDelay, long maxUpdateDelay, byte[] tsePublicKey,
      long timeUntilNextTimeSynchronization, byte[] tseSerialNumber, String tseDescription,
      long registeredClients, long maxRegisteredClients, long certificateExpirationDate,
      long tarExportSizeInSectors, long tarExportSize, long hardwareVersion, long softwareVersion,
      String formFactor) {
  }

  record FlashHealth(long uncorrectableEccErrors, short percentageRemainingSpareBlocks,
      short percentageRemainingEraseCounts, short percentageRemainingTenYearsDataRetention,
      boolean needsReplacement) {
  }

  record FirmwareCheck(boolean isAvailable, String downloadUrl) {
  }

  record Credentials(byte[] adminPuk, byte[] adminPin, byte[] timeAdminPin) {
  }

  record IncrementalExport(byte[] newState, long firstSignatureCounter, long lastSignatureCounter,
      boolean allDataExported) {
  }

  record Response(long logTime, byte[] serialNumber, long signatureCounter, byte[] signature, long transactionNumber) {
  }

  /**
   * One signed log entry: a transaction's start, update or finish.
   */
  private record Entry(long signatureCounter, long logTime, long transactionNumber, String operation,
      String clientId, String processType, byte[] processData, byte[] signature) {

    String toLine() {
      final Base64.Encoder b64 = Base64.getEncoder();
      return String.join(";", Long.toString(signatureCounter), Long.toString(logTime),
          Long.toString(transactionNumber), operation, b64.encodeToString(clientId.getBytes(StandardCharsets.UTF_8)),
          b64.encodeToString(processType.getBytes(StandardCharsets.UTF_8)), b64.encodeToString(processData),
          b64.encodeToString(signature));
    }

    /**
     * The bytes the signature is made over.
     */
    byte[] message() {
      final String head = String.join(";", operation, clientId, Long.toString(transactionNumber),
          Long.toString(signatureCounter), Long.toString(logTime), processType) + ";";
      final var out = new ByteArrayOutputStream();
      out.writeBytes(head.getBytes(StandardCharsets.UTF_8));
      out.writeBytes(processData);
      return out.toByteArray();
    }

    String fileName() {
      return "Unixt_" + logTime + "_Sig-" + signatureCounter + "_Log-Tra_No-" + transactionNumber + "_" + operation
          + "_Client-" + clientId + ".log";
    }

    static Entry ofLine(String line) {
      final String[] f = line.split(";", -1);
      final Base64.Decoder b64 = Base64.getDecoder();
      return new Entry(Long.parseLong(f[0]), Long.parseLong(f[1]), Long.parseLong(f[2]), f[3],
          new String(b64.decode(f[4]), StandardCharsets.UTF_8), new String(b64.decode(f[5]), StandardCharsets.UTF_8),
          b64.decode(f[6]), b64.decode(f[7]));
    }
  }

  private static final String INFO_FILE = "TSE_INFO.DAT";
  private static final String COMM_FILE = "TSE_COMM.DAT";
  private static final String SIGNATURE_ALGORITHM = "ecdsa-plain-SHA256";
  private static final long BLOCK_SIZE = 512;
  private static final long CAPACITY_BLOCKS = 8L * 1024 * 1024 * 1024 / BLOCK_SIZE;
  private static final long MAX_SIGNATURES = 20_000_000L;
  private static final long MAX_STARTED_TRANSACTIONS = 512;
  private static final long MAX_REGISTERED_CLIENTS = 100;
  private static final long MAX_TIME_SYNCHRONIZATION_DELAY = Duration.ofMinutes(30).toSeconds();
  private static final long MAX_UPDATE_DELAY = 45;
  private static final long SELF_TEST_INTERVAL = Duration.ofHours(25).toSeconds();
  private static final int MAX_PIN_RETRIES = 3;
  // the binding's WormUserId and WormTseFirmwareUpdate values, which the bridge passes as numbers
  private static final int USER_ADMIN = 1;
  private static final int USER_TIME_ADMIN = 2;
  private static final int FIRMWARE_NONE = 1;
  private static final int EXPORT_STATE_SIZE = 16;

  private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
  private static final Map<Path, Tse> TSES = new ConcurrentHashMap<>();
  private static final Map<Path, ReentrantLock> LAN_LOCKS = new ConcurrentHashMap<>();

  /**
   * A simulated TSE: its lasting state is in its folder, its run-time state here.
   */
  private static final class Tse {
    final Path dir;
    final Properties state = new Properties();
    boolean selfTestPassed;
    long selfTestAt;
    final Set<Integer> loggedIn = new LinkedHashSet<>();
    // device time minus host time, in seconds, once the time admin has set it
    Long timeOffset;
    long timeSetAt;

    Tse(Path dir) {
      this.dir = dir;
      try {
        if (Files.exists(dir.resolve(INFO_FILE))) {
          try (Reader in = Files.newBufferedReader(dir.resolve(INFO_FILE))) {
            state.load(in);
          }
        } else {
          Files.createDirectories(dir);
          final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
          generator.initialize(new ECGenParameterSpec("secp256r1"));
          final KeyPair keys = generator.generateKeyPair();
          final byte[] publicKey = keys.getPublic().getEncoded();
          state.setProperty("publicKey", hex(publicKey));
          state.setProperty("privateKey", hex(keys.getPrivate().getEncoded()));
          state.setProperty("serialNumber", hex(MessageDigest.getInstance("SHA-256").digest(publicKey)));
          state.setProperty("certificateExpirationDate",
              Long.toString(Instant.now().plus(Duration.ofDays(5 * 365)).getEpochSecond()));
          factoryState();
          Files.createFile(dir.resolve(COMM_FILE));
        }
      } catch (IOException e) {
        throw new WormException(WormError.WORM_ERROR_IO.swigValue());
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    void factoryState() {
      state.setProperty("initializationState", WormInitializationState.WORM_INIT_UNINITIALIZED.name());
      for (String key : List.of("adminPuk", "adminPin", "timeAdminPin", "clients", "started"))
        state.setProperty(key, "");
      for (String key : List.of("signatureCounter", "transactionCounter", "adminPinRetries", "timeAdminPinRetries"))
        state.setProperty(key, "0");
      save();
    }

    void save() {
      try (Writer out = Files.newBufferedWriter(dir.resolve(INFO_FILE))) {
        state.store(out, "simulated TSE");
      } catch (IOException e) {
        throw new WormException(WormError.WORM_ERROR_IO.swigValue());
      }
    }

    long number(String key) {
      return Long.parseLong(state.getProperty(key));
    }

    List<String> list(String key) {
      final String value = state.getProperty(key);
      return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(value.split(",")));
    }

    void setList(String key, List<String> values) {
      state.setProperty(key, String.join(",", values));
    }

    WormInitializationState initializationState() {
      return WormInitializationState.valueOf(state.getProperty("initializationState"));
    }

    byte[] serialNumber() {
      return HexFormat.of().parseHex(state.getProperty("serialNumber"));
    }

    List<Entry> entries() {
      try (Stream<String> lines = Files.lines(dir.resolve(COMM_FILE))) {
        return lines.filter(line -> !line.isEmpty()).map(Entry::ofLine).toList();
      } catch (IOException e) {
        throw new WormException(WormError.WORM_ERROR_IO.swigValue());
      }
    }

    long deviceTime() {
      return Instant.now().getEpochSecond() + timeOffset;
    }

    void requireSelfTest() {
      if (!selfTestPassed || hostTime() - selfTestAt >= SELF_TEST_INTERVAL) {
        selfTestPassed = false;
        throw error(WormError.WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST);
      }
    }

    void requireInitialized() {
      switch (initializationState()) {
        case WORM_INIT_UNINITIALIZED -> throw error(WormError.WORM_ERROR_TSE_NOT_INITIALIZED);
        case WORM_INIT_DECOMMISSIONED -> throw error(WormError.WORM_ERROR_TSE_DECOMMISSIONED);
        default -> { }
      }
    }

    void requireLogin(int user) {
      if (!loggedIn.contains(user))
        throw error(WormError.WORM_ERROR_NOT_AUTHORIZED);
    }

    /**
     * Checks a PIN or the PUK: a wrong one costs a retry, and a PIN with no retries left is
     * blocked until the PUK unblocks it.
     */
    void checkSecret(String key, byte[] given) {
      final String retriesKey = key + "Retries";
      final boolean hasRetries = !key.equals("adminPuk");
      if (hasRetries && number(retriesKey) >= MAX_PIN_RETRIES)
        throw error(WormError.WORM_ERROR_AUTHENTICATION_PIN_BLOCKED);
      if (!state.getProperty(key).equals(hex(given))) {
        int remaining = 0;
        if (hasRetries) {
          state.setProperty(retriesKey, Long.toString(number(retriesKey) + 1));
          save();
          remaining = (int) (MAX_PIN_RETRIES - number(retriesKey));
        }
        throw authenticationFailed(remaining);
      }
      if (hasRetries)
        state.setProperty(retriesKey, "0");
    }

    Response sign(String operation, String clientId, long transactionNumber, byte[] processData, String processType) {
      requireSelfTest();
      requireInitialized();
      if (timeOffset == null)
        throw error(WormError.WORM_ERROR_NO_TIME_SET);
      if (!list("clients").contains(clientId))
        throw error(WormError.WORM_ERROR_CLIENT_NOT_REGISTERED);
      final long counter = number("signatureCounter") + 1;
      if (counter > MAX_SIGNATURES)
        throw error(WormError.WORM_ERROR_STORE_FULL);
      final long logTime = deviceTime();
      if (logTime > number("certificateExpirationDate"))
        throw error(WormError.WORM_ERROR_CERTIFICATE_EXPIRED);
      final Entry unsigned = new Entry(counter, logTime, transactionNumber, operation, clientId, processType,
          processData, new byte[0]);
      final Entry entry = new Entry(counter, logTime, transactionNumber, operation, clientId, processType,
          processData, signatureOf(unsigned.message()));
      try {
        Files.writeString(dir.resolve(COMM_FILE), entry.toLine() + "\n", StandardOpenOption.APPEND);
      } catch (IOException e) {
        throw new WormException(WormError.WORM_ERROR_IO.swigValue());
      }
      state.setProperty("signatureCounter", Long.toString(counter));
      save();
      return new Response(logTime, serialNumber(), counter, entry.signature(), transactionNumber);
    }

    byte[] signatureOf(byte[] message) {
      try {
        final PrivateKey key = KeyFactory.getInstance("EC")
            .generatePrivate(new PKCS8EncodedKeySpec(HexFormat.of().parseHex(state.getProperty("privateKey"))));
        final Signature signer = Signature.getInstance("SHA256withECDSAinP1363Format");
        signer.initSign(key);
        signer.update(message);
        return signer.sign();
      } catch (GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    String propertyOf(int user) {
      return switch (user) {
        case USER_ADMIN -> "adminPin";
        case USER_TIME_ADMIN -> "timeAdminPin";
        default -> throw error(WormError.WORM_ERROR_INVALID_PARAMETER);
      };
    }
  }

  /**
   * A store opened on one TSE folder, or on a LAN box with one of its TSEs selected.
   */
  private static class Store {
    Path dir;

    Store(Path dir) {
      this.dir = dir;
    }

    Tse tse() {
      return TSES.computeIfAbsent(dir.toAbsolutePath().normalize(), Tse::new);
    }
  }

  private static final class LanStore extends Store {
    final Path box;

    LanStore(Path box) {
      super(null);
      this.box = box;
    }

    @Override
    Tse tse() {
      if (dir == null)
        dir = connected().findFirst().orElseThrow(() -> error(WormError.WORM_ERROR_TSE_NOT_FOUND));
      return super.tse();
    }

    Stream<Path> connected() {
      try (Stream<Path> list = Files.list(box)) {
        return list.filter(p -> Files.exists(p.resolve(INFO_FILE))).sorted().toList().stream();
      } catch (IOException e) {
        throw new WormException(WormError.WORM_ERROR_CONNECTION_FAILED.swigValue());
      }
    }
  }

  private WormDevice() {
  }

  static <T> T get(long handle, Class<T> type) {
    return type.cast(HANDLES.get(handle));
  }

  static void free(long handle) {
    HANDLES.remove(handle);
  }

  private static long handleOf(Object value) {
    final long handle = NEXT_HANDLE.getAndIncrement();
    HANDLES.put(handle, value);
    return handle;
  }

  private static Tse tse(long store) {
    return get(store, Store.class).tse();
  }

  private static WormException error(WormError error) {
    return new WormException(error.swigValue());
  }

  /**
   * The binding's WormAuthenticationFailedException, made the way native code throws it: found by
   * name at run time.
   */
  private static RuntimeException authenticationFailed(int remainingRetries) {
    try {
      return (RuntimeException) Class.forName("com.dravozo.wormapi.WormAuthenticationFailedException")
          .getConstructor(int.class, int.class)
          .newInstance(WormError.WORM_ERROR_AUTHENTICATION_FAILED.swigValue(), remainingRetries);
    } catch (ReflectiveOperationException e) {
      return error(WormError.WORM_ERROR_AUTHENTICATION_FAILED);
    }
  }

  private static String hex(byte[] value) {
    return HexFormat.of().formatHex(value);
  }

  private static long hostTime() {
    return Instant.now().getEpochSecond();
  }

  // ---- the native methods of WormAPIJNI, as the JNI bridge calls them ----

  public static String WormStore_version() {
    return "simulated 1.0.0";
  }

  public static boolean WormStore_isOnlineSdk() {
    return false;
  }

  public static String WormStore_signatureAlgorithm() {
    return SIGNATURE_ALGORITHM;
  }

  public static String WormStore_logTimeFormat() {
    return "unixTime";
  }

  public static long new_WormStore(String wormDirectory) {
    final Store store = new Store(Paths.get(wormDirectory));
    store.tse();
    return handleOf(store);
  }

  public static void delete_WormStore(long store) {
    free(store);
  }

  public static long WormStore_info(long store, Object owner) {
    final Tse t = tse(store);
    synchronized (t) {
      final long signatures = t.number("signatureCounter");
      final long exportSize = t.entries().stream().mapToLong(e -> tarSizeOf(e.message().length)).sum() + 1024;
      final long size = (t.dir.resolve(COMM_FILE).toFile().length() + BLOCK_SIZE - 1) / BLOCK_SIZE;
      final boolean selfTested = t.selfTestPassed && hostTime() - t.selfTestAt < SELF_TEST_INTERVAL;
      return handleOf(new Info("simulated".getBytes(StandardCharsets.UTF_8), false, CAPACITY_BLOCKS, size,
          t.timeOffset != null, selfTested, false, false, t.initializationState(), false,
          !t.state.getProperty("adminPuk").isEmpty(), !t.state.getProperty("adminPin").isEmpty(),
          !t.state.getProperty("timeAdminPin").isEmpty(),
          selfTested ? SELF_TEST_INTERVAL - (hostTime() - t.selfTestAt) : 0, t.list("started").size(),
          MAX_STARTED_TRANSACTIONS, signatures, MAX_SIGNATURES, MAX_SIGNATURES - signatures,
          MAX_TIME_SYNCHRONIZATION_DELAY, MAX_UPDATE_DELAY, HexFormat.of().parseHex(t.state.getProperty("publicKey")),
          t.timeOffset == null ? 0 : Math.max(0, MAX_TIME_SYNCHRONIZATION_DELAY - (hostTime() - t.timeSetAt)),
          t.serialNumber(), "Simulated TSE in " + t.dir, t.list("clients").size(), MAX_REGISTERED_CLIENTS,
          t.number("certificateExpirationDate"), (exportSize + BLOCK_SIZE - 1) / BLOCK_SIZE, exportSize, 0x010000L,
          0x010000L, "folder"));
    }
  }

  public static long WormStore_flashHealthSummary(long store, Object owner) {
    final Tse t = tse(store);
    synchronized (t) {
      final short used = (short) (100 * t.number("signatureCounter") / MAX_SIGNATURES);
      return handleOf(new FlashHealth(0, (short) (100 - used), (short) (100 - used), (short) 100, used >= 100));
    }
  }

  public static void WormStore_tse_factoryReset(long store, Object owner) {
    final Tse t = tse(store);
    synchronized (t) {
      try {
        Files.writeString(t.dir.resolve(COMM_FILE), "");
      } catch (IOException e) {
        throw error(WormError.WORM_ERROR_IO);
      }
      t.factoryState();
      t.loggedIn.clear();
      t.selfTestPassed = false;
      t.timeOffset = null;
    }
  }

  public static void WormStore_tse_setup(long store, Object owner, byte[] credentialSeed, byte[] adminPuk,
      byte[] adminPin, byte[] timeAdminPin, String clientId) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      if (t.initializationState() != WormInitializationState.WORM_INIT_UNINITIALIZED)
        throw error(WormError.WORM_ERROR_TSE_ALREADY_INITIALIZED);
      if (credentialSeed.length == 0 || adminPuk.length == 0 || adminPin.length == 0 || timeAdminPin.length == 0)
        throw error(WormError.WORM_ERROR_INVALID_PARAMETER);
      t.state.setProperty("adminPuk", hex(adminPuk));
      t.state.setProperty("adminPin", hex(adminPin));
      t.state.setProperty("timeAdminPin", hex(timeAdminPin));
      t.setList("clients", List.of(clientId));
      t.state.setProperty("initializationState", WormInitializationState.WORM_INIT_INITIALIZED.name());
      t.save();
    }
  }

  public static void WormStore_tse_decommission(long store, Object owner) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      t.requireLogin(USER_ADMIN);
      t.state.setProperty("initializationState", WormInitializationState.WORM_INIT_DECOMMISSIONED.name());
      t.save();
    }
  }

  public static void WormStore_tse_updateTime(long store, Object owner, long timestamp) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      t.requireLogin(USER_TIME_ADMIN);
      t.timeOffset = timestamp - hostTime();
      t.timeSetAt = hostTime();
    }
  }

  public static long WormStore_tse_firmwareUpdate_check(long store, Object owner) {
    return handleOf(new FirmwareCheck(false, ""));
  }

  /**
   * The simulated TSE carries no firmware bundle.
   */
  public static int WormStore_tse_firmwareUpdate_isBundledAvailable(long store, Object owner) {
    return FIRMWARE_NONE;
  }

  /**
   * Passes the self test, which logs every user out and clears the time; then the client must be
   * registered, unless the TSE is not set up yet.
   */
  public static void WormStore_tse_runSelfTest(long store, Object owner, String clientId) {
    final Tse t = tse(store);
    synchronized (t) {
      t.selfTestPassed = true;
      t.selfTestAt = hostTime();
      t.loggedIn.clear();
      t.timeOffset = null;
      if (t.initializationState() == WormInitializationState.WORM_INIT_INITIALIZED && !t.list("clients").contains(clientId))
        throw error(WormError.WORM_ERROR_CLIENT_NOT_REGISTERED);
    }
  }

  public static void WormStore_tse_registerClient(long store, Object owner, String clientId) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      t.requireLogin(USER_ADMIN);
      final List<String> clients = t.list("clients");
      if (!clients.contains(clientId)) {
        if (clients.size() >= MAX_REGISTERED_CLIENTS)
          throw error(WormError.WORM_ERROR_STORE_FULL);
        clients.add(clientId);
        t.setList("clients", clients);
        t.save();
      }
    }
  }

  public static String[] WormStore_tse_listRegisteredClients(long store, Object owner) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireLogin(USER_ADMIN);
      return t.list("clients").toArray(String[]::new);
    }
  }

  public static void WormStore_user_login(long store, Object owner, int userId, byte[] pin) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      t.checkSecret(t.propertyOf(userId), pin);
      t.save();
      t.loggedIn.add(userId);
    }
  }

  public static void WormStore_user_unblock(long store, Object owner, int userId, byte[] puk, byte[] newPin) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      final String key = t.propertyOf(userId);
      t.checkSecret("adminPuk", puk);
      t.state.setProperty(key, hex(newPin));
      t.state.setProperty(key + "Retries", "0");
      t.save();
    }
  }

  public static void WormStore_user_change_puk(long store, Object owner, byte[] puk, byte[] newPuk) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      t.checkSecret("adminPuk", puk);
      t.state.setProperty("adminPuk", hex(newPuk));
      t.save();
    }
  }

  public static void WormStore_user_change_pin(long store, Object owner, int userId, byte[] pin, byte[] newPin) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      t.requireInitialized();
      final String key = t.propertyOf(userId);
      t.checkSecret(key, pin);
      t.state.setProperty(key, hex(newPin));
      t.save();
    }
  }

  public static long WormStore_transaction_start(long store, Object owner, String clientId, byte[] processData,
      String processType) {
    final Tse t = tse(store);
    synchronized (t) {
      final List<String> started = t.list("started");
      if (started.size() >= MAX_STARTED_TRANSACTIONS)
        throw error(WormError.WORM_ERROR_STORE_FULL);
      final long number = t.number("transactionCounter") + 1;
      final Response response = t.sign("Start", clientId, number, processData, processType);
      started.add(clientId + ":" + number);
      t.setList("started", started);
      t.state.setProperty("transactionCounter", Long.toString(number));
      t.save();
      return handleOf(response);
    }
  }

  public static long WormStore_transaction_update(long store, Object owner, String clientId, long transactionNumber,
      byte[] processData, String processType) {
    final Tse t = tse(store);
    synchronized (t) {
      if (!t.list("started").contains(clientId + ":" + transactionNumber))
        throw error(WormError.WORM_ERROR_TRANSACTION_NOT_STARTED);
      return handleOf(t.sign("Update", clientId, transactionNumber, processData, processType));
    }
  }

  public static long WormStore_transaction_finish(long store, Object owner, String clientId, long transactionNumber,
      byte[] processData, String processType) {
    final Tse t = tse(store);
    synchronized (t) {
      final List<String> started = t.list("started");
      if (!started.contains(clientId + ":" + transactionNumber))
        throw error(WormError.WORM_ERROR_TRANSACTION_NOT_STARTED);
      final Response response = t.sign("Finish", clientId, transactionNumber, processData, processType);
      started.remove(clientId + ":" + transactionNumber);
      t.setList("started", started);
      t.save();
      return handleOf(response);
    }
  }

  public static long[] WormStore_transaction_listStartedTransactions__SWIG_0(long store, Object owner, String clientId) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      return t.list("started").stream()
          .filter(s -> s.startsWith(clientId + ":"))
          .mapToLong(s -> Long.parseLong(s.substring(clientId.length() + 1)))
          .toArray();
    }
  }

  /**
   * The simulated TSE has no certificate authority behind it: its certificate is its public key.
   */
  public static byte[] WormStore_getLogMessageCertificate(long store, Object owner) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      return HexFormat.of().parseHex(t.state.getProperty("publicKey"));
    }
  }

  public static void WormStore_export_tar(long store, Object owner, long callbackHandle, Object callback) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      final List<Entry> entries = t.entries();
      if (entries.isEmpty())
        throw error(WormError.WORM_ERROR_EXPORT_NO_DATA_AVAILABLE);
      final byte[] tar = tarOf(t, entries);
      for (int offset = 0; offset < tar.length; offset += 64 * (int) BLOCK_SIZE) {
        final byte[] chunk = Arrays.copyOfRange(tar, offset, Math.min(tar.length, offset + 64 * (int) BLOCK_SIZE));
        if (((WormExportTarCallback) callback).onNewData(chunk) != 0)
          throw error(WormError.WORM_ERROR_EXPORT_ABORTED);
      }
    }
  }

  /**
   * Exports the entries after the signature counter that the state holds (none at first), as far
   * as maxExportSize bytes of TAR allow (0: no limit, at least one entry), and answers the state
   * to go on from.
   */
  public static long WormStore_export_tar_incremental_ex(long store, Object owner, byte[] lastState,
      long maxExportSize, long callbackHandle, Object callback) {
    final Tse t = tse(store);
    synchronized (t) {
      t.requireSelfTest();
      final long after = lastState.length >= Long.BYTES ? ByteBuffer.wrap(lastState).getLong() : 0;
      final List<Entry> pending = t.entries().stream().filter(e -> e.signatureCounter() > after).toList();
      if (pending.isEmpty())
        throw error(WormError.WORM_ERROR_EXPORT_NO_DATA_AVAILABLE);
      final List<Entry> chosen = new ArrayList<>();
      long size = 1024 + tarSizeOf(certificateOf(t).length);
      for (Entry entry : pending) {
        size += tarSizeOf(entry.message().length);
        if (maxExportSize > 0 && size > maxExportSize && !chosen.isEmpty())
          break;
        chosen.add(entry);
      }
      final byte[] tar = tarOf(t, chosen);
      final long totalBlocks = tar.length / BLOCK_SIZE;
      final int chunkSize = 64 * (int) BLOCK_SIZE;
      for (int offset = 0; offset < tar.length; offset += chunkSize) {
        final byte[] chunk = Arrays.copyOfRange(tar, offset, Math.min(tar.length, offset + chunkSize));
        if (((WormExportTarIncrementalCallback) callback).onNewData(chunk, (offset + chunk.length) / BLOCK_SIZE, totalBlocks) != 0)
          throw error(WormError.WORM_ERROR_EXPORT_ABORTED);
      }
      final long last = chosen.get(chosen.size() - 1).signatureCounter();
      final byte[] newState = ByteBuffer.allocate(EXPORT_STATE_SIZE).putLong(last).array();
      return handleOf(new IncrementalExport(newState, chosen.get(0).signatureCounter(), last,
          chosen.size() == pending.size()));
    }
  }

  /**
   * Writes the lifetime figures of the TSE to the file, or into a file in it when it is a folder,
   * and answers the file written.
   */
  public static String WormStore_export_lcm_file(long store, Object owner, String file) {
    final Tse t = tse(store);
    synchronized (t) {
      Path target = Paths.get(file);
      if (Files.isDirectory(target))
        target = target.resolve("TSE_LCM_" + t.state.getProperty("serialNumber") + ".txt");
      final long signatures = t.number("signatureCounter");
      try {
        Files.writeString(target, "serialNumber=" + t.state.getProperty("serialNumber") + "\n"
            + "createdSignatures=" + signatures + "\n"
            + "remainingSignatures=" + (MAX_SIGNATURES - signatures) + "\n"
            + "storedBytes=" + t.dir.resolve(COMM_FILE).toFile().length() + "\n");
      } catch (IOException e) {
        throw error(WormError.WORM_ERROR_IO);
      }
      return target.toString();
    }
  }

  public static long WormTransactionResponse_logTime(long response, Object owner) {
    return get(response, Response.class).logTime();
  }

  public static byte[] WormTransactionResponse_serialNumber(long response, Object owner) {
    return get(response, Response.class).serialNumber();
  }

  public static long WormTransactionResponse_signatureCounter(long response, Object owner) {
    return get(response, Response.class).signatureCounter();
  }

  public static byte[] WormTransactionResponse_signature(long response, Object owner) {
    return get(response, Response.class).signature();
  }

  public static long WormTransactionResponse_transactionNumber(long response, Object owner) {
    return get(response, Response.class).transactionNumber();
  }

  public static void delete_WormTransactionResponse(long response) {
    free(response);
  }

  /**
   * Connects to the LAN box the url names. The first connection to a new box sets up its folder
   * with one TSE and keeps the token; later ones must bring the same token.
   */
  public static long new_WormStoreLan(String url, String apiToken) {
    final URI uri = URI.create(url);
    final Path box = "file".equals(uri.getScheme())
        ? Paths.get(uri)
        : Paths.get(System.getProperty("worm.lan.dir", Paths.get(System.getProperty("java.io.tmpdir"), "worm-lan").toString()),
            uri.getHost() + "_" + uri.getPort());
    try {
      final Path token = box.resolve("API_TOKEN");
      if (Files.exists(token)) {
        if (!Files.readString(token).equals(apiToken))
          throw error(WormError.WORM_ERROR_NOT_AUTHORIZED);
      } else {
        Files.createDirectories(box);
        Files.writeString(token, apiToken);
        new Store(box.resolve("tse1")).tse();
      }
    } catch (IOException e) {
      throw error(WormError.WORM_ERROR_CONNECTION_FAILED);
    }
    return handleOf(new LanStore(box));
  }

  public static long WormStoreLan_SWIGUpcast(long store) {
    return store;
  }

  public static void delete_WormStoreLan(long store) {
    free(store);
  }

  public static byte[][] WormStoreLan_tse_listConnectedTses(long store, Object owner) {
    return get(store, LanStore.class).connected().map(p -> new Store(p).tse().serialNumber()).toArray(byte[][]::new);
  }

  public static void WormStoreLan_tse_select(long store, Object owner, byte[] serialNumber) {
    final LanStore lan = get(store, LanStore.class);
    lan.dir = lan.connected().filter(p -> Arrays.equals(new Store(p).tse().serialNumber(), serialNumber))
        .findFirst().orElseThrow(() -> error(WormError.WORM_ERROR_TSE_NOT_FOUND));
  }

  public static void WormStoreLan_lock(long store, Object owner) {
    LAN_LOCKS.computeIfAbsent(get(store, LanStore.class).box, b -> new ReentrantLock()).lock();
  }

  public static void WormStoreLan_unlock(long store, Object owner) {
    LAN_LOCKS.computeIfAbsent(get(store, LanStore.class).box, b -> new ReentrantLock()).unlock();
  }

  // ---- the TAR export: a ustar archive of the log messages and the certificate ----

  private static byte[] certificateOf(Tse t) {
    return HexFormat.of().parseHex(t.state.getProperty("publicKey"));
  }

  private static long tarSizeOf(long contentLength) {
    return BLOCK_SIZE + (contentLength + BLOCK_SIZE - 1) / BLOCK_SIZE * BLOCK_SIZE;
  }

  private static byte[] tarOf(Tse t, List<Entry> entries) {
    final var out = new ByteArrayOutputStream();
    for (Entry entry : entries) {
      final byte[] message = entry.message();
      final var content = new ByteArrayOutputStream();
      content.writeBytes(message);
      content.writeBytes(entry.signature());
      tarEntry(out, entry.fileName(), content.toByteArray(), entry.logTime());
    }
    tarEntry(out, t.state.getProperty("serialNumber") + "_X509.cer", certificateOf(t), hostTime());
    out.writeBytes(new byte[2 * (int) BLOCK_SIZE]);
    return out.toByteArray();
  }

  private static void tarEntry(ByteArrayOutputStream out, String name, byte[] content, long time) {
    final byte[] header = new byte[(int) BLOCK_SIZE];
    final byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
    System.arraycopy(nameBytes, 0, header, 0, Math.min(100, nameBytes.length));
    putOctal(header, 100, 8, 0644);
    putOctal(header, 108, 8, 0);
    putOctal(header, 116, 8, 0);
    putOctal(header, 124, 12, content.length);
    putOctal(header, 136, 12, time);
    Arrays.fill(header, 148, 156, (byte) ' ');
    header[156] = '0';
    System.arraycopy("ustar\u000000".getBytes(StandardCharsets.US_ASCII), 0, header, 257, 8);
    long sum = 0;
    for (byte b : header)
      sum += b & 0xFF;
    putOctal(header, 148, 7, sum);
    out.writeBytes(header);
    out.writeBytes(content);
    out.writeBytes(new byte[(int) ((BLOCK_SIZE - content.length % BLOCK_SIZE) % BLOCK_SIZE)]);
  }

  private static void putOctal(byte[] header, int offset, int length, long value) {
    final String text = String.format("%0" + (length - 1) + "o", value);
    System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, header, offset, length - 1);
  }
}
