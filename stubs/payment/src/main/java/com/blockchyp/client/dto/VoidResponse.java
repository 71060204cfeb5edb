// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the answer to a void; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class VoidResponse {
    public boolean isSuccess;
    public boolean isApproved;
    public String responseDescription;
    public String authCode;
}
