// Stand-in for the Swissbit worm binding's incremental export callback (the vendor library is not
// to be had). The simulated device (WormDevice) calls onNewData with each chunk and the blocks
// done and in all; a result other than 0 stops the export.
package com.dravozo.wormapi;

import java.io.Closeable;

public class WormExportTarIncrementalCallback implements Closeable {

  public int onNewData(byte[] data, long processedBlocks, long totalBlocks) {
    return 0;
  }

  /**
   * The callback object itself is what the device calls, so it has no handle of its own.
   */
  protected static long getCPtr(WormExportTarIncrementalCallback obj) {
    return 0;
  }

  @Override
  public void close() {
  }
}
