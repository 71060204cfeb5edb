// Stand-in for the Merchantware SOAP client classes, which no registry serves: the payments of a reported
// transaction.
package com.merchantwarehouse.schemas.genius._10.reporting;

public class PaymentDetails {
    public PaymentDetail paymentDetail;
}
