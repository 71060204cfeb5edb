package com.dravozo.wormapi;

import java.io.Closeable;

/**
 * A log entry.
 *
 * This instance is obtained by using `WormStore.firstEntry()` or by calling `WormEntry.next()` on a previous object.
 */
public class WormEntry implements Closeable {
  /**
   * Zero means there is no native entry, either never set or already freed.
   */
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  protected WormEntry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(WormEntry obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * This frees the native entry only when the object is collected; call close() to release it
   * promptly.
   */
  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that close() and the finalizer cannot both free the same pointer. The pointer
   * is cleared even when this object does not own the memory, so the entry cannot be used after
   * this.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        WormAPIJNI.delete_WormEntry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /** This is an alias to delete(). */
  @Override
  public void close() {
    delete();
  }

  /** If true, the entry is valid. */
  public boolean isValid() {
    return WormAPIJNI.WormEntry_isValid(swigCPtr, this);
  }

  /** A unique identifier for this entry that can be used to find it again. */
  public long id() {
    return WormAPIJNI.WormEntry_id(swigCPtr, this);
  }

  /** The type of the entry. */
  public WormEntryType type() {
    return WormEntryType.swigToEnum(WormAPIJNI.WormEntry_type(swigCPtr, this));
  }

  /** The length of the log message. */
  public long logMessageLength() {
    return WormAPIJNI.WormEntry_logMessageLength(swigCPtr, this);
  }

  /** Reads the log message. */
  public byte[] readLogMessage() {
    return WormAPIJNI.WormEntry_readLogMessage(swigCPtr, this);
  }

  /** The length of the process data. */
  public long processDataLength() {
    return WormAPIJNI.WormEntry_processDataLength(swigCPtr, this);
  }

  /** Reads the process data. */
  public byte[] readProcessData() {
    return WormAPIJNI.WormEntry_readProcessData(swigCPtr, this);
  }

  /** Finds the next log entry based on the current entry. */
  public void next() {
    WormAPIJNI.WormEntry_next(swigCPtr, this);
  }

}
