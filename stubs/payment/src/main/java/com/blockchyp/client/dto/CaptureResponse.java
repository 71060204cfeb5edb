// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the answer to a capture; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class CaptureResponse {
    public boolean isSuccess;
    public boolean isApproved;
    public String responseDescription;
    public String transactionId;
    public String transactionRef;
    public String authCode;
    public String maskedPan;
}
