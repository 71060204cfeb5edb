/*
 * Binds the Java wrapper classes of this package to the native WORM library through JNI. The
 * static block runs on first use of the class: it loads two native libraries and then calls
 * swig_module_init. Most methods take the native address held by a wrapper object together with
 * that wrapper, and return primitives, arrays, strings, or the address of a newly allocated native
 * object for a Java wrapper to own. `new_` methods create native objects and `delete_` methods
 * free them. The two `SwigDirector_` methods carry native callbacks back into Java objects during
 * TAR exports.
 */
package com.dravozo.wormapi;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.scijava.nativelib.NativeLoader;

/**
 * Package-private, so only wrapper classes in this package can reach these raw pointer calls.
 */
class WormAPIJNI {
  static {
    try {
      // The two libraries are loaded in this order. Both loads must finish before any native
      // method in this class is called.
      NativeLoader.loadLibrary("WormAPI");
      NativeLoader.loadLibrary("WormAPIJni");
    }
    catch (IOException e) {
      // A static initializer cannot throw a checked exception, so the IOException is wrapped. The
      // JVM then reports it as ExceptionInInitializerError on first use, and every later use of
      // the class fails with NoClassDefFoundError.
      throw new UncheckedIOException(e);
    }
    // This is itself a native method, so it can only run after both libraries above are loaded.
    swig_module_init();
  }
  
  /**
   * The `jarg1`/`jarg1_` pair is used throughout: the long is the native address from the wrapper,
   * and the wrapper object is passed too. Passing the object keeps it reachable for the whole
   * call, so its finalizer cannot free the native memory while the call is running.
   */
  public static final native void WormInformation_read(long jarg1, WormInformation jarg1_);
  /**
   * Array results are new Java arrays built on the native side and returned to the caller.
   */
  public static final native byte[] WormInformation_customizationIdentifier(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_isDevelopmentFirmware(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_capacity(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_size(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_hasValidTime(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_hasPassedSelfTest(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_isCtssInterfaceActive(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_isExportEnabledIfCspTestFails(long jarg1, WormInformation jarg1_);
  /**
   * Enum-like values come back as plain ints, and the wrapper maps them to Java constants.
   * WormEntry.type() does this with WormEntryType.swigToEnum for the value from WormEntry_type.
   */
  public static final native int WormInformation_initializationState(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_isDataImportInProgress(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_hasChangedPuk(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_hasChangedAdminPin(long jarg1, WormInformation jarg1_);
  public static final native boolean WormInformation_hasChangedTimeAdminPin(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_timeUntilNextSelfTest(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_startedTransactions(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_maxStartedTransactions(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_createdSignatures(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_maxSignatures(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_remainingSignatures(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_maxTimeSynchronizationDelay(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_maxUpdateDelay(long jarg1, WormInformation jarg1_);
  public static final native byte[] WormInformation_tsePublicKey(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_timeUntilNextTimeSynchronization(long jarg1, WormInformation jarg1_);
  public static final native byte[] WormInformation_tseSerialNumber(long jarg1, WormInformation jarg1_);
  public static final native String WormInformation_tseDescription(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_registeredClients(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_maxRegisteredClients(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_certificateExpirationDate(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_tarExportSizeInSectors(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_tarExportSize(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_hardwareVersion(long jarg1, WormInformation jarg1_);
  public static final native long WormInformation_softwareVersion(long jarg1, WormInformation jarg1_);
  public static final native String WormInformation_formFactor(long jarg1, WormInformation jarg1_);
  /**
   * `delete_` methods take only the address. WormEntry.delete() calls its `delete_` only while it
   * owns the memory, then clears its own flag and pointer.
   */
  public static final native void delete_WormInformation(long jarg1);
  public static final native long WormTransactionResponse_logTime(long jarg1, WormTransactionResponse jarg1_);
  public static final native byte[] WormTransactionResponse_serialNumber(long jarg1, WormTransactionResponse jarg1_);
  public static final native long WormTransactionResponse_signatureCounter(long jarg1, WormTransactionResponse jarg1_);
  public static final native byte[] WormTransactionResponse_signature(long jarg1, WormTransactionResponse jarg1_);
  public static final native long WormTransactionResponse_transactionNumber(long jarg1, WormTransactionResponse jarg1_);
  public static final native void delete_WormTransactionResponse(long jarg1);
  public static final native boolean WormEntry_isValid(long jarg1, WormEntry jarg1_);
  public static final native long WormEntry_id(long jarg1, WormEntry jarg1_);
  public static final native int WormEntry_type(long jarg1, WormEntry jarg1_);
  public static final native long WormEntry_logMessageLength(long jarg1, WormEntry jarg1_);
  public static final native byte[] WormEntry_readLogMessage(long jarg1, WormEntry jarg1_);
  public static final native long WormEntry_processDataLength(long jarg1, WormEntry jarg1_);
  public static final native byte[] WormEntry_readProcessData(long jarg1, WormEntry jarg1_);
  /**
   * Returns nothing: the native entry is advanced in place, so the same Java WormEntry and pointer
   * then refer to the next entry.
   */
  public static final native void WormEntry_next(long jarg1, WormEntry jarg1_);
  public static final native void delete_WormEntry(long jarg1);
  public static final native void delete_WormExportTarCallback(long jarg1);
  public static final native int WormExportTarCallback_onNewData(long jarg1, WormExportTarCallback jarg1_, byte[] jarg2);
  /**
   * Returns the address of a new native callback object. The Java callback must then be attached
   * to it with director_connect so native calls reach Java.
   */
  public static final native long new_WormExportTarCallback();
  /**
   * Links a Java callback object to its native counterpart. `mem_own` states whether Java owns the
   * native memory. `weak_global` chooses whether the native side holds a weak or a strong global
   * reference to the Java object.
   */
  public static final native void WormExportTarCallback_director_connect(WormExportTarCallback obj, long cptr, boolean mem_own, boolean weak_global);
  /**
   * Switches ownership of the native callback object between the Java side and the native side.
   */
  public static final native void WormExportTarCallback_change_ownership(WormExportTarCallback obj, long cptr, boolean take_or_release);
  public static final native void delete_WormExportTarIncrementalCallback(long jarg1);
  /**
   * Besides the data chunk, the incremental callback receives two counts. These arrive in Java as
   * processedBlocks and totalBlocks through the director method below.
   */
  public static final native int WormExportTarIncrementalCallback_onNewData(long jarg1, WormExportTarIncrementalCallback jarg1_, byte[] jarg2, long jarg3, long jarg4);
  public static final native long new_WormExportTarIncrementalCallback();
  public static final native void WormExportTarIncrementalCallback_director_connect(WormExportTarIncrementalCallback obj, long cptr, boolean mem_own, boolean weak_global);
  public static final native void WormExportTarIncrementalCallback_change_ownership(WormExportTarIncrementalCallback obj, long cptr, boolean take_or_release);
  public static final native byte[] WormInitialCredentials_adminPuk(long jarg1, WormInitialCredentials jarg1_);
  public static final native byte[] WormInitialCredentials_adminPin(long jarg1, WormInitialCredentials jarg1_);
  public static final native byte[] WormInitialCredentials_timeAdminPin(long jarg1, WormInitialCredentials jarg1_);
  public static final native void delete_WormInitialCredentials(long jarg1);
  public static final native long WormFlashHealthSummary_uncorrectableEccErrors(long jarg1, WormFlashHealthSummary jarg1_);
  public static final native short WormFlashHealthSummary_percentageRemainingSpareBlocks(long jarg1, WormFlashHealthSummary jarg1_);
  public static final native short WormFlashHealthSummary_percentageRemainingEraseCounts(long jarg1, WormFlashHealthSummary jarg1_);
  public static final native short WormFlashHealthSummary_percentageRemainingTenYearsDataRetention(long jarg1, WormFlashHealthSummary jarg1_);
  public static final native boolean WormFlashHealthSummary_needsReplacement(long jarg1, WormFlashHealthSummary jarg1_);
  public static final native void delete_WormFlashHealthSummary(long jarg1);
  public static final native byte[] WormExportTarIncrementalResponse_newState(long jarg1, WormExportTarIncrementalResponse jarg1_);
  public static final native long WormExportTarIncrementalResponse_firstSignatureCounter(long jarg1, WormExportTarIncrementalResponse jarg1_);
  public static final native long WormExportTarIncrementalResponse_lastSignatureCounter(long jarg1, WormExportTarIncrementalResponse jarg1_);
  public static final native boolean WormExportTarIncrementalResponse_allDataExported(long jarg1, WormExportTarIncrementalResponse jarg1_);
  public static final native void delete_WormExportTarIncrementalResponse(long jarg1);
  public static final native boolean WormFirmwareUpdateCheckResponse_isAvailable(long jarg1, WormFirmwareUpdateCheckResponse jarg1_);
  public static final native String WormFirmwareUpdateCheckResponse_downloadUrl(long jarg1, WormFirmwareUpdateCheckResponse jarg1_);
  public static final native void delete_WormFirmwareUpdateCheckResponse(long jarg1);
  /**
   * These four store methods are static and take no pointer, so they can be called before any
   * store is created.
   */
  public static final native String WormStore_version();
  public static final native boolean WormStore_isOnlineSdk();
  public static final native String WormStore_signatureAlgorithm();
  public static final native String WormStore_logTimeFormat();
  /**
   * Creates the native store from a single string and returns its address, which the Java
   * WormStore wraps.
   */
  public static final native long new_WormStore(String jarg1);
  public static final native void WormStore_keepAliveConfigure(long jarg1, WormStore jarg1_, int jarg2);
  public static final native void WormStore_keepAliveDisable(long jarg1, WormStore jarg1_);
  /**
   * Returns the address of a new native WormInformation, which the Java side wraps and must later
   * delete.
   */
  public static final native long WormStore_info(long jarg1, WormStore jarg1_);
  public static final native long WormStore_flashHealthSummary(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_factoryReset(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_setup(long jarg1, WormStore jarg1_, byte[] jarg2, byte[] jarg3, byte[] jarg4, byte[] jarg5, String jarg6);
  public static final native void WormStore_tse_ctss_enable(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_ctss_disable(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_initialize(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_decommission(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_updateTime(long jarg1, WormStore jarg1_, long jarg2);
  public static final native long WormStore_tse_firmwareUpdate_check(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_firmwareUpdate(long jarg1, WormStore jarg1_, byte[] jarg2);
  public static final native int WormStore_tse_firmwareUpdate_isBundledAvailable(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_firmwareUpdate_applyBundled(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_enableExportIfCspTestFails(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_disableExportIfCspTestFails(long jarg1, WormStore jarg1_);
  public static final native void WormStore_tse_runSelfTest(long jarg1, WormStore jarg1_, String jarg2);
  public static final native void WormStore_tse_registerClient(long jarg1, WormStore jarg1_, String jarg2);
  public static final native void WormStore_tse_deregisterClient(long jarg1, WormStore jarg1_, String jarg2);
  public static final native String[] WormStore_tse_listRegisteredClients(long jarg1, WormStore jarg1_);
  /**
   * The int selects the user role, and the byte array carries that user's PIN or PUK.
   */
  public static final native void WormStore_user_login(long jarg1, WormStore jarg1_, int jarg2, byte[] jarg3);
  public static final native void WormStore_user_logout(long jarg1, WormStore jarg1_, int jarg2);
  public static final native void WormStore_user_unblock(long jarg1, WormStore jarg1_, int jarg2, byte[] jarg3, byte[] jarg4);
  public static final native void WormStore_user_change_puk(long jarg1, WormStore jarg1_, byte[] jarg2, byte[] jarg3);
  public static final native void WormStore_user_change_pin(long jarg1, WormStore jarg1_, int jarg2, byte[] jarg3, byte[] jarg4);
  public static final native long WormStore_user_deriveInitialCredentials(long jarg1, WormStore jarg1_, byte[] jarg2);
  /**
   * Start returns the address of a native WormTransactionResponse. Update and finish also take the
   * transaction number as a long in `jarg3`.
   */
  public static final native long WormStore_transaction_start(long jarg1, WormStore jarg1_, String jarg2, byte[] jarg3, String jarg4);
  public static final native long WormStore_transaction_update(long jarg1, WormStore jarg1_, String jarg2, long jarg3, byte[] jarg4, String jarg5);
  public static final native long WormStore_transaction_finish(long jarg1, WormStore jarg1_, String jarg2, long jarg3, byte[] jarg4, String jarg5);
  /**
   * `__SWIG_0` and `__SWIG_1` are two overloads of one native operation: one takes a client-id
   * string and the other takes none.
   */
  public static final native long WormStore_transaction_lastResponse__SWIG_0(long jarg1, WormStore jarg1_, String jarg2);
  public static final native long WormStore_transaction_lastResponse__SWIG_1(long jarg1, WormStore jarg1_);
  /**
   * Returns the numbers of open transactions as a long array, with the same two overloads as
   * above.
   */
  public static final native long[] WormStore_transaction_listStartedTransactions__SWIG_0(long jarg1, WormStore jarg1_, String jarg2);
  public static final native long[] WormStore_transaction_listStartedTransactions__SWIG_1(long jarg1, WormStore jarg1_);
  /**
   * Each entry lookup returns the address of a new native WormEntry. The caller should close it,
   * and can walk the log with next().
   */
  public static final native long WormStore_firstEntry(long jarg1, WormStore jarg1_);
  public static final native long WormStore_lastEntry(long jarg1, WormStore jarg1_);
  public static final native long WormStore_entryForId(long jarg1, WormStore jarg1_, long jarg2);
  public static final native byte[] WormStore_getLogMessageCertificate(long jarg1, WormStore jarg1_);
  /**
   * Takes both the callback's native address and the Java callback. Export data then reaches Java
   * through SwigDirector_WormExportTarCallback_onNewData below.
   */
  public static final native void WormStore_export_tar(long jarg1, WormStore jarg1_, long jarg2, WormExportTarCallback jarg2_);
  /**
   * The byte array is the opaque incremental state, sized by
   * WORM_EXPORT_TAR_INCREMENTAL_STATE_SIZE. The result is the address of a response holding the
   * new state and the signature-counter range.
   */
  public static final native long WormStore_export_tar_incremental(long jarg1, WormStore jarg1_, byte[] jarg2, long jarg3, WormExportTarIncrementalCallback jarg3_);
  /**
   * Same as export_tar_incremental, with one extra long argument before the callback.
   */
  public static final native long WormStore_export_tar_incremental_ex(long jarg1, WormStore jarg1_, byte[] jarg2, long jarg3, long jarg4, WormExportTarIncrementalCallback jarg4_);
  public static final native long WormStore_export_tar_incremental_sizeInSectors(long jarg1, WormStore jarg1_, byte[] jarg2);
  public static final native long WormStore_export_tar_incremental_size(long jarg1, WormStore jarg1_, byte[] jarg2);
  /**
   * The time-filtered and transaction-filtered exports both take two longs as the range and a
   * client-id string before the callback.
   */
  public static final native void WormStore_export_tar_filtered_time(long jarg1, WormStore jarg1_, long jarg2, long jarg3, String jarg4, long jarg5, WormExportTarCallback jarg5_);
  public static final native void WormStore_export_tar_filtered_transaction(long jarg1, WormStore jarg1_, long jarg2, long jarg3, String jarg4, long jarg5, WormExportTarCallback jarg5_);
  public static final native String WormStore_export_lcm_file(long jarg1, WormStore jarg1_, String jarg2);
  public static final native void WormStore_export_deleteStoredData(long jarg1, WormStore jarg1_);
  public static final native void delete_WormStore(long jarg1);
  /**
   * The LAN store is built from two strings. Its address is a WormStoreLan pointer, not a
   * WormStore pointer.
   */
  public static final native long new_WormStoreLan(String jarg1, String jarg2);
  public static final native void WormStoreLan_tse_select(long jarg1, WormStoreLan jarg1_, byte[] jarg2);
  public static final native void WormStoreLan_lock(long jarg1, WormStoreLan jarg1_);
  public static final native void WormStoreLan_unlock(long jarg1, WormStoreLan jarg1_);
  /**
   * Returns one byte array per connected TSE. Any of these can be passed to
   * WormStoreLan_tse_select.
   */
  public static final native byte[][] WormStoreLan_tse_listConnectedTses(long jarg1, WormStoreLan jarg1_);
  public static final native void delete_WormStoreLan(long jarg1);
  /**
   * Converts a WormStoreLan address into the WormStore base address so the inherited WormStore
   * natives can use it. A native call is used because a base pointer need not equal the derived
   * address.
   */
  public static final native long WormStoreLan_SWIGUpcast(long jarg1);

  /**
   * Native code calls this by name and signature each time an export delivers data, so it must
   * stay public, static and unchanged. It forwards the chunk to the Java override, and the
   * returned int goes back to the native export as the callback's result.
   */
  public static int SwigDirector_WormExportTarCallback_onNewData(WormExportTarCallback self, byte[] data) {
    return self.onNewData(data);
  }

  /**
   * Same path for incremental exports. The two counts let the Java callback report progress, and
   * the int result goes back to the native side.
   */
  public static int SwigDirector_WormExportTarIncrementalCallback_onNewData(WormExportTarIncrementalCallback self, byte[] data, long processedBlocks, long totalBlocks) {
    return self.onNewData(data, processedBlocks, totalBlocks);
  }

  /**
   * Called only from the static block, right after the libraries load.
   */
  private static final native void swig_module_init();
}
