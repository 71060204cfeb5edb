/*
 * Maps the int entry-type codes from native code to enum constants. Each constant stores its own
 * code. swigToEnum tries a direct array lookup first and falls back to a linear search.
 */
package com.dravozo.wormapi;

/**
 * The type of a log entry.
 */
public enum WormEntryType {
  WORM_ENTRY_TYPE_TRANSACTION(0),
  WORM_ENTRY_TYPE_SYSTEM_LOG_MESSAGE(1),
  WORM_ENTRY_TYPE_SE_AUDIT_LOG_MESSAGE(2);

  public final int swigValue() {
    return swigValue;
  }

  public static WormEntryType swigToEnum(int swigValue) {
    WormEntryType[] swigValues = WormEntryType.class.getEnumConstants();
    // Fast path for when codes equal ordinals, as with 0, 1 and 2 here: code 2 indexes the array
    // directly. Any other value is scanned for, and an unmatched one such as 5 throws.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (WormEntryType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + WormEntryType.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private WormEntryType() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private WormEntryType(int swigValue) {
    this.swigValue = swigValue;
    // Sets the counter to code + 1 so a constant declared without a value would continue numbering
    // after this one.
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private WormEntryType(WormEntryType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  private static class SwigNext {
    private static int next = 0;
  }
}
