// Stand-in for the Swissbit worm binding's WormFirmwareUpdateCheckResponse (the vendor library is not to be had).
// The handle names an answer of the simulated device (WormDevice); close frees it.
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormFirmwareUpdateCheckResponse implements Closeable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WormFirmwareUpdateCheckResponse(long cPtr, boolean cMemoryOwn) {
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

  private WormDevice.FirmwareCheck value() {
    return WormDevice.get(swigCPtr, WormDevice.FirmwareCheck.class);
  }

  public boolean isAvailable() {
    return value().isAvailable();
  }

  public String downloadUrl() {
    return value().downloadUrl();
  }
}
