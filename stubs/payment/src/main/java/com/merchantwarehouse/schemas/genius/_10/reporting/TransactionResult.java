// Stand-in for the Merchantware SOAP client classes, which no registry serves: a transaction as the
// Genius reporting service reports it; only the fields the Genius device (payment) reads.
package com.merchantwarehouse.schemas.genius._10.reporting;

import java.math.BigDecimal;

public class TransactionResult {
    public StatusType status;
    public BigDecimal totalAmountApproved;
    public PaymentDetails paymentDetails;
}
