// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: a void request; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class VoidRequest {
    public boolean test;
    public String transactionId;
    public int timeout;
}
