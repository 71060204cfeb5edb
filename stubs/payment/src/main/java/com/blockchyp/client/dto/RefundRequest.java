// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: a refund request; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class RefundRequest {
    public boolean test;
    public String terminalName;
    public String amount;
    public String transactionId;
    public int timeout;
    public boolean disableSignature;
    public SignatureFormat sigFormat = SignatureFormat.NONE;
}
