// Stand-in for the Swissbit worm binding's WormExportTarIncrementalResponse (the vendor library is not to be had).
// The handle names an answer of the simulated device (WormDevice); close frees it.
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormExportTarIncrementalResponse implements Closeable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WormExportTarIncrementalResponse(long cPtr, boolean cMemoryOwn) {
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

  private WormDevice.IncrementalExport value() {
    return WormDevice.get(swigCPtr, WormDevice.IncrementalExport.class);
  }

  public byte[] newState() {
    return value().newState();
  }

  public long firstSignatureCounter() {
    return value().firstSignatureCounter();
  }

  public long lastSignatureCounter() {
    return value().lastSignatureCounter();
  }

  public boolean allDataExported() {
    return value().allDataExported();
  }
}
