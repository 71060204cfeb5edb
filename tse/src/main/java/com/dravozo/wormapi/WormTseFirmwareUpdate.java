/*
 * Maps the native firmware-update availability code to Java constants and back. Constants take
 * consecutive values from a counter unless one is given, so WORM_FW_1_1_0_USB is 0 and
 * WORM_FW_NONE is 1. swigToEnum turns a native int into the matching constant.
 */
package com.dravozo.wormapi;

public enum WormTseFirmwareUpdate {
  WORM_FW_1_1_0_USB,
  WORM_FW_NONE;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the constant at index swigValue first, which matches when values run 0, 1, 2 in
   * declaration order, then falls back to a scan. For example, 1 returns WORM_FW_NONE at once,
   * while 5 fails both checks and throws.
   */
  public static WormTseFirmwareUpdate swigToEnum(int swigValue) {
    WormTseFirmwareUpdate[] swigValues = WormTseFirmwareUpdate.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (WormTseFirmwareUpdate swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + WormTseFirmwareUpdate.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private WormTseFirmwareUpdate() {
    // Takes the next counter value and advances it, so constants without explicit values get 0,
    // then 1, in order.
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private WormTseFirmwareUpdate(int swigValue) {
    this.swigValue = swigValue;
    // Moves the counter so later constants without a value continue numbering after this one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private WormTseFirmwareUpdate(WormTseFirmwareUpdate swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors may not read the enum's own
   * non-constant static fields, which are not yet set while the constants are built.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
