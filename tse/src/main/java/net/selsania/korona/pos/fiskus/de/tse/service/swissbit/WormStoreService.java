/*
 * Puts the WormStore library API behind one interface and offers three implementations that stack:
 * of adapts a raw WormStore, logging records each call through java.util.logging, and timeout
 * rejects calls for a fixed time after network failures. A call passes from the outermost wrapper
 * inward until the adapter from of hands it to the store, and results and exceptions travel back
 * out the same way. The only mutable state is the block window of each timeout instance, which all
 * its methods and threads share. Stacking order changes the logs: with timeout outside logging,
 * rejected calls leave no records, while with logging outside timeout each rejection is logged as
 * a throwing record.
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
import com.dravozo.wormapi.WormStore;
import com.dravozo.wormapi.WormStoreLan;
import com.dravozo.wormapi.WormTransactionResponse;
import com.dravozo.wormapi.WormTseFirmwareUpdate;
import com.dravozo.wormapi.WormUserId;

import java.io.Closeable;
import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.Nullable;

// wrapper interface of WormStore
public interface WormStoreService extends Closeable {

    /**
     * Narrowing Closeable.close to WormException lets try-with-resources callers skip IOException
     * handling. Every wrapper below forwards close, so closing the outermost service closes the
     * whole chain.
     */
    void close() throws WormException;



    /**
     * Every implementation passes callback through unchanged. The adapter hands it to the store as
     * is, and the logging decorator records it in clear as the only parameter.
     */
    String export_lcm_file(String callback) throws WormException;

    /**
     * Output flows through the callback rather than a return value. The logging decorator
     * therefore records no arguments on entry and no result on exit for this call.
     */
    void export_tar(WormExportTarCallback callback) throws WormException;

    /**
     * Null is allowed on this interface, but only the adapter from of substitutes an empty array.
     * The logging and timeout decorators forward null unchanged, so the store sees the substitute
     * only when of is the innermost layer. No implementation here checks the range of
     * maxExportSize.
     */
    WormExportTarIncrementalResponse export_tar_incremental_ex(byte @Nullable [] lastLogMessage, long maxExportSize, WormExportTarIncrementalCallback callback) throws WormException;



    /**
     * Under the timeout decorator, a network failure here opens the block window for every other
     * method as well.
     */
    WormFlashHealthSummary flashHealthSummary() throws WormException;



    /**
     * The logging decorator passes the returned array to Logger.exiting as a plain object, so,
     * unlike the arguments, it is not expanded byte by byte.
     */
    byte[] getLogMessageCertificate() throws WormException;



    /**
     * The adapter delegates directly and declares no checked exception. An override may throw
     * fewer checked exceptions than the method it overrides.
     */
    WormInformation info() throws WormException;



    /**
     * Paired with unlock. The adapter acts on both only for a WormStoreLan, so on any other store
     * both calls are no-ops.
     */
    void lock() throws WormException;



    /**
     * The level is checked once, when wrapping. If FINER is not loggable now, this service is
     * returned unchanged, and raising the level later will not start logging for this instance.
     */
    default WormStoreService loggingWith(Logger logger) {
        // Calling this on a service that already logs wraps it a second time. Each call would then
        // produce two entering and two exiting records.
        return logger.isLoggable(Level.FINER) ? logging(this, logger) : this;
    }



    /**
     * Every implementation forwards all four arguments, in the same order, without inspecting
     * them.
     */
    WormTransactionResponse transaction_finish(String clientID, long transactionNumber, byte[] processData, String processType) throws WormException;

    /**
     * The logging decorator records the returned long[] as an object, not its elements.
     */
    long[] transaction_listStartedTransactions(String clientID) throws WormException;

    /**
     * Unlike update and finish, start takes no transactionNumber. Its log entry therefore has
     * three parameters instead of four.
     */
    WormTransactionResponse transaction_start(String clientID, byte[] processData, String processType) throws WormException;

    /**
     * Same argument order as transaction_finish. It is logged the same way, with processData
     * expanded element by element.
     */
    WormTransactionResponse transaction_update(String clientID, long transactionNumber, byte[] processData, String processType) throws WormException;



    /**
     * tse_decommission, tse_factoryReset and the firmware calls pass straight through the adapter
     * with no LAN check. Only lock, unlock, tse_select and tse_listConnectedTses have one.
     */
    void tse_decommission() throws WormException;

    void tse_factoryReset() throws WormException;

    /**
     * The logging decorator passes firmwareData to deepToString, so the whole array is written
     * byte by byte into the entry record. The record's size grows with the array's length.
     */
    void tse_firmwareUpdate(byte[] firmwareData) throws WormException;

    void tse_firmwareUpdate_applyBundled() throws WormException;

    WormFirmwareUpdateCheckResponse tse_firmwareUpdate_check() throws WormException;

    WormTseFirmwareUpdate tse_firmwareUpdate_isBundledAvailable() throws WormException;

    /**
     * The adapter turns any non-LAN store into an empty array. Through this method alone, a caller
     * cannot tell "no TSE connected" apart from "not a LAN store".
     */
    byte[][] tse_listConnectedTses() throws WormException;

    @NonNull
    String[] tse_listRegisteredClients() throws WormException;

    /**
     * clientID is logged in clear by the logging decorator, here and in tse_runSelfTest.
     */
    void tse_registerClient(String clientID) throws WormException;

    void tse_runSelfTest(String clientID) throws WormException;

    /**
     * On a non-LAN store the adapter never reads serialNumber, so selecting there has no effect
     * and throws nothing.
     */
    void tse_select(byte[] serialNumber) throws WormException;

    /**
     * Each layer forwards these arguments by position, and adminPuk comes before adminPin. Two
     * arrays swapped in any one layer would reach the store swapped.
     */
    void tse_setup(byte[] credentialSeed, byte[] adminPuk, byte[] adminPin, byte[] timeAdminPin, String clientID) throws WormException;

    /**
     * timeTseMillis is forwarded as a raw long. The timeout decorator reads Instant.now for its
     * own window and never consults this value.
     */
    void tse_updateTime(long timeTseMillis) throws WormException;



    void unlock() throws WormException;

    void user_change_pin(WormUserId userID, byte @NonNull [] oldPin, byte @NonNull [] newPin) throws WormException;

    /**
     * Takes no userID, so the logging decorator's entry record for this call holds only the two
     * masked placeholders.
     */
    void user_change_puk(byte[] adminPUK, byte[] newAdminPUK) throws WormException;

    void user_login(WormUserId userID, byte[] pin) throws WormException;

    void user_unblock(WormUserId userID, byte[] puk, byte[] newPin) throws WormAuthenticationFailedException, WormException;



    /**
     * A decorator that logs each call's entry with its arguments, its exit with any return value,
     * and any exception thrown, then forwards to proxy. Credentials are replaced by "***" before
     * they reach the log.
     */
    static WormStoreService logging(WormStoreService proxy, Logger logger) {
        // Each override below hands logAndCall a lambda or method reference that calls the same
        // method on proxy, together with the values to record. The lambdas capture the original
        // arguments, so what is recorded never affects what proxy receives.
        return new WormStoreService() {

            @Override
            public void close() throws WormException {
                // The entering record for close is written before the inner layers close. The
                // exiting record is written only after they all return.
                logAndCall("close", proxy::close);
            }



            @Override
            public String export_lcm_file(String callback) throws WormException {
                // The lambda returns a String, so the Supplier overload is chosen and the exit
                // record carries the returned value.
                return logAndCall("export_lcm_file", () -> proxy.export_lcm_file(callback), callback);
            }

            @Override
            public void export_tar(WormExportTarCallback callback) throws WormException {
                // The callback is left out of the recorded values, so the entry record shows no
                // arguments even though one is passed.
                logAndCall("export_tar", () -> proxy.export_tar(callback));
            }

            @Override
            public WormExportTarIncrementalResponse export_tar_incremental_ex(byte @Nullable [] lastLogMessage, long maxExportSize, WormExportTarIncrementalCallback callback) throws WormException {
                // lastLogMessage may be null here. Arrays.deepToString prints it as "null", for
                // example "[null, 1048576]".
                return logAndCall("export_tar_incremental_ex", () -> proxy.export_tar_incremental_ex(lastLogMessage, maxExportSize, callback), lastLogMessage, maxExportSize);
            }



            @Override
            public WormFlashHealthSummary flashHealthSummary() throws WormException {
                return logAndCall("flashHealthSummary", proxy::flashHealthSummary);
            }



            @Override
            public byte[] getLogMessageCertificate() throws WormException {
                return logAndCall("getLogMessageCertificate", proxy::getLogMessageCertificate);
            }



            @Override
            public WormInformation info() throws WormException {
                return logAndCall("info", proxy::info);
            }



            @Override
            public void lock() throws WormException {
                logAndCall("lock", proxy::lock);
            }



            @Override
            public WormTransactionResponse transaction_finish(String clientID, long transactionNumber, byte[] processData, String processType) throws WormException {
                // processData is logged byte by byte. A byte[]{1, 2} appears as "[[1, 2], ...]"
                // because deepToString expands nested arrays.
                return logAndCall("transaction_finish", () -> proxy.transaction_finish(clientID, transactionNumber, processData, processType), clientID, transactionNumber, processData, processType);
            }

            @Override
            public long[] transaction_listStartedTransactions(String clientID) throws WormException {
                // clientID is the only recorded value. For clientID "POS-1" the entry record reads
                // "[POS-1]".
                return logAndCall("transaction_listStartedTransactions", () -> proxy.transaction_listStartedTransactions(clientID), clientID);
            }

            @Override
            public WormTransactionResponse transaction_start(String clientID, byte[] processData, String processType) throws WormException {
                return logAndCall("transaction_start", () -> proxy.transaction_start(clientID, processData, processType), clientID, processData, processType);
            }

            @Override
            public WormTransactionResponse transaction_update(String clientID, long transactionNumber, byte[] processData, String processType) throws WormException {
                return logAndCall("transaction_update", () -> proxy.transaction_update(clientID, transactionNumber, processData, processType), clientID, transactionNumber, processData, processType);
            }



            @Override
            public void tse_decommission() throws WormException {
                // A void method reference selects the Runnable overload, so the exit record for
                // this call carries no value.
                logAndCall("tse_decommission", proxy::tse_decommission);
            }

            @Override
            public void tse_factoryReset() throws WormException {
                logAndCall("tse_factoryReset", proxy::tse_factoryReset);
            }

            @Override
            public void tse_firmwareUpdate(byte[] firmwareData) throws WormException {
                logAndCall("tse_firmwareUpdate", () -> proxy.tse_firmwareUpdate(firmwareData), firmwareData);
            }

            @Override
            public void tse_firmwareUpdate_applyBundled() throws WormException {
                logAndCall("tse_firmwareUpdate_applyBundled", proxy::tse_firmwareUpdate_applyBundled);
            }

            @Override
            public WormFirmwareUpdateCheckResponse tse_firmwareUpdate_check() throws WormException {
                return logAndCall("tse_firmwareUpdate_check", proxy::tse_firmwareUpdate_check);
            }

            @Override
            public WormTseFirmwareUpdate tse_firmwareUpdate_isBundledAvailable() throws WormException {
                return logAndCall("tse_firmwareUpdate_isBundledAvailable", proxy::tse_firmwareUpdate_isBundledAvailable);
            }

            @Override
            public byte[][] tse_listConnectedTses() throws WormException {
                return logAndCall("tse_listConnectedTses", proxy::tse_listConnectedTses);
            }

            @Override
            public @NonNull String[] tse_listRegisteredClients() throws WormException {
                return logAndCall("tse_listRegisteredClients", proxy::tse_listRegisteredClients);
            }

            @Override
            public void tse_registerClient(String clientID) throws WormException {
                logAndCall("tse_registerClient", () -> proxy.tse_registerClient(clientID), clientID);
            }

            @Override
            public void tse_runSelfTest(String clientID) throws WormException {
                logAndCall("tse_runSelfTest", () -> proxy.tse_runSelfTest(clientID), clientID);
            }

            @Override
            public void tse_select(byte[] serialNumber) throws WormException {
                // deepToString expands serialNumber, so the serial bytes appear in the entry
                // record. A three-byte serial {1, 2, 3} logs as "[[1, 2, 3]]".
                logAndCall("tse_select", () -> proxy.tse_select(serialNumber), serialNumber);
            }

            // credentials (seed, PINs, PUKs) are masked in the log
            @Override
            public void tse_setup(byte[] credentialSeed, byte[] adminPuk, byte[] adminPin, byte[] timeAdminPin, String clientID) throws WormException {
                // Only the recorded values are replaced by "***". The lambda still captures and
                // forwards the real credentialSeed, adminPuk, adminPin and timeAdminPin.
                logAndCall("tse_setup", () -> proxy.tse_setup(credentialSeed, adminPuk, adminPin, timeAdminPin, clientID), "***", "***", "***", "***", clientID);
            }

            @Override
            public void tse_updateTime(long timeTseMillis) throws WormException {
                // The long is boxed into the params array and appears as a plain number: 12345
                // logs as "[12345]".
                logAndCall("tse_updateTime", () -> proxy.tse_updateTime(timeTseMillis), timeTseMillis);
            }



            @Override
            public void unlock() throws WormException {
                logAndCall("unlock", proxy::unlock);
            }

            @Override
            public void user_change_pin(WormUserId userID, byte @NonNull [] oldPin, byte @NonNull [] newPin) throws WormException {
                // The masked placeholders keep the same position as the real arguments. Only
                // userID is logged in clear; PINs and PUKs must never be put into params.
                logAndCall("user_change_pin", () -> proxy.user_change_pin(userID, oldPin, newPin), userID, "***", "***");
            }

            @Override
            public void user_change_puk(byte[] puk, byte[] newPuk) throws WormException {
                // The parameters are named puk and newPuk here, while the interface names them
                // adminPUK and newAdminPUK. Java matches overrides by position and type, so this
                // still overrides the same method.
                logAndCall("user_change_puk", () -> proxy.user_change_puk(puk, newPuk), "***", "***");
            }

            @Override
            public void user_login(WormUserId userID, byte[] pin) throws WormException {
                // deepToString formats userID with its toString, so how it reads in the log
                // depends on WormUserId.
                logAndCall("user_login", () -> proxy.user_login(userID, pin), userID, "***");
            }

            @Override
            public void user_unblock(WormUserId userID, byte[] puk, byte[] newPin) throws WormException {
                logAndCall("user_unblock", () -> proxy.user_unblock(userID, puk, newPin), userID, "***", "***");
            }



            // Used for calls with no result. These lambdas compile as Runnable only because
            // WormException is unchecked, so every throws WormException clause in this file is
            // informational.
            private void logAndCall(String methodName, Runnable runnable, Object... params) throws WormException {
                // deepToString expands byte[] and other nested arrays instead of printing identity
                // hashes. An empty params array logs as "[]".
                logger.entering(logger.getName(), methodName, Arrays.deepToString(params));
                // The entering call comes before the try, so an entry record is written even when
                // the call fails at once.
                try {
                    runnable.run();
                } catch (Exception e) {
                    // Logger.throwing, entering and exiting all log at FINER. This is the level
                    // that loggingWith checks before it wraps.
                    logger.throwing(logger.getName(), methodName, e);
                    // The try block can throw only unchecked exceptions, so Java's precise rethrow
                    // lets this catch of Exception rethrow e without declaring Exception. The same
                    // exception object is thrown, not a wrapper.
                    throw e;
                }
                // Exit is logged only on normal return. A failed call leaves an entering record
                // followed by a throwing record.
                logger.exiting(logger.getName(), methodName);
            }

            // Used when the call returns a value. Value-returning lambdas and method references
            // resolve to this overload rather than the Runnable one, so the result reaches
            // exiting.
            private <T> T logAndCall(String methodName, Supplier<T> result, Object... params) throws WormException {
                logger.entering(logger.getName(), methodName, Arrays.deepToString(params));
                // ret is assigned only when get returns normally. The exiting call below is
                // therefore reached only by successful calls.
                T ret;
                try {
                    ret = result.get();
                } catch (RuntimeException e) {
                    logger.throwing(logger.getName(), methodName, e);
                    // Only RuntimeException is caught here. An Error passes through this overload,
                    // and through the void one, without a throwing record.
                    throw e;
                }
                // ret may be null, and it is logged as is.
                logger.exiting(logger.getName(), methodName, ret);
                return ret;
            }
        };
    }

    /**
     * Adapts a raw WormStore to this interface. A null lastLogMessage is turned into an empty
     * array here, and LAN-only operations become no-ops or empty results when the store is not a
     * WormStoreLan.
     */
    static WormStoreService of(WormStore store) {
        // Each method either delegates to store with the same arguments or, for the four LAN-only
        // operations, tests for WormStoreLan with a pattern match. That test is repeated on every
        // call rather than cached, so its outcome depends only on the store's runtime class.
        return new WormStoreService() {

            @Override
            public void close() {
                // This declares no checked exception, so a failure here surfaces only as an
                // unchecked exception from the store.
                store.close();
            }



            @Override
            public String export_lcm_file(String callback) throws WormException {
                return store.export_lcm_file(callback);
            }

            @Override
            public void export_tar(WormExportTarCallback callback) {
                store.export_tar(callback);
            }

            @Override
            public WormExportTarIncrementalResponse export_tar_incremental_ex(byte @Nullable [] lastLogMessage, long maxExportSize, WormExportTarIncrementalCallback callback) throws WormException {
                // The store always receives a non-null array. Callers may pass null, and it is
                // replaced by a new empty array.
                return store.export_tar_incremental_ex(Objects.requireNonNullElseGet(lastLogMessage, () -> new byte[0]), maxExportSize, callback);
            }



            @Override
            public WormFlashHealthSummary flashHealthSummary() throws WormException {
                return store.flashHealthSummary();
            }



            @Override
            public byte[] getLogMessageCertificate() {
                return store.getLogMessageCertificate();
            }



            @Override
            public WormInformation info() {
                return store.info();
            }



            @Override
            public void lock() throws WormException {
                // Lock, unlock and tse_select do nothing unless the store is a WormStoreLan. For
                // other stores these calls return normally without contacting anything.
                if (store instanceof WormStoreLan lan) lan.lock();
            }



            @Override
            public WormTransactionResponse transaction_finish( String clientID,  long transactionNumber,  byte[] processData,  String processType) {
                return store.transaction_finish(clientID, transactionNumber, processData, processType);
            }

            @Override
            public long[] transaction_listStartedTransactions( String clientID) {
                return store.transaction_listStartedTransactions(clientID);
            }

            @Override
            public WormTransactionResponse transaction_start(String clientID, byte[] processData, String processType) {
                return store.transaction_start(clientID, processData, processType);
            }

            @Override
            public WormTransactionResponse transaction_update( String clientID,  long transactionNumber,  byte[] processData,  String processType) {
                return store.transaction_update(clientID, transactionNumber, processData, processType);
            }



            @Override
            public void tse_decommission() throws WormException {
                store.tse_decommission();
            }

            @Override
            public void tse_factoryReset() {
                store.tse_factoryReset();
            }

            @Override
            public void tse_firmwareUpdate( byte[] firmwareData) throws WormException {
                store.tse_firmwareUpdate(firmwareData);
            }

            @Override
            public void tse_firmwareUpdate_applyBundled() throws WormException {
                store.tse_firmwareUpdate_applyBundled();
            }

            @Override
            public WormFirmwareUpdateCheckResponse tse_firmwareUpdate_check() throws WormException {
                return store.tse_firmwareUpdate_check();
            }

            @Override
            public WormTseFirmwareUpdate tse_firmwareUpdate_isBundledAvailable() throws WormException {
                return store.tse_firmwareUpdate_isBundledAvailable();
            }

            @Override
            public byte[][] tse_listConnectedTses() throws WormException {
                // Non-LAN stores report an empty array, never null, so callers can iterate without
                // a null check.
                return store instanceof WormStoreLan lan ? lan.tse_listConnectedTses() : new byte[0][];
            }

            @Override
            public String[] tse_listRegisteredClients() throws WormException {
                return store.tse_listRegisteredClients();
            }

            @Override
            public void tse_registerClient( String clientID) {
                store.tse_registerClient(clientID);
            }

            @Override
            public void tse_runSelfTest( String clientID) {
                store.tse_runSelfTest(clientID);
            }

            @Override
            public void tse_select( byte[] serialNumber) throws WormException {
                // serialNumber is never read on non-LAN stores, so even a null array passes there
                // without error.
                if (store instanceof WormStoreLan lan) lan.tse_select(serialNumber);
            }

            @Override
            public void tse_setup( byte[] credentialSeed,  byte[] adminPuk,  byte[] adminPin,  byte[] timeAdminPin,  String clientID) {
                store.tse_setup(credentialSeed, adminPuk, adminPin, timeAdminPin, clientID);
            }

            @Override
            public void tse_updateTime( long timeTseMillis) {
                // timeTseMillis reaches the store unchanged. No conversion between time units
                // happens in this file.
                store.tse_updateTime(timeTseMillis);
            }



            @Override
            public void unlock() throws WormException {
                // Mirrors lock: for a non-LAN store it returns at once.
                if (store instanceof WormStoreLan lan) lan.unlock();
            }

            @Override
            public void user_change_pin( WormUserId userID,  byte @NonNull [] oldPin,  byte @NonNull [] newPin) throws WormException {
                store.user_change_pin(userID, oldPin, newPin);
            }

            @Override
            public void user_change_puk( byte[] puk,  byte[] newPuk) throws WormException {
                store.user_change_puk(puk, newPuk);
            }

            @Override
            public void user_login( WormUserId userID,  byte[] pin) {
                store.user_login(userID, pin);
            }

            @Override
            public void user_unblock( WormUserId userID,  byte[] puk,  byte[] newPin) throws WormException {
                store.user_unblock(userID, puk, newPin);
            }
        };
    }

    /**
     * A decorator that fails fast after network trouble. Once proxy throws
     * WORM_ERROR_NETWORK_TIMEOUT or WORM_ERROR_CONNECTION_FAILED, every call for the next
     * `blocking` duration throws WORM_ERROR_NETWORK without reaching proxy. Example: with blocking
     * = 30 s and a timeout at t, calls are rejected until t + 30 s. The first call after that goes
     * through again.
     */
    static WormStoreService timeout(WormStoreService proxy, Duration blocking) {
        // Each call to timeout builds a new instance with its own blockedTo. Two timeout wrappers
        // over the same proxy therefore keep separate windows.
        return new WormStoreService() {

            // This holds the end of the current block window, or null if no network failure has
            // been seen. AtomicReference lets concurrent callers share it; when two failures race,
            // the later set wins.
            private final AtomicReference<@Nullable Instant> blockedTo = new AtomicReference<>();

            @Override
            public void close() throws WormException {
                // Close is not gated by the block window: proxy is always closed, so closing the
                // outermost service still closes the whole chain.
                try {
                    proxy.close();
                } catch (WormException e) {
                    // Only WormException is inspected. Other unchecked exceptions from proxy
                    // propagate without touching the block window.
                    throw updateBlocked(e);
                }
            }



            @Override
            public String export_lcm_file(String callback) throws WormException {
                // Every method follows this shape: check the shared window, forward to proxy, and
                // on a WormException let updateBlocked inspect it before rethrowing. A method
                // added to the interface needs all three steps to take part in blocking.
                checkBlocked();
                try {
                    // The window is shared by all methods. A timeout raised by export_tar also
                    // rejects transaction_start and every other call until the window expires.
                    return proxy.export_lcm_file(callback);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void export_tar(WormExportTarCallback callback) throws WormException {
                checkBlocked();
                try {
                    proxy.export_tar(callback);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public WormExportTarIncrementalResponse export_tar_incremental_ex(byte @Nullable [] lastLogMessage, long maxExportSize, WormExportTarIncrementalCallback callback) throws WormException {
                checkBlocked();
                try {
                    return proxy.export_tar_incremental_ex(lastLogMessage, maxExportSize, callback);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public WormFlashHealthSummary flashHealthSummary() throws WormException {
                checkBlocked();
                try {
                    return proxy.flashHealthSummary();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public byte[] getLogMessageCertificate() throws WormException {
                checkBlocked();
                try {
                    return proxy.getLogMessageCertificate();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public WormInformation info() throws WormException {
                checkBlocked();
                try {
                    return proxy.info();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public void lock() throws WormException {
                checkBlocked();
                try {
                    proxy.lock();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public WormTransactionResponse transaction_finish(String clientID, long transactionNumber, byte[] processData, String processType) throws WormException {
                checkBlocked();
                try {
                    // While the window is open, a transaction call never reaches the store and the
                    // caller receives the synthetic WORM_ERROR_NETWORK exception. Only the call
                    // that actually failed saw the original timeout exception.
                    return proxy.transaction_finish(clientID, transactionNumber, processData, processType);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public long[] transaction_listStartedTransactions(String clientID) throws WormException {
                checkBlocked();
                try {
                    return proxy.transaction_listStartedTransactions(clientID);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public WormTransactionResponse transaction_start(String clientID, byte[] processData, String processType) throws WormException {
                checkBlocked();
                try {
                    return proxy.transaction_start(clientID, processData, processType);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public WormTransactionResponse transaction_update(String clientID, long transactionNumber, byte[] processData, String processType) throws WormException {
                checkBlocked();
                try {
                    return proxy.transaction_update(clientID, transactionNumber, processData, processType);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public void tse_decommission() throws WormException {
                checkBlocked();
                try {
                    proxy.tse_decommission();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_factoryReset() throws WormException {
                checkBlocked();
                try {
                    proxy.tse_factoryReset();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_firmwareUpdate(byte[] firmwareData) throws WormException {
                checkBlocked();
                try {
                    proxy.tse_firmwareUpdate(firmwareData);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_firmwareUpdate_applyBundled() throws WormException {
                checkBlocked();
                try {
                    proxy.tse_firmwareUpdate_applyBundled();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public WormFirmwareUpdateCheckResponse tse_firmwareUpdate_check() throws WormException {
                checkBlocked();
                try {
                    return proxy.tse_firmwareUpdate_check();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public WormTseFirmwareUpdate tse_firmwareUpdate_isBundledAvailable() throws WormException {
                checkBlocked();
                try {
                    return proxy.tse_firmwareUpdate_isBundledAvailable();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public byte[][] tse_listConnectedTses() throws WormException {
                checkBlocked();
                try {
                    return proxy.tse_listConnectedTses();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public @NonNull String[] tse_listRegisteredClients() throws WormException {
                // The @NonNull result from proxy is passed back as is. A rejected call throws
                // instead of returning an empty array.
                checkBlocked();
                try {
                    return proxy.tse_listRegisteredClients();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_registerClient( String clientID) throws WormException {
                checkBlocked();
                try {
                    proxy.tse_registerClient(clientID);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_runSelfTest( String clientID) throws WormException {
                checkBlocked();
                try {
                    proxy.tse_runSelfTest(clientID);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_select( byte[] serialNumber) throws WormException {
                checkBlocked();
                try {
                    proxy.tse_select(serialNumber);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_setup( byte[] credentialSeed,  byte[] adminPuk,  byte[] adminPin,  byte[] timeAdminPin,  String clientID) throws WormException {
                checkBlocked();
                try {
                    proxy.tse_setup(credentialSeed, adminPuk, adminPin, timeAdminPin, clientID);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void tse_updateTime( long timeTseMillis) throws WormException {
                checkBlocked();
                try {
                    proxy.tse_updateTime(timeTseMillis);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }



            @Override
            public void unlock() throws WormException {
                // unlock is gated like every other call. While the window is open, it throws
                // without reaching proxy, even if the network has already recovered.
                checkBlocked();
                try {
                    proxy.unlock();
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void user_change_pin( WormUserId userID,  byte @NonNull [] oldPin,  byte @NonNull [] newPin) throws WormException {
                checkBlocked();
                try {
                    proxy.user_change_pin(userID, oldPin, newPin);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void user_change_puk( byte[] puk,  byte[] newPuk) throws WormException {
                checkBlocked();
                try {
                    proxy.user_change_puk(puk, newPuk);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void user_login( WormUserId userID,  byte[] pin) throws WormException {
                checkBlocked();
                try {
                    proxy.user_login(userID, pin);
                } catch (WormException e) {
                    throw updateBlocked(e);
                }
            }

            @Override
            public void user_unblock( WormUserId userID,  byte[] puk,  byte[] newPin) throws WormException {
                checkBlocked();
                try {
                    proxy.user_unblock(userID, puk, newPin);
                } catch (WormException e) {
                    // Worked example with blocking = 30 s: a timeout at t sets blockedTo to t + 30
                    // s. If a call already in flight then fails with a connection error at t + 20
                    // s, blockedTo moves to t + 50 s, so a call at t + 40 s is still rejected.
                    throw updateBlocked(e);
                }
            }



            // A successful call never clears blockedTo. The window ends only when time passes its
            // end.
            private void checkBlocked() throws WormException {
                // isAfter is strict, so a call made exactly at the end instant is allowed through.
                // A null or past value means the call is not blocked.
                if (Optional.ofNullable(blockedTo.get()).filter(to -> to.isAfter(Instant.now())).isPresent()) {
                    // The synthetic error uses WORM_ERROR_NETWORK, not the timeout codes. If it
                    // ever reached updateBlocked, it would not restart the window.
                    throw new WormException(WormError.WORM_ERROR_NETWORK.swigValue());
                }
            }

            // Returns e unchanged so callers can write "throw updateBlocked(e)" and keep the
            // original exception and stack trace.
            private WormException updateBlocked(WormException e) {
                // The window is measured from when the failure was seen, not from when the call
                // started. Each new timeout or connection failure restarts the full `blocking`
                // duration; any other error code leaves the window as it is.
                if (e.error() == WormError.WORM_ERROR_NETWORK_TIMEOUT || e.error() == WormError.WORM_ERROR_CONNECTION_FAILED) blockedTo.set(Instant.now().plus(blocking));
                // Instant.now is read only after proxy has returned with the error. With blocking
                // = 30 s, a call started at t that times out at t + 20 s sets blockedTo to t + 50
                // s. A call that hangs long before failing therefore still gets a full blocking
                // period after it returns.
                return e;
            }
        };
    }
}
