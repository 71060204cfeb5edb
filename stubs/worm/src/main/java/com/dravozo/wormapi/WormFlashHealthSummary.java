// Stand-in for the Swissbit worm binding's WormFlashHealthSummary (the vendor library is not to be had).
// The handle names an answer of the simulated device (WormDevice); close frees it.
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormFlashHealthSummary implements Closeable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WormFlashHealthSummary(long cPtr, boolean cMemoryOwn) {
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

  private WormDevice.FlashHealth value() {
    return WormDevice.get(swigCPtr, WormDevice.FlashHealth.class);
  }

  public long uncorrectableEccErrors() {
    return value().uncorrectableEccErrors();
  }

  public short percentageRemainingSpareBlocks() {
    return value().percentageRemainingSpareBlocks();
  }

  public short percentageRemainingEraseCounts() {
    return value().percentageRemainingEraseCounts();
  }

  public short percentageRemainingTenYearsDataRetention() {
    return value().percentageRemainingTenYearsDataRetention();
  }

  public boolean needsReplacement() {
    return value().needsReplacement();
  }
}
