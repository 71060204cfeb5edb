// Stand-in for the Swissbit worm binding's WormInformation (the vendor library is not to be had).
// The handle names an answer of the simulated device (WormDevice); close frees it.
package com.dravozo.wormapi;

import java.io.Closeable;

/**
 * Each getter looks up the simulated device's answer for this object's handle and forwards the
 * call to it; delete frees that answer only when this object owns it and at most once, then sets
 * the handle to zero, and finalize and close both call delete.
 */
public class WormInformation implements Closeable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WormInformation(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormDevice.free(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  @Override
  public void close() {
    delete();
  }

  private WormDevice.Info value() {
    return WormDevice.get(swigCPtr, WormDevice.Info.class);
  }

  public byte[] customizationIdentifier() {
    return value().customizationIdentifier();
  }

  public boolean isDevelopmentFirmware() {
    return value().isDevelopmentFirmware();
  }

  public long capacity() {
    return value().capacity();
  }

  public long size() {
    return value().size();
  }

  public boolean hasValidTime() {
    return value().hasValidTime();
  }

  public boolean hasPassedSelfTest() {
    return value().hasPassedSelfTest();
  }

  public boolean isCtssInterfaceActive() {
    return value().isCtssInterfaceActive();
  }

  public boolean isExportEnabledIfCspTestFails() {
    return value().isExportEnabledIfCspTestFails();
  }

  public WormInitializationState initializationState() {
    return value().initializationState();
  }

  public boolean isDataImportInProgress() {
    return value().isDataImportInProgress();
  }

  public boolean hasChangedPuk() {
    return value().hasChangedPuk();
  }

  public boolean hasChangedAdminPin() {
    return value().hasChangedAdminPin();
  }

  public boolean hasChangedTimeAdminPin() {
    return value().hasChangedTimeAdminPin();
  }

  public long timeUntilNextSelfTest() {
    return value().timeUntilNextSelfTest();
  }

  public long startedTransactions() {
    return value().startedTransactions();
  }

  public long maxStartedTransactions() {
    return value().maxStartedTransactions();
  }

  public long createdSignatures() {
    return value().createdSignatures();
  }

  public long maxSignatures() {
    return value().maxSignatures();
  }

  public long remainingSignatures() {
    return value().remainingSignatures();
  }

  public long maxTimeSynchronizationDelay() {
    return value().maxTimeSynchronizationDelay();
  }

  public long maxUpdateDelay() {
    return value().maxUpdateDelay();
  }

  public byte[] tsePublicKey() {
    return value().tsePublicKey();
  }

  public long timeUntilNextTimeSynchronization() {
    return value().timeUntilNextTimeSynchronization();
  }

  public byte[] tseSerialNumber() {
    return value().tseSerialNumber();
  }

  public String tseDescription() {
    return value().tseDescription();
  }

  public long registeredClients() {
    return value().registeredClients();
  }

  public long maxRegisteredClients() {
    return value().maxRegisteredClients();
  }

  public long certificateExpirationDate() {
    return value().certificateExpirationDate();
  }

  public long tarExportSizeInSectors() {
    return value().tarExportSizeInSectors();
  }

  public long tarExportSize() {
    return value().tarExportSize();
  }

  public long hardwareVersion() {
    return value().hardwareVersion();
  }

  public long softwareVersion() {
    return value().softwareVersion();
  }

  public String formFactor() {
    return value().formFactor();
  }
}
