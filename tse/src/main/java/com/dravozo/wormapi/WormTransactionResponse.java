/*
 * Read-only view of a native transaction response; WormStore's transaction calls return it as
 * owner of its handle. Each accessor forwards the handle to one WormAPIJNI getter, and release
 * follows the same idempotent synchronized path as WormStore.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormTransactionResponse implements Closeable {
  protected transient boolean swigCMemOwn;
  private transient long swigCPtr;

  protected WormTransactionResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WormTransactionResponse obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormAPIJNI.delete_WormTransactionResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void close() {
        delete();
  }

  public long logTime() {
    // Each accessor reads through the handle at call time; no value is cached on the Java side.
    return WormAPIJNI.WormTransactionResponse_logTime(swigCPtr, this);
  }

  public byte[] serialNumber() {
    return WormAPIJNI.WormTransactionResponse_serialNumber(swigCPtr, this);
  }

  public long signatureCounter() {
    return WormAPIJNI.WormTransactionResponse_signatureCounter(swigCPtr, this);
  }

  public byte[] signature() {
    return WormAPIJNI.WormTransactionResponse_signature(swigCPtr, this);
  }

  public long transactionNumber() {
    return WormAPIJNI.WormTransactionResponse_transactionNumber(swigCPtr, this);
  }

}
