// Stand-in for the BlockChyp Java client library (com.blockchyp.client.dto), which no registry
// serves: a charge, pre-authorization or reversal request; only the fields the BlockChyp device (payment) uses.
package com.blockchyp.client.dto;

public class AuthorizationRequest {
    public boolean test;
    public String terminalName;
    public String amount;
    public String tipAmount;
    public String transactionRef;
    public boolean promptForTip;
    public CardType cardType = CardType.CREDIT;
    public int timeout;
    public boolean surcharge;
    public boolean cashDiscount;
    public boolean disableSignature;
    public SignatureFormat sigFormat = SignatureFormat.NONE;
}
