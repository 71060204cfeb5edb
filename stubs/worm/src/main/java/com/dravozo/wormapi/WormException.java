// Stand-in for the Swissbit worm binding's exception (the vendor library is not to be had).
// Unchecked, as the TSE service's WormStoreService expects.
package com.dravozo.wormapi;

public class WormException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final int err;

  public WormException(int err) {
    this.err = err;
  }

  public WormError error() {
    return WormError.swigToEnum(err);
  }

  @Override
  public String getMessage() {
    return error().name();
  }
}
