/*
 * Numeric user roles passed to the native login and PIN calls. WORM_USER_UNAUTHENTICATED is fixed
 * at 0, which sets the counter to 1, so WORM_USER_ADMIN is 1 and WORM_USER_TIME_ADMIN is 2.
 */
package com.dravozo.wormapi;

public enum WormUserId {
  WORM_USER_UNAUTHENTICATED(0),
  WORM_USER_ADMIN,
  WORM_USER_TIME_ADMIN;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Values 0 to 2 pass the direct index check. Any other value, e.g. 3 or -1, skips it, finds no
   * match in the scan and throws IllegalArgumentException.
   */
  public static WormUserId swigToEnum(int swigValue) {
    WormUserId[] swigValues = WormUserId.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (WormUserId swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + WormUserId.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private WormUserId() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private WormUserId(int swigValue) {
    // An explicit value, as given to WORM_USER_UNAUTHENTICATED, also moves the counter to value+1
    // for the constants after it.
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private WormUserId(WormUserId swigEnum) {
    // Copies another constant's value and continues numbering after it.
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the numbering counter outside the enum so the constructors can update it while the
   * constants are initialized.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
