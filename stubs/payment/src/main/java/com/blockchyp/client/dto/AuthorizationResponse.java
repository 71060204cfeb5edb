// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the answer to a charge, refund or reversal; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class AuthorizationResponse {
    public boolean isSuccess;
    public boolean isApproved;
    public String responseDescription;
    public String transactionId;
    public String transactionRef;
    public String authCode;
    public String maskedPan;
    public String authorizedAmount;
    public String tipAmount;
    public String paymentType;
    public String sigFile;
    public ReceiptSuggestions receiptSuggestions = new ReceiptSuggestions();
}
