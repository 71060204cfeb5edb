// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: a balance enquiry; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class BalanceRequest {
    public boolean test;
    public String terminalName;
    public CardType cardType = CardType.EBT;
    public int timeout;
}
