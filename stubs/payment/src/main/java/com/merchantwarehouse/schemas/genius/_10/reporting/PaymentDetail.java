// Stand-in for the Merchantware SOAP client classes, which no registry serves: the payment of a reported
// transaction.
package com.merchantwarehouse.schemas.genius._10.reporting;

public class PaymentDetail {
    public String paymentType;
    public String accountNumber;
    public String authorizationCode;
    public String token;
}
