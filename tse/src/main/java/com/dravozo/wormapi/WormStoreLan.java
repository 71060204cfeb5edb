/*
 * Extends the store with a variant built from a URL and API token, adding TSE selection by serial
 * number, lock and unlock, and listing of connected TSEs. It keeps its own handle to the derived
 * native object, while the base class holds the upcast handle used by inherited methods. Its
 * delete frees the derived object and then lets the base clear its own handle.
 */
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormStoreLan extends WormStore implements Closeable {
  /**
   * Handle to the derived native object; it is separate from the base's private field, which holds
   * the upcast address.
   */
  private transient long swigCPtr;

  protected WormStoreLan(long cPtr, boolean cMemoryOwn) {
    // The base receives the address converted by WormStoreLan_SWIGUpcast, so inherited methods see
    // the object as a WormStore.
    super(WormAPIJNI.WormStoreLan_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WormStoreLan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings({"deprecation", "removal"})
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the shared ownership flag before super.delete means the base sees an unowned
        // handle and only zeroes it, so the object is freed once, through delete_WormStoreLan.
        swigCMemOwn = false;
        WormAPIJNI.delete_WormStoreLan(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public void close() {
        delete();
  }

  public WormStoreLan(String url, String apiToken) {
    this(WormAPIJNI.new_WormStoreLan(url, apiToken), true);
  }

  public void tse_select(byte[] serialNumber) {
    // Methods declared here pass the derived handle, not the base one.
    WormAPIJNI.WormStoreLan_tse_select(swigCPtr, this, serialNumber);
  }

  public void lock() {
    WormAPIJNI.WormStoreLan_lock(swigCPtr, this);
  }

  public void unlock() {
    WormAPIJNI.WormStoreLan_unlock(swigCPtr, this);
  }

  public byte[][] tse_listConnectedTses() {
    return WormAPIJNI.WormStoreLan_tse_listConnectedTses(swigCPtr, this);
  }

}
