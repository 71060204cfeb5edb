// Stand-in for the Merchantware SOAP client classes, which no registry serves: the answer of a
// Merchantware credit operation; only the fields the Genius device (payment) reads.
package com.merchantwarehouse.schemas.merchantware._40.credit;

public class CreditResponse4 {
    public String approvalStatus;
    public String amount;
    public String cardType;
    public String token;
    public String authorizationCode;
    public String errorMessage;
}
