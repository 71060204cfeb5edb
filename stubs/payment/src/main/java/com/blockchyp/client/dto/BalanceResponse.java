// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: the answer to a balance enquiry; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class BalanceResponse {
    public boolean isSuccess;
    public String responseDescription;
    public String remainingBalance;
}
