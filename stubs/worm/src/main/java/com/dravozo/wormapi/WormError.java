// Stand-in for the Swissbit worm binding's error codes (the vendor library is not to be had).
// Holds the codes the TSE service and the simulated device (WormDevice) use; the numbers are
// this stand-in's own.
package com.dravozo.wormapi;

public enum WormError {
  WORM_ERROR_NOERROR(0),
  WORM_ERROR_INVALID_PARAMETER(0x1001),
  WORM_ERROR_AUTHENTICATION_FAILED(0x1002),
  WORM_ERROR_AUTHENTICATION_PIN_BLOCKED(0x1003),
  WORM_ERROR_AUTHENTICATION_USER_NOT_LOGGED_IN(0x1004),
  WORM_ERROR_NOT_AUTHORIZED(0x1005),
  WORM_ERROR_CLIENT_NOT_REGISTERED(0x1006),
  WORM_ERROR_TSE_NOT_INITIALIZED(0x1007),
  WORM_ERROR_TSE_ALREADY_INITIALIZED(0x1008),
  WORM_ERROR_TSE_DECOMMISSIONED(0x1009),
  WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST(0x100A),
  WORM_ERROR_WRONG_STATE_NEEDS_SELF_TEST_PASSED(0x100B),
  WORM_ERROR_NO_TIME_SET(0x100C),
  WORM_ERROR_TRANSACTION_NOT_STARTED(0x100D),
  WORM_ERROR_STORE_FULL(0x100E),
  WORM_ERROR_CERTIFICATE_EXPIRED(0x100F),
  WORM_ERROR_EXPORT_NO_DATA_AVAILABLE(0x1010),
  WORM_ERROR_EXPORT_ABORTED(0x1011),
  WORM_ERROR_TSE_NOT_FOUND(0x1012),
  WORM_ERROR_IO(0x1013),
  WORM_ERROR_NETWORK(0x2001),
  WORM_ERROR_NETWORK_TIMEOUT(0x2002),
  WORM_ERROR_CONNECTION_FAILED(0x2003);

  private final int swigValue;

  WormError(int swigValue) {
    this.swigValue = swigValue;
  }

  public final int swigValue() {
    return swigValue;
  }

  public static WormError swigToEnum(int swigValue) {
    for (WormError error : values())
      if (error.swigValue == swigValue)
        return error;
    throw new IllegalArgumentException("No enum " + WormError.class + " with value " + swigValue);
  }
}
