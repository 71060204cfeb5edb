package com.dravozo.wormapi;

/**
 * Exception thrown when an authentication attempt failed.
 */
public class WormAuthenticationFailedException extends WormException {

  /**
   * The number of retries left for this user.
   */
  public final int remainingRetries;

  public WormAuthenticationFailedException(int err, int remainingRetries) {
    super(err);
    this.remainingRetries = remainingRetries;
  }

  @Override
  public String getMessage() {
    // Only the retry count is reported; the error code passed to the superclass does not appear in
    // this message.
    return "Authentication failed, remaining retries: " + this.remainingRetries;
  }

}
