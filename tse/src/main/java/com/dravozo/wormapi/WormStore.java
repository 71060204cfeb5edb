/*
 * Wraps a native WORM store object in a Java class. The constructor gets a handle from WormAPIJNI,
 * and the other instance methods pass that handle, the wrapper itself and their arguments to a
 * matching static WormAPIJNI call. Results that are native objects come back wrapped in Java
 * classes that own their handles. The handle and the ownership flag are the only state. delete,
 * close and finalize all release them through one synchronized path, after which the handle is
 * zero.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormStore implements Closeable {
  /**
   * True when this wrapper must free the native object. It is protected so a subclass can clear it
   * before this class's delete runs, which keeps the object from being freed twice.
   */
  protected transient boolean swigCMemOwn;
  /**
   * Address of the native object, or 0 once released; transient keeps it out of any serialized
   * form.
   */
  private transient long swigCPtr;

  /**
   * Adopts an existing handle; with cMemoryOwn false, releasing this wrapper leaves the native
   * object alive.
   */
  protected WormStore(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Yields the raw handle for native calls, and a null wrapper maps to 0.
   */
  protected static long getCPtr(WormStore obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    // Frees the native object when the collector reclaims a wrapper that was never closed; because
    // delete is idempotent, this does nothing after an explicit close.
    delete();
  }

  /**
   * Synchronized so two callers, or a caller and finalize, cannot both see an owned nonzero
   * handle. Ownership is cleared before the native free, and the handle is zeroed whether or not
   * it was owned, so a second call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormAPIJNI.delete_WormStore(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Lets try-with-resources release the store; it has the same effect as delete.
   */
  public void close() {
        delete();
  }

  /**
   * The static queries use no handle and work without any store instance.
   */
  public static String version() {
    return WormAPIJNI.WormStore_version();
  }

  public static boolean isOnlineSdk() {
    return WormAPIJNI.WormStore_isOnlineSdk();
  }

  public static String signatureAlgorithm() {
    return WormAPIJNI.WormStore_signatureAlgorithm();
  }

  public static String logTimeFormat() {
    return WormAPIJNI.WormStore_logTimeFormat();
  }

  /**
   * Creates a native store for the given directory and takes ownership, so closing this wrapper
   * frees it.
   */
  public WormStore(String wormDirectory) {
    this(WormAPIJNI.new_WormStore(wormDirectory), true);
  }

  public void keepAliveConfigure(int intervalInSeconds) {
    // Passing this beside the handle keeps the wrapper reachable for the length of the native
    // call, so finalize cannot free the object midway; the forwarding methods below all do the
    // same.
    WormAPIJNI.WormStore_keepAliveConfigure(swigCPtr, this, intervalInSeconds);
  }

  public void keepAliveDisable() {
    WormAPIJNI.WormStore_keepAliveDisable(swigCPtr, this);
  }

  public WormInformation info() {
    // The result owns its native object; unless the caller closes it, that object is freed only
    // when the wrapper is collected.
    return new WormInformation(WormAPIJNI.WormStore_info(swigCPtr, this), true);
  }

  public WormFlashHealthSummary flashHealthSummary() {
    return new WormFlashHealthSummary(WormAPIJNI.WormStore_flashHealthSummary(swigCPtr, this), true);
  }

  public void tse_factoryReset() {
    WormAPIJNI.WormStore_tse_factoryReset(swigCPtr, this);
  }

  public void tse_setup(byte[] credentialSeed, byte[] adminPuk, byte[] adminPin, byte[] timeAdminPin, String clientId) {
    WormAPIJNI.WormStore_tse_setup(swigCPtr, this, credentialSeed, adminPuk, adminPin, timeAdminPin, clientId);
  }

  public void tse_ctss_enable() {
    WormAPIJNI.WormStore_tse_ctss_enable(swigCPtr, this);
  }

  public void tse_ctss_disable() {
    WormAPIJNI.WormStore_tse_ctss_disable(swigCPtr, this);
  }

  public void tse_initialize() {
    WormAPIJNI.WormStore_tse_initialize(swigCPtr, this);
  }

  public void tse_decommission() {
    WormAPIJNI.WormStore_tse_decommission(swigCPtr, this);
  }

  public void tse_updateTime(long timestamp) {
    WormAPIJNI.WormStore_tse_updateTime(swigCPtr, this, timestamp);
  }

  public WormFirmwareUpdateCheckResponse tse_firmwareUpdate_check() {
    return new WormFirmwareUpdateCheckResponse(WormAPIJNI.WormStore_tse_firmwareUpdate_check(swigCPtr, this), true);
  }

  public void tse_firmwareUpdate(byte[] firmwareData) {
    WormAPIJNI.WormStore_tse_firmwareUpdate(swigCPtr, this, firmwareData);
  }

  public WormTseFirmwareUpdate tse_firmwareUpdate_isBundledAvailable() {
    // The native call returns an int that swigToEnum maps to a constant; a value matching no
    // constant raises IllegalArgumentException.
    return WormTseFirmwareUpdate.swigToEnum(WormAPIJNI.WormStore_tse_firmwareUpdate_isBundledAvailable(swigCPtr, this));
  }

  public void tse_firmwareUpdate_applyBundled() {
    WormAPIJNI.WormStore_tse_firmwareUpdate_applyBundled(swigCPtr, this);
  }

  public void tse_enableExportIfCspTestFails() {
    WormAPIJNI.WormStore_tse_enableExportIfCspTestFails(swigCPtr, this);
  }

  public void tse_disableExportIfCspTestFails() {
    WormAPIJNI.WormStore_tse_disableExportIfCspTestFails(swigCPtr, this);
  }

  public void tse_runSelfTest(String clientId) {
    WormAPIJNI.WormStore_tse_runSelfTest(swigCPtr, this, clientId);
  }

  public void tse_registerClient(String clientId) {
    WormAPIJNI.WormStore_tse_registerClient(swigCPtr, this, clientId);
  }

  public void tse_deregisterClient(String clientId) {
    WormAPIJNI.WormStore_tse_deregisterClient(swigCPtr, this, clientId);
  }

  public String[] tse_listRegisteredClients() {
    return WormAPIJNI.WormStore_tse_listRegisteredClients(swigCPtr, this);
  }

  public void user_login(WormUserId id, byte[] pin) {
    // The user goes to native code as its swigValue, e.g. 1 for WORM_USER_ADMIN; a null id throws
    // NullPointerException before any native call is made.
    WormAPIJNI.WormStore_user_login(swigCPtr, this, id.swigValue(), pin);
  }

  public void user_logout(WormUserId id) {
    WormAPIJNI.WormStore_user_logout(swigCPtr, this, id.swigValue());
  }

  public void user_unblock(WormUserId id, byte[] puk, byte[] newPin) {
    WormAPIJNI.WormStore_user_unblock(swigCPtr, this, id.swigValue(), puk, newPin);
  }

  public void user_change_puk(byte[] puk, byte[] newPuk) {
    WormAPIJNI.WormStore_user_change_puk(swigCPtr, this, puk, newPuk);
  }

  public void user_change_pin(WormUserId id, byte[] pin, byte[] newPin) {
    WormAPIJNI.WormStore_user_change_pin(swigCPtr, this, id.swigValue(), pin, newPin);
  }

  public WormInitialCredentials user_deriveInitialCredentials(byte[] seed) {
    return new WormInitialCredentials(WormAPIJNI.WormStore_user_deriveInitialCredentials(swigCPtr, this, seed), true);
  }

  public WormTransactionResponse transaction_start(String clientId, byte[] processData, String processType) {
    return new WormTransactionResponse(WormAPIJNI.WormStore_transaction_start(swigCPtr, this, clientId, processData, processType), true);
  }

  public WormTransactionResponse transaction_update(String clientId, long transactionNumber, byte[] processData, String processType) {
    return new WormTransactionResponse(WormAPIJNI.WormStore_transaction_update(swigCPtr, this, clientId, transactionNumber, processData, processType), true);
  }

  public WormTransactionResponse transaction_finish(String clientId, long transactionNumber, byte[] processData, String processType) {
    return new WormTransactionResponse(WormAPIJNI.WormStore_transaction_finish(swigCPtr, this, clientId, transactionNumber, processData, processType), true);
  }

  /**
   * The two overloads reach distinct native entry points, one scoped to a client id and one
   * without.
   */
  public WormTransactionResponse transaction_lastResponse(String clientId) {
    return new WormTransactionResponse(WormAPIJNI.WormStore_transaction_lastResponse__SWIG_0(swigCPtr, this, clientId), true);
  }

  public WormTransactionResponse transaction_lastResponse() {
    return new WormTransactionResponse(WormAPIJNI.WormStore_transaction_lastResponse__SWIG_1(swigCPtr, this), true);
  }

  public long[] transaction_listStartedTransactions(String clientId) {
    return WormAPIJNI.WormStore_transaction_listStartedTransactions__SWIG_0(swigCPtr, this, clientId);
  }

  public long[] transaction_listStartedTransactions() {
    return WormAPIJNI.WormStore_transaction_listStartedTransactions__SWIG_1(swigCPtr, this);
  }

  public WormEntry firstEntry() {
    return new WormEntry(WormAPIJNI.WormStore_firstEntry(swigCPtr, this), true);
  }

  public WormEntry lastEntry() {
    return new WormEntry(WormAPIJNI.WormStore_lastEntry(swigCPtr, this), true);
  }

  public WormEntry entryForId(long id) {
    return new WormEntry(WormAPIJNI.WormStore_entryForId(swigCPtr, this, id), true);
  }

  public byte[] getLogMessageCertificate() {
    return WormAPIJNI.WormStore_getLogMessageCertificate(swigCPtr, this);
  }

  public void export_tar(WormExportTarCallback callback) {
    // Both the callback's native handle and the Java callback object are passed, so the callback
    // stays reachable while the export runs.
    WormAPIJNI.WormStore_export_tar(swigCPtr, this, WormExportTarCallback.getCPtr(callback), callback);
  }

  public WormExportTarIncrementalResponse export_tar_incremental(byte[] lastState, WormExportTarIncrementalCallback callback) {
    return new WormExportTarIncrementalResponse(WormAPIJNI.WormStore_export_tar_incremental(swigCPtr, this, lastState, WormExportTarIncrementalCallback.getCPtr(callback), callback), true);
  }

  /**
   * Same as export_tar_incremental but also passes maxExportSize; the response wrapper owns its
   * native object.
   */
  public WormExportTarIncrementalResponse export_tar_incremental_ex(byte[] lastState, long maxExportSize, WormExportTarIncrementalCallback callback) {
    return new WormExportTarIncrementalResponse(WormAPIJNI.WormStore_export_tar_incremental_ex(swigCPtr, this, lastState, maxExportSize, WormExportTarIncrementalCallback.getCPtr(callback), callback), true);
  }

  public long export_tar_incremental_sizeInSectors(byte[] lastState) {
    return WormAPIJNI.WormStore_export_tar_incremental_sizeInSectors(swigCPtr, this, lastState);
  }

  public long export_tar_incremental_size(byte[] lastState) {
    return WormAPIJNI.WormStore_export_tar_incremental_size(swigCPtr, this, lastState);
  }

  public void export_tar_filtered_time(long startDate, long endDate, String clientId, WormExportTarCallback callback) {
    WormAPIJNI.WormStore_export_tar_filtered_time(swigCPtr, this, startDate, endDate, clientId, WormExportTarCallback.getCPtr(callback), callback);
  }

  public void export_tar_filtered_transaction(long transactionNumberStart, long transactionNumberEnd, String clientId, WormExportTarCallback callback) {
    WormAPIJNI.WormStore_export_tar_filtered_transaction(swigCPtr, this, transactionNumberStart, transactionNumberEnd, clientId, WormExportTarCallback.getCPtr(callback), callback);
  }

  public String export_lcm_file(String file) {
    return WormAPIJNI.WormStore_export_lcm_file(swigCPtr, this, file);
  }

  public void export_deleteStoredData() {
    WormAPIJNI.WormStore_export_deleteStoredData(swigCPtr, this);
  }

}
