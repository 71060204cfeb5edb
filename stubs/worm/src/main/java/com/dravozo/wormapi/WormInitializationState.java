// Stand-in for the Swissbit worm binding's initialization states (the vendor library is not to be
// had).
package com.dravozo.wormapi;

public enum WormInitializationState {
  WORM_INIT_UNINITIALIZED(0),
  WORM_INIT_INITIALIZED(1),
  WORM_INIT_DECOMMISSIONED(2);

  private final int swigValue;

  WormInitializationState(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static WormInitializationState swigToEnum(int swigValue) {
    for (WormInitializationState state : values())
      if (state.swigValue == swigValue)
        return state;
    throw new IllegalArgumentException("No enum " + WormInitializationState.class + " with value " + swigValue);
  }
}
