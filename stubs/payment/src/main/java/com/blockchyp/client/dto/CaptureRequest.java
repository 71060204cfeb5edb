// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the capture of a pre-authorization; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class CaptureRequest {
    public boolean test;
    public String transactionId;
    public String amount;
    public String tipAmount;
    public int timeout;
}
