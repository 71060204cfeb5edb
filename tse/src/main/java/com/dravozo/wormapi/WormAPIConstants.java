package com.dravozo.wormapi;

public interface WormAPIConstants {

  int SWIG_IMPLEMENTATION = 1;

  /**
   * The maximum size of a chunk for a single W+ firmware update call.
   */
  int WORM_TSE_FW_UPDATE_MAX_CHUNK_SIZE = 496;

  /**
   * The maximum size of the opaque state object needed for the
   * incremental TAR export.
   */
  int WORM_EXPORT_TAR_INCREMENTAL_STATE_SIZE = 16;

}
